/*
 * Holds the country and region lists that Countries.convertToAddressData builds. Both lists are
 * null when the server sent no country map, and the region list alone can be null. toString logs
 * only the list sizes through BaseUtil.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.network.api.base.util.BaseUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Simple container for country and region lists.
 */
public class AddressData implements Serializable {

    private static final long serialVersionUID = 6622214679454181250L;

    private ArrayList<AddressCountry> countries;
    private ArrayList<AddressRegion> regions;

    /**
     * Stores the given lists without copying them, so later changes to those lists show through
     * the getters.
     */
    public AddressData(ArrayList<AddressCountry> countries, ArrayList<AddressRegion> regions) {
        this.countries = countries;
        this.regions = regions;
    }

    public ArrayList<AddressCountry> getCountries() {
        return countries;
    }

    public ArrayList<AddressRegion> getRegions() {
        return regions;
    }

    @Override
    public String toString() {
        return "AddressData{" +
                "countries=" + BaseUtil.logArrayListSize(countries) +
                ", regions=" + BaseUtil.logArrayListSize(regions) +
                '}';
    }
}
