/*
 * Holds a customer record as the backend returns it. It adds record fields such as ids,
 * timestamps, store and website codes, token data and social-login data to the profile and billing
 * fields it inherits. Gson fills it through the no-argument constructor and reflection, matching
 * each field to its SerializedName key or to the field name, including inherited fields. Expose
 * marks the fields kept when Gson is built to skip unmarked ones. The overriding getters and
 * setters return or assign the same inherited fields, so behaviour is identical through either
 * type.
 */
package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerMagento extends CustomerMagentoBase {
    private static final long serialVersionUID = 5050886081783132145L;

    /**
     * Every field here is a String, including ids and timestamps, so numeric and date values
     * arrive as text and are never parsed in this class.
     */
    @Expose
    @SerializedName ("customer_id")
    private String customerId;

    @Expose
    @SerializedName ("created_at")
    private String createdAt;

    @Expose
    @SerializedName ("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName ("increment_id")
    private String incrementId;

    @Expose
    @SerializedName ("store_id")
    private String storeId;

    @Expose
    @SerializedName ("website_id")
    private String websiteId;

    @Expose
    @SerializedName ("company_delegate")
    private String companyDelegate;

    @Expose
    private String confirmation;

    /**
     * Unlike the other fields of this class, createdIn is protected, so subclasses can read it
     * directly.
     */
    @Expose
    @SerializedName ("created_in")
    protected String createdIn;

    @Expose
    @SerializedName ("directo_code")
    private String directoCode;

    @Expose
    @SerializedName ("facebook_lastlogin")
    private String facebookLastlogin;

    @Expose
    @SerializedName ("facebook_notification")
    private String facebookNotification;

    @Expose
    @SerializedName ("facebook_uid")
    private String facebookUid;

    @Expose
    @SerializedName ("group_id")
    private String groupId;

    @Expose
    @SerializedName ("password_hash")
    private String passwordHash;

    @Expose
    @SerializedName ("rp_token")
    private String rpToken;

    @Expose
    @SerializedName ("rp_token_created_at")
    private String rpTokenCreatedAt;

    @Expose
    private String taxvat;

    /**
     * Gson uses this no-argument constructor before setting fields; every field starts null.
     */
    public CustomerMagento () {
        // For serialising purposes
    }

    /**
     * Each billing getter overrides the base one with the same body, so it returns the field the
     * base class declares and its copy constructor fills.
     */
    @Override
    public String getBillingCity () {
        return billingCity;
    }

    @Override
    public String getBillingCountryId () {
        return billingCountryId;
    }

    @Override
    public String getBillingPostcode () {
        return billingPostcode;
    }

    @Override
    public String getBillingStreet () {
        return billingStreet;
    }

    @Override
    public String getBillingTelephone () {
        return billingTelephone;
    }

    /** @see #clanguage */
    @Override
    public String getClanguage () {
        return clanguage;
    }

    /** @see #clientCode */
    @Override
    public String getClientCode () {
        return clientCode;
    }

    /** @see #clientType */
    @Override
    public String getClientType () {
        return clientType;
    }

    /** @see #companyDelegate */
    public String getCompanyDelegate () {
        return companyDelegate;
    }

    /** @see #confirmation */
    public String getConfirmation () {
        return confirmation;
    }

    /** @see #createdAt */
    public String getCreatedAt () {
        return createdAt;
    }

    /** @see #createdIn */
    public String getCreatedIn () {
        return createdIn;
    }

    /** @see #customerId */
    public String getCustomerId () {
        return customerId;
    }

    /** @see #defaultBilling */
    @Override
    public String getDefaultBilling () {
        // Returns the inherited value as text; nothing here links it to the billing fields or
        // checks it against an address id.
        return defaultBilling;
    }

    /** @see #defaultShipping */
    @Override
    public String getDefaultShipping () {
        return defaultShipping;
    }

    /** @see #directoCode */
    public String getDirectoCode () {
        return directoCode;
    }

    /** @see #dob */
    @Override
    public String getDob () {
        return dob;
    }

    /** @see #email */
    @Override
    public String getEmail () {
        return email;
    }

    /** @see #facebookLastlogin */
    public String getFacebookLastlogin () {
        return facebookLastlogin;
    }

    /** @see #facebookNotification */
    public String getFacebookNotification () {
        return facebookNotification;
    }

    /** @see #facebookUid */
    public String getFacebookUid () {
        return facebookUid;
    }

    /** @see #firstname */
    @Override
    public String getFirstname () {
        return firstname;
    }

    /** @see #gender */
    @Override
    public String getGender () {
        return gender;
    }

    /** @see #groupId */
    public String getGroupId () {
        return groupId;
    }

    /** @see #incrementId */
    public String getIncrementId () {
        return incrementId;
    }

    /** @see #lastname */
    @Override
    public String getLastname () {
        return lastname;
    }

    /** @see #middlename */
    @Override
    public String getMiddlename () {
        return middlename;
    }

    /** @see #passwordHash */
    public String getPasswordHash () {
        return passwordHash;
    }

    /** @see #prefix */
    @Override
    public String getPrefix () {
        return prefix;
    }

    /** @see #registerCode */
    @Override
    public String getRegisterCode () {
        return registerCode;
    }

    /** @see #rpToken */
    public String getRpToken () {
        return rpToken;
    }

    /** @see #rpTokenCreatedAt */
    public String getRpTokenCreatedAt () {
        return rpTokenCreatedAt;
    }

    /** @see #storeId */
    public String getStoreId () {
        return storeId;
    }

    /** @see #suffix */
    @Override
    public String getSuffix () {
        return suffix;
    }

    /** @see #taxvat */
    public String getTaxvat () {
        return taxvat;
    }

    /** @see #updatedAt */
    public String getUpdatedAt () {
        return updatedAt;
    }

    /** @see #vald */
    @Override
    public String getVald () {
        return vald;
    }

    /** @see #websiteId */
    public String getWebsiteId () {
        return websiteId;
    }

    public boolean isValidUserData () {
        // True when at least one of email, firstname or lastname is non-empty; TextUtils.isEmpty
        // treats null and "" alike. Example: email null, firstname "", lastname "X" gives true,
        // while all three null or empty gives false. Only these three fields are checked, so a
        // record holding just a customer id counts as invalid.
        return !TextUtils.isEmpty (email) || !TextUtils.isEmpty (firstname) || !TextUtils.isEmpty (lastname);
    }

    /** @see #email */
    @Override
    public void setEmail (String email) {
        // Only email, firstname and lastname have overriding setters here, and each assigns the
        // inherited protected field exactly as the base setter does.
        this.email = email;
    }

    /** @see #firstname */
    @Override
    public void setFirstname (String firstname) {
        this.firstname = firstname;
    }

    /** @see #lastname */
    @Override
    public void setLastname (String lastname) {
        this.lastname = lastname;
    }

    /** @see Object#toString() */
    @Override
    public String toString () {
        // Prints the fields of both this class and the base class, so a field added to either must
        // be added here too to appear in the output.
        return "CustomerMagento{" +
                "customerId='" + customerId + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", incrementId='" + incrementId + '\'' +
                ", storeId='" + storeId + '\'' +
                ", websiteId='" + websiteId + '\'' +
                ", clanguage='" + clanguage + '\'' +
                ", clientCode='" + clientCode + '\'' +
                ", clientType='" + clientType + '\'' +
                ", companyDelegate='" + companyDelegate + '\'' +
                ", confirmation='" + confirmation + '\'' +
                ", createdIn='" + createdIn + '\'' +
                ", defaultBilling='" + defaultBilling + '\'' +
                ", defaultShipping='" + defaultShipping + '\'' +
                ", directoCode='" + directoCode + '\'' +
                ", dob='" + dob + '\'' +
                ", email='" + email + '\'' +
                ", facebookLastlogin='" + facebookLastlogin + '\'' +
                ", facebookNotification='" + facebookNotification + '\'' +
                ", facebookUid='" + facebookUid + '\'' +
                ", firstname='" + firstname + '\'' +
                ", gender='" + gender + '\'' +
                ", groupId='" + groupId + '\'' +
                ", lastname='" + lastname + '\'' +
                ", middlename='" + middlename + '\'' +
                ", passwordHash='" + passwordHash + '\'' +
                ", prefix='" + prefix + '\'' +
                ", registerCode='" + registerCode + '\'' +
                ", rpToken='" + rpToken + '\'' +
                ", rpTokenCreatedAt='" + rpTokenCreatedAt + '\'' +
                ", suffix='" + suffix + '\'' +
                ", taxvat='" + taxvat + '\'' +
                ", vald='" + vald + '\'' +
                ", billingPostcode='" + billingPostcode + '\'' +
                ", billingCity='" + billingCity + '\'' +
                ", billingTelephone='" + billingTelephone + '\'' +
                ", billingCountryId='" + billingCountryId + '\'' +
                ", billingStreet='" + billingStreet + '\'' +
                '}';
    }
}
