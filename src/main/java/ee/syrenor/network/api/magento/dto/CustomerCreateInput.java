/*
 * Collects the data for creating a customer account, which Gson turns into JSON, each field under
 * its SerializedName key or its own name. The class has only setters and toString, so its values
 * are read through serialization rather than by other code. The three long ids default to 0 when
 * unset, while unset Strings stay null. The class constants give one ready set of group, website
 * and store ids to pass to the matching setters.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerCreateInput implements Serializable {
    private static final long serialVersionUID = -1118258643573474839L;
    /** Apollo group id */
    public static final long GROUP_ID_APOLLO = 4;
    /** Apollo website id */
    public static final long WEBSITE_ID_APOLLO = 1;
    /** Apollo store id */
    public static final long STORE_ID_APOLLO = 1;

    @SerializedName ("client_code")
    private String clientCode;
    /**
     * The JSON key is clanguage while the field is clientLanguage; the same key names the language
     * field of CustomerMagentoBase.
     */
    @SerializedName ("clanguage")
    private String clientLanguage;
    @SerializedName ("country_id")
    private String countryId;
    /**
     * dob is sent exactly as given; nothing here checks or parses its date format.
     */
    private String dob;
    private String email;
    @SerializedName ("firstname")
    private String firstName;
    /**
     * Group, store and website are primitive longs, so an unset one is written as 0 rather than
     * left out of the JSON.
     */
    @SerializedName ("group_id")
    private long groupId;
    @SerializedName ("lastname")
    private String lastName;
    private String password;
    @SerializedName ("store_id")
    private long storeId;
    @SerializedName ("website_id")
    private long websiteId;

    /** Default constructor*/
    public CustomerCreateInput () {
        // For serialising purposes
    }

    /**
     * @param clientCode {@link #clientCode}
     */
    public void setClientCode (String clientCode) {
        this.clientCode = clientCode;
    }

    /**
     * @param clientLanguage {@link #clientLanguage}
     */
    public void setClientLanguage (String clientLanguage) {
        this.clientLanguage = clientLanguage;
    }

    /**
     * @param countryId {@link #countryId}
     */
    public void setCountryId (String countryId) {
        this.countryId = countryId;
    }

    /**
     * @param dob {@link #dob}
     */
    public void setDob (String dob) {
        this.dob = dob;
    }

    /**
     * @param email {@link #email}
     */
    public void setEmail (String email) {
        this.email = email;
    }

    /**
     * @param firstName {@link #firstName}
     */
    public void setFirstName (String firstName) {
        this.firstName = firstName;
    }

    /**
     * @param groupId {@link #groupId}
     */
    public void setGroupId (long groupId) {
        this.groupId = groupId;
    }

    /**
     * @param lastName {@link #lastName}
     */
    public void setLastName (String lastName) {
        this.lastName = lastName;
    }

    /**
     * @param password {@link #password}
     */
    public void setPassword (String password) {
        this.password = password;
    }

    /**
     * @param storeId {@link #storeId}
     */
    public void setStoreId (long storeId) {
        this.storeId = storeId;
    }

    /**
     * @param websiteId {@link #websiteId}
     */
    public void setWebsiteId (long websiteId) {
        this.websiteId = websiteId;
    }

    /** @see Object#toString() */
    @Override
    public String toString () {
        // Lists every field, but in a different order from their declaration, so keep this list in
        // step when fields are added.
        return "CustomerCreateInput{" +
                "email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", password='" + password + '\'' +
                ", websiteId=" + websiteId +
                ", storeId=" + storeId +
                ", groupId=" + groupId +
                ", dob='" + dob + '\'' +
                ", clientCode=" + clientCode +
                ", clientLanguage=" + clientLanguage +
                ", countryId=" + countryId +
                '}';
    }
}
