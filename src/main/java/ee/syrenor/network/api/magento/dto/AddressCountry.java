/*
 * Pairs a country code with its display name and implements NamedObject so that getId and getName
 * return those same two values.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.network.api.base.inter.NamedObject;

public class AddressCountry extends NamedObject {

    private static final long serialVersionUID = 7152681563893692522L;

    /**
     * Same form as the country-map keys that Countries turns into countryId.
     */
    public static final String COUNTRY_ID_ESTONIA = "EE";

    private String countryId, countryName;

    /**
     * Countries.convertToAddressData calls this once per map entry, key first and name second.
     */
    public AddressCountry(String countryId, String countryName) {
        this.countryId = countryId;
        this.countryName = countryName;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    @Override
    public String getId() {
        return countryId;
    }

    @Override
    public String getName() {
        return countryName;
    }

    @Override
    public String toString() {
        return "AddressCountry{" +
                "countryId='" + countryId + '\'' +
                ", countryName='" + countryName + '\'' +
                '}';
    }
}
