/*
 * Editable address payload with getters and setters, nested inside request wrappers such as
 * CustomerAddressCreate. The region can be set either as free text or from an AddressRegion, and
 * the latter fills the region id and name together. The default flags are primitive booleans, so
 * they are never null and serialize as true or false.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerAddressBase implements Serializable {

    private static final long serialVersionUID = 4847278589640558759L;

    /**
     * Protected, so subclasses can read and fill these fields directly.
     */
    protected String city;
    @SerializedName("country_id")
    protected String countryId;
    protected String firstname, lastname;
    protected String postcode;
    protected String region;
    @SerializedName("region_id")
    protected String regionId;
    protected String street;
    protected String telephone;
    /**
     * Primitive, so an unset flag is false rather than null.
     */
    @SerializedName("is_default_billing")
    protected boolean isDefaultBilling;
    @SerializedName("is_default_shipping")
    protected boolean isDefaultShipping;

    public String getCity() {
        return city;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getFirstname() {
        return firstname;
    }

    /**
     * Autoboxes the primitive field, so this getter never returns null, unlike the one in
     * CustomerAddress.
     */
    public Boolean getIsDefaultBilling() {
        return isDefaultBilling;
    }

    public Boolean getIsDefaultShipping() {
        return isDefaultShipping;
    }

    public String getLastname() {
        return lastname;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getRegion() {
        return region;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getStreet() {
        return street;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    /**
     * The argument must not be null, because assigning it to the primitive field unboxes it; the
     * same holds for setIsDefaultShipping.
     */
    public void setIsDefaultBilling(Boolean isDefaultBilling) {
        this.isDefaultBilling = isDefaultBilling;
    }

    public void setIsDefaultShipping(Boolean isDefaultShipping) {
        this.isDefaultShipping = isDefaultShipping;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * Sets the id and the name from one region so they match; null clears both. The name comes
     * from getName, that is regionName.
     */
    public void setRegion(AddressRegion region) {
        this.regionId = region == null ? null : region.getRegionId();
        this.region = region == null ? null : region.getName();
    }

    /**
     * Changes only the name text and leaves regionId at its earlier value, so call setRegionId as
     * well when switching to another region.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    @Override
    public String toString() {
        return "CustomerAddress{" +
                ", city='" + city + '\'' +
                ", countryId='" + countryId + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", postcode='" + postcode + '\'' +
                ", region='" + region + '\'' +
                ", regionId='" + regionId + '\'' +
                ", street='" + street + '\'' +
                ", telephone='" + telephone + '\'' +
                ", isDefaultBilling=" + isDefaultBilling +
                ", isDefaultShipping=" + isDefaultShipping +
                '}';
    }
}
