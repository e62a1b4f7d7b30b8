/*
 * Holds a customer address read from a Magento response: its ids and timestamps, name, street,
 * postcode, city, region, country, telephone and default billing and shipping flags. Fields
 * without SerializedName match JSON keys by their field names. There are only getters, so values
 * come from deserialization alone; CustomerAddressBase is the editable form that request wrappers
 * such as CustomerAddressCreate carry.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

public class CustomerAddress extends BaseDto {

    private static final long serialVersionUID = 7171219688222164848L;

    @SerializedName("customer_address_id")
    private String customerAddressId;
    /**
     * Timestamps stay as the raw strings the server sends; nothing here parses them.
     */
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;
    private String city;
    @SerializedName("country_id")
    private String countryId;
    /**
     * Neither field has a SerializedName, so the JSON keys must be exactly firstname and lastname.
     */
    private String firstname, lastname;
    private String postcode;
    /**
     * region holds name text and region_id holds the id; each is read separately, and nothing here
     * ties one to the other.
     */
    private String region;
    @SerializedName("region_id")
    private String regionId;
    private String street;
    private String telephone;
    /**
     * Boxed Boolean, so a missing flag stays null instead of false.
     */
    @SerializedName("is_default_billing")
    private Boolean isDefaultBilling;
    @SerializedName("is_default_shipping")
    private Boolean isDefaultShipping;

    public String getCity() {
        return city;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCustomerAddressId() {
        return customerAddressId;
    }

    public String getFirstname() {
        return firstname;
    }

    /**
     * Can return null, so callers that unbox the result must check for null first.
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

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String toString() {
        // Prints every field, including both flags, which appear as null when absent.
        return "CustomerAddress{" +
                "customerAddressId='" + customerAddressId + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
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
