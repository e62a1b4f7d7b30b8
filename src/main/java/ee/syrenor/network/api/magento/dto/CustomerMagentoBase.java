/*
 * Holds the editable part of a customer profile plus a flat billing address, all as Strings that
 * Gson maps to and from JSON keys, using the SerializedName key where given and the field name
 * otherwise. Fields are protected so the subclass CustomerMagento reads and writes them directly.
 * The copy constructor builds a base-only copy, and plain getters and setters handle each field
 * one to one. No value is checked or normalised: nulls and empty strings pass through unchanged.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base object for {@link CustomerMagento}
 */
public class CustomerMagentoBase implements Serializable {
    /**
     * Java serialization compares this id with the one in a stream; changing it makes instances
     * written earlier fail to load.
     */
    private static final long serialVersionUID = 5050886081783132145L;

    /**
     * Fields without SerializedName, such as email, use the field name itself as the JSON key.
     */
    @Expose
    protected String email;

    @Expose
    protected String clanguage;

    @Expose
    @SerializedName ("client_code")
    protected String clientCode;

    @Expose
    @SerializedName ("client_type")
    protected String clientType;

    @Expose
    @SerializedName ("default_billing")
    protected String defaultBilling;

    @Expose
    @SerializedName ("default_shipping")
    protected String defaultShipping;

    /**
     * dob is kept as raw text; no date format is checked or parsed.
     */
    @Expose
    protected String dob;

    @Expose
    protected String firstname;

    @Expose
    protected String gender;

    @Expose
    protected String lastname;

    @Expose
    protected String middlename;

    @Expose
    protected String prefix;

    @Expose
    @SerializedName ("register_code")
    protected String registerCode;

    @Expose
    protected String suffix;

    @Expose
    protected String vald;


    /**
     * The five billing fields sit directly in the customer object rather than in a nested address,
     * so they serialize as top-level keys such as billing_city.
     */
    @Expose
    @SerializedName ("billing_postcode")
    protected String billingPostcode;

    @Expose
    @SerializedName ("billing_city")
    protected String billingCity;

    @Expose
    @SerializedName ("billing_telephone")
    protected String billingTelephone;

    @Expose
    @SerializedName ("billing_country_id")
    protected String billingCountryId;

    @Expose
    @SerializedName ("billing_street")
    protected String billingStreet;

    /** Default constructor */
    public CustomerMagentoBase () {
        // For serialising purposes
    }

    /** Copy constructor; leaves all fields empty when the source is null. */
    @SuppressWarnings ("WeakerAccess")
    public CustomerMagentoBase (CustomerMagentoBase customer) {
        // A null source is accepted and leaves every field null, the same state as the default
        // constructor.
        if (customer != null) {
            // Copies each of the twenty declared fields by reference; Strings are immutable, so
            // later changes to either object do not reach the other. Given a CustomerMagento, only
            // these base fields come across, so its ids, timestamps and other subclass fields are
            // left out. A new field must be added here or copies will silently lose it.
            this.email = customer.email;
            this.clanguage = customer.clanguage;
            this.clientCode = customer.clientCode;
            this.clientType = customer.clientType;
            this.defaultBilling = customer.defaultBilling;
            this.defaultShipping = customer.defaultShipping;
            this.dob = customer.dob;
            this.firstname = customer.firstname;
            this.gender = customer.gender;
            this.lastname = customer.lastname;
            this.middlename = customer.middlename;
            this.prefix = customer.prefix;
            this.registerCode = customer.registerCode;
            this.suffix = customer.suffix;
            this.vald = customer.vald;

            // Billing address
            this.billingPostcode = customer.billingPostcode;
            this.billingCity = customer.billingCity;
            this.billingTelephone = customer.billingTelephone;
            this.billingCountryId = customer.billingCountryId;
            this.billingStreet = customer.billingStreet;
        }
    }

    /** @see #billingCity */
    public String getBillingCity () {
        // The getters below only return the field and the setters only assign it; none of them
        // validates, trims or copies its value, and a null argument clears the field.
        return billingCity;
    }

    /** @see #billingCountryId */
    public String getBillingCountryId () {
        return billingCountryId;
    }

    /** @see #billingPostcode */
    public String getBillingPostcode () {
        return billingPostcode;
    }

    /** @see #billingStreet */
    public String getBillingStreet () {
        return billingStreet;
    }

    /** @see #billingTelephone */
    public String getBillingTelephone () {
        return billingTelephone;
    }

    /** @see #clanguage */
    public String getClanguage () {
        return clanguage;
    }

    /** @see #clientCode */
    public String getClientCode () {
        return clientCode;
    }

