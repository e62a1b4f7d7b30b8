/*
 * Holds a user's account, contact, address and preference details as a serializable bean whose
 * getters and setters store and return values unchanged, with no validation. The integer-coded
 * fields take the constant groups declared at the top, and toString prints most fields.
 */
package ee.syrenor.dto;

import ee.syrenor.util.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class UserProfile implements Serializable {
	/**
	 * Values for EmailFormat; UNKNOWN is 0, the int default, so a profile whose format was never
	 * set reads as unknown.
	 */
	public static final int EMAIL_FORMAT_UNKNOWN = 0;
	public static final int EMAIL_FORMAT_HTML = 1;
	public static final int EMAIL_FORMAT_PLAIN_TEXT = 2;

	/**
	 * Values for PersonalCodeCategory; as with email format, an unset field reads as UNKNOWN
	 * because it defaults to 0.
	 */
	public static final int PERSONAL_CODE_CATEGORY_UNKNOWN = 0;
	public static final int PERSONAL_CODE_CATEGORY_NONE = 1;
	public static final int PERSONAL_CODE_CATEGORY_ESTONIAN = 2;

	/**
	 * Fixed so that Java serialization still accepts stored profiles after compatible changes to
	 * this class.
	 */
	private static final long serialVersionUID = 283202964861355337L;
	/**
	 * Field names keep their capitalised spelling, unlike the setter parameters; anything that
	 * maps data by field name sees these exact names.
	 */
	private String AddressLine1;
	private String AddressLine2;
	private String City;
	private long CountryID;
	private String Email;
	private int EmailFormat;
	private String FirstName;
	private String GUID;
	/**
	 * Unlike the other ids, which are long and default to 0, the gender id is a String and
	 * defaults to null.
	 */
	private String GenderID;
	private long ID;
	private String ImageUrl;
	private ArrayList<Keyword> Keywords;
	private long LanguageID;
	private String LastName;
	private String Mobile;
	private String Password;
	private String PasswordConfirm;
	private String PersonalCode;
	private int PersonalCodeCategory;
	private String PostalCode;
	private String Region;
	private long TheatreAreaID;
	private String UserName;
	/**
	 * Birthday is kept as a raw string; nothing here parses or checks its format.
	 */
	private String dtBirthday;

	public String getAddressLine1() {
		return AddressLine1;
	}

	public String getAddressLine2() {
		return AddressLine2;
	}

	public String getCity() {
		return City;
	}

	public long getCountryID() {
		return CountryID;
	}

	public String getDtBirthday() {
		return dtBirthday;
	}

	public String getEmail() {
		return Email;
	}

	public int getEmailFormat() {
		return EmailFormat;
	}

	public String getFirstName() {
		return FirstName;
	}

	public String getGUID() {
		return GUID;
	}

	public String getGenderID() {
		return GenderID;
	}

	public long getID() {
		return ID;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	/**
	 * Returns the stored list itself, so changes made to it change this profile; it is null when
	 * never set.
	 */
	public ArrayList<Keyword> getKeywords() {
		return Keywords;
	}

	public long getLanguageID() {
		return LanguageID;
	}

	public String getLastName() {
		return LastName;
	}

	public String getMobile() {
		return Mobile;
	}

	public String getPassword() {
		return Password;
	}

	public String getPasswordConfirm() {
		return PasswordConfirm;
	}

	public String getPersonalCode() {
		return PersonalCode;
	}

	public int getPersonalCodeCategory() {
		return PersonalCodeCategory;
	}

	public String getPostalCode() {
		return PostalCode;
	}

	public String getRegion() {
		return Region;
	}

	public long getTheatreAreaID() {
		return TheatreAreaID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setAddressLine1(String addressLine1) {
		AddressLine1 = addressLine1;
	}

	public void setAddressLine2(String addressLine2) {
		AddressLine2 = addressLine2;
	}

	public void setCity(String city) {
		City = city;
	}

	public void setCountryID(long countryId) {
		CountryID = countryId;
	}

	public void setDtBirthday(String dtBirthday) {
		this.dtBirthday = dtBirthday;
	}

	public void setEmail(String email) {
		Email = email;
	}

	/**
	 * Stores any int, without checking it against the EMAIL_FORMAT constants.
	 */
	public void setEmailFormat(int emailFormat) {
		EmailFormat = emailFormat;
	}

	public void setFirstName(String firstName) {
		FirstName = firstName;
	}

	public void setGUID(String guid) {
		GUID = guid;
	}

	public void setGenderID(String genderId) {
		GenderID = genderId;
	}

	public void setID(long id) {
		ID = id;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public void setKeywords(ArrayList<Keyword> keywords) {
		Keywords = keywords;
	}

	public void setLanguageID(long languageId) {
		LanguageID = languageId;
	}

	public void setLastName(String lastName) {
		LastName = lastName;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	/**
	 * The password and its confirmation are kept as given; nothing here compares them.
	 */
	public void setPassword(String password) {
		Password = password;
	}

	public void setPasswordConfirm(String passwordConfirm) {
		PasswordConfirm = passwordConfirm;
	}

	public void setPersonalCode(String personalCode) {
		PersonalCode = personalCode;
	}

	public void setPersonalCodeCategory(int personalCodeCategory) {
		PersonalCodeCategory = personalCodeCategory;
	}

	public void setPostalCode(String postalCode) {
		PostalCode = postalCode;
	}

	public void setRegion(String region) {
		Region = region;
	}

	public void setTheatreAreaID(long theatreAreaId) {
		TheatreAreaID = theatreAreaId;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	/**
	 * Leaves out Password, PasswordConfirm and ImageUrl, and reports the keyword list through
	 * AppUtil.sizeAsString instead of printing its entries.
	 */
	@Override
	public String toString() {
		return "UserProfile{" +
				"ID=" + ID +
				", GUID='" + GUID + '\'' +
				", UserName='" + UserName + '\'' +
				", FirstName='" + FirstName + '\'' +
				", LastName='" + LastName + '\'' +
				", Email='" + Email + '\'' +
				", Mobile='" + Mobile + '\'' +
				", dtBirthday='" + dtBirthday + '\'' +
				", PersonalCodeCategory=" + PersonalCodeCategory +
				", PersonalCode='" + PersonalCode + '\'' +
				", GenderID='" + GenderID + '\'' +
				", AddressLine1='" + AddressLine1 + '\'' +
				", AddressLine2='" + AddressLine2 + '\'' +
				", PostalCode='" + PostalCode + '\'' +
				", Region='" + Region + '\'' +
				", City='" + City + '\'' +
				", CountryID=" + CountryID +
				", EmailFormat=" + EmailFormat +
				", Keywords size=" + AppUtil.sizeAsString(Keywords) +
				", LanguageID=" + LanguageID +
				", TheatreAreaID=" + TheatreAreaID +
				'}';
	}
}
