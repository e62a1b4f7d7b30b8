/*
 * Write-only request model for one address row of a cart address request: callers fill it through
 * the setters and Gson turns it into JSON, with no getters to read it back. Three fields map to
 * snake_case keys via @SerializedName, and the two default flags go out as integers rather than
 * booleans. Any field left unset keeps its Java default, null for the strings and 0 for the flags.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One shipping or billing address row of a cart address request.
 */
public class CartAddress implements Serializable {

    private static final long serialVersionUID = 5040633215433640962L;

    /**
     * Tells whether this row is the shipping or the billing address; the allowed text values are
     * not checked here.
     */
    private String mode;
    private String firstname;
    private String lastname;
    private String email;
    private String street;
    private String city;
    private String region;
    private String postcode;
    @SerializedName("country_id") private String countryId;
    private String telephone;
    /**
     * Sent as a number; it stays 0 unless setIsDefaultBilling is called.
     */
    @SerializedName("is_default_billing") private int isDefaultBilling;
    /**
     * Like isDefaultBilling, this keeps the value 0 until its setter is called.
     */
    @SerializedName("is_default_shipping") private int isDefaultShipping;

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setIsDefaultBilling(int isDefaultBilling) {
        this.isDefaultBilling = isDefaultBilling;
    }

    public void setIsDefaultShipping(int isDefaultShipping) {
        this.isDefaultShipping = isDefaultShipping;
    }

    @Override
    public String toString() {
        // Prints only mode, city and countryId; the name, contact and street fields never appear
        // in the output.
        return "CartAddress{" +
                "mode='" + mode + '\'' +
                ", city='" + city + '\'' +
                ", countryId='" + countryId + '\'' +
                '}';
    }
}