    /** @see #clientType */
    public String getClientType () {
        return clientType;
    }

    /** @see #defaultBilling */
    public String getDefaultBilling () {
        return defaultBilling;
    }

    /** @see #defaultShipping */
    public String getDefaultShipping () {
        return defaultShipping;
    }

    /** @see #dob */
    public String getDob () {
        return dob;
    }

    /** @see #email */
    public String getEmail () {
        return email;
    }

    /** @see #firstname */
    public String getFirstname () {
        return firstname;
    }

    /** @see #gender */
    public String getGender () {
        return gender;
    }

    /** @see #lastname */
    public String getLastname () {
        return lastname;
    }

    /** @see #middlename */
    public String getMiddlename () {
        return middlename;
    }

    /** @see #prefix */
    public String getPrefix () {
        return prefix;
    }

    /** @see #registerCode */
    public String getRegisterCode () {
        return registerCode;
    }

    /** @see #suffix */
    public String getSuffix () {
        return suffix;
    }

    /** @see #vald */
    public String getVald () {
        return vald;
    }

    /** @see #billingCity */
    public void setBillingCity (String billingCity) {
        this.billingCity = billingCity;
    }

    /** @see #billingCountryId */
    public void setBillingCountryId (String billingCountryId) {
        this.billingCountryId = billingCountryId;
    }

    /** @see #billingPostcode */
    public void setBillingPostcode (String billingPostcode) {
        this.billingPostcode = billingPostcode;
    }

    /** @see #billingStreet */
    public void setBillingStreet (String billingStreet) {
        this.billingStreet = billingStreet;
    }

    /** @see #billingTelephone */
    public void setBillingTelephone (String billingTelephone) {
        this.billingTelephone = billingTelephone;
    }

    /** @see #clanguage */
    public void setClanguage (String clanguage) {
        this.clanguage = clanguage;
    }

    /** @see #clientCode */
    public void setClientCode (String clientCode) {
        this.clientCode = clientCode;
    }

    /** @see #clientType */
    public void setClientType (String clientType) {
        this.clientType = clientType;
    }

    /** @see #defaultBilling */
    public void setDefaultBilling (String defaultBilling) {
        this.defaultBilling = defaultBilling;
    }

    /** @see #defaultShipping */
    public void setDefaultShipping (String defaultShipping) {
        this.defaultShipping = defaultShipping;
    }

    /** @see #dob */
    public void setDob (String dob) {
        this.dob = dob;
    }

    /** @see #email */
    public void setEmail (String email) {
        this.email = email;
    }

    /** @see #firstname */
    public void setFirstname (String firstname) {
        this.firstname = firstname;
    }

    /** @see #gender */
    public void setGender (String gender) {
        this.gender = gender;
    }

    /** @see #lastname */
    public void setLastname (String lastname) {
        this.lastname = lastname;
    }

    /** @see #middlename */
    public void setMiddlename (String middlename) {
        this.middlename = middlename;
    }

    /** @see #prefix */
    public void setPrefix (String prefix) {
        this.prefix = prefix;
    }

    /** @see #registerCode */
    public void setRegisterCode (String registerCode) {
        this.registerCode = registerCode;
    }

    /** @see #suffix */
    public void setSuffix (String suffix) {
        this.suffix = suffix;
    }

    /** @see #vald */
    public void setVald (String vald) {
        this.vald = vald;
    }

    /**
     * Lists all twenty fields in declaration order and nothing from subclasses, which
     * CustomerMagento prints in its own override.
     */
    @Override
    public String toString () {
        return "CustomerMagentoBase{" +
                "email='" + email + '\'' +
                ", clanguage='" + clanguage + '\'' +
                ", clientCode='" + clientCode + '\'' +
                ", clientType='" + clientType + '\'' +
                ", defaultBilling='" + defaultBilling + '\'' +
                ", defaultShipping='" + defaultShipping + '\'' +
                ", dob='" + dob + '\'' +
                ", firstname='" + firstname + '\'' +
                ", gender='" + gender + '\'' +
                ", lastname='" + lastname + '\'' +
                ", middlename='" + middlename + '\'' +
                ", prefix='" + prefix + '\'' +
                ", registerCode='" + registerCode + '\'' +
                ", suffix='" + suffix + '\'' +
                ", vald='" + vald + '\'' +
                ", billingPostcode='" + billingPostcode + '\'' +
                ", billingCity='" + billingCity + '\'' +
                ", billingTelephone='" + billingTelephone + '\'' +
                ", billingCountryId='" + billingCountryId + '\'' +
                ", billingStreet='" + billingStreet + '\'' +
                '}';
    }
}
