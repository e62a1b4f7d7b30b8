/*
 * Holds a login session as decoded by Gson: a token block (access token, expiry, type, scope), a
 * customer record with billing fields, and an optional quote. Fields are filled from JSON through
 * their SerializedName keys and read through getters. There are no setters, so the only in-class
 * change after decoding is updateFrom, which overwrites profile and billing fields from a
 * CustomerMagento. isValid judges the session only by a non-empty access token.
 */
package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

public class SessionMagento extends BaseDto {
    private static final long serialVersionUID = -4430803511738711499L;

    /**
     * Token block; expiresIn is a boxed Integer, so a missing key leaves it null rather than 0.
     */
    @SerializedName("access_token") private String accessToken;
    @SerializedName("expires_in") private Integer expiresIn;
    @SerializedName("token_type") private String tokenType;
    private String scope;

    /**
     * Customer values, including ids, flags and timestamps, are kept as raw text and are not
     * parsed here; callers convert them as needed.
     */
    @SerializedName("entity_id") private String entityId;
    @SerializedName("entity_type_id") private String entityTypeId;
    @Expose @SerializedName("attribute_set_id") private String attributeSetId;
    @SerializedName("website_id") private String websiteId;
    /**
     * Fields without SerializedName, such as email, dob, firstname, lastname and scope, map to
     * JSON keys spelled exactly as the field names.
     */
    private String email;
    @SerializedName("group_id") private String groupId;
    @SerializedName("increment_id") private String incrementId;
    @SerializedName("store_id") private String storeId;
    @SerializedName("created_at") private String createdAt;
    @SerializedName("updated_at") private String updatedAt;
    @SerializedName("is_active") private String isActive;
    private String dob;
    @SerializedName("client_code") private String clientCode;
    @SerializedName("facebook_uid") private String facebookUid;

    private String firstname;
    private String lastname;
    @SerializedName("customer_group_name") private String customerGroupName;
    /**
     * defaultBilling and the five billing fields below are all overwritten by updateFrom.
     */
    @SerializedName("default_billing") private String defaultBilling;
    @SerializedName("billing_postcode") private String billingPostcode;
    @SerializedName("billing_city") private String billingCity;
    @SerializedName("billing_telephone") private String billingTelephone;
    @SerializedName("billing_country_id") private String billingCountryId;
    @SerializedName("billing_street") private String billingStreet;

    /**
     * updateFrom refreshes directoCode, but clientType and registerCode keep their decoded values
     * after a profile refresh.
     */
    @SerializedName("client_type") private String clientType;
    @SerializedName("register_code") private String registerCode;
    @SerializedName("directo_code") private String directoCode;

    /**
     * Nested object from the quote key; it may be absent, which getQuoteId handles.
     */
    private QuoteInfo quote;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAttributeSetId() {
        return attributeSetId;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public String getBillingCountryId() {
        return billingCountryId;
    }

    public String getBillingPostcode() {
        return billingPostcode;
    }

    public String getBillingStreet() {
        return billingStreet;
    }

    public String getBillingTelephone() {
        return billingTelephone;
    }

    public String getClientCode() {
        return clientCode;
    }

    public String getClientType() {
        return clientType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCustomerGroupName() {
        return customerGroupName;
    }

    public String getDefaultBilling() {
        return defaultBilling;
    }

    public String getDirectoCode() {
        return directoCode;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public String getFacebookUid() {
        return facebookUid;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getIncrementId() {
        return incrementId;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getLastname() {
        return lastname;
    }

    public QuoteInfo getQuote() {
        return quote;
    }

    /**
     * Null-safe shortcut: returns null when no quote object was decoded, otherwise the quote's id,
     * which may itself be null.
     */
    public String getQuoteId() {
        if (quote == null) return null;
        return quote.getId();
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public String getScope() {
        return scope;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getWebsiteId() {
        return websiteId;
    }

    /**
     * Validity rests only on accessToken being neither null nor empty; expiresIn is not consulted.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(accessToken);
    }

    /**
     * Lists every field, with the nested quote rendered through QuoteInfo.toString.
     */
    @Override public String toString() {
        return "SessionMagento{" +
                "accessToken='" + accessToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", tokenType='" + tokenType + '\'' +
                ", scope='" + scope + '\'' +

                ", entityId='" + entityId + '\'' +
                ", entityTypeId='" + entityTypeId + '\'' +
                ", attributeSetId='" + attributeSetId + '\'' +
                ", websiteId='" + websiteId + '\'' +
                ", email='" + email + '\'' +
                ", groupId='" + groupId + '\'' +
                ", incrementId='" + incrementId + '\'' +
                ", storeId='" + storeId + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", isActive='" + isActive + '\'' +
                ", dob='" + dob + '\'' +
                ", clientCode='" + clientCode + '\'' +
                ", facebookUid='" + facebookUid + '\'' +

                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", customerGroupName='" + customerGroupName + '\'' +
                ", defaultBilling='" + defaultBilling + '\'' +
                ", billingPostcode='" + billingPostcode + '\'' +
                ", billingCity='" + billingCity + '\'' +
                ", billingTelephone='" + billingTelephone + '\'' +
                ", billingCountryId='" + billingCountryId + '\'' +
                ", billingStreet='" + billingStreet + '\'' +

                ", clientType='" + clientType + '\'' +
                ", registerCode='" + registerCode + '\'' +
                ", directoCode='" + directoCode + '\'' +

                ", quote=" + quote +
                '}';
    }

    /**
     * Refreshes profile and billing fields from a newer customer record; a null argument leaves
     * the session unchanged. Token fields, entityId, groupId, clientCode, clientType, registerCode
     * and quote are kept as they were.
     */
    public void updateFrom(CustomerMagento customerMagento) {
        if (customerMagento == null) return;

        // Each value is assigned as is, so a null from customerMagento clears the stored value
        // rather than keeping the old one.
        this.firstname = customerMagento.getFirstname();
        this.lastname = customerMagento.getLastname();
        this.email = customerMagento.getEmail();
        this.websiteId = customerMagento.getWebsiteId();
        this.storeId = customerMagento.getStoreId();
        this.defaultBilling = customerMagento.getDefaultBilling();
        this.billingCity = customerMagento.getBillingCity();
        this.billingCountryId = customerMagento.getBillingCountryId();
        this.billingPostcode = customerMagento.getBillingPostcode();
        this.billingStreet = customerMagento.getBillingStreet();
        this.billingTelephone = customerMagento.getBillingTelephone();
        this.directoCode = customerMagento.getDirectoCode();
    }
}
