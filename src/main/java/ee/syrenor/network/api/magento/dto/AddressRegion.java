/*
 * Describes one region by id, country, code and name. As a NamedObject it reports regionId and
 * regionName, and as a FilterableDto it offers countryId as its filter text, so a region list can
 * be narrowed to the regions of one country.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.network.api.base.inter.FilterableDto;
import ee.syrenor.network.api.base.inter.NamedObject;

public class AddressRegion extends NamedObject implements FilterableDto {

    private static final long serialVersionUID = -1906490640014056091L;

    public static final String ID_HARJUMAA = "340";

    /**
     * No constructor or setter assigns these fields, so they are filled only by reflection-based
     * deserialization.
     */
    private String regionId, countryId, regionCode, regionName;

    public String getCountryId() {
        return countryId;
    }

    @Override
    public String getId() {
        return regionId;
    }

    @Override
    public String getName() {
        return regionName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    @Override
    public String getValueForTextFilter() {
        return countryId;
    }

    @Override
    public String toString() {
        return "AddressRegion{" +
                "regionId=" + regionId +
                ", countryId='" + countryId + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", regionName='" + regionName + '\'' +
                '}';
    }
}
