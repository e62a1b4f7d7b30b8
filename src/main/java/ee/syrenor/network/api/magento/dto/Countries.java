/*
 * Holds the server's country and region payload, found under success.message as a map from code to
 * name plus a region list, and turns it into AddressData. convertToAddressData creates an
 * AddressCountry for each map entry, sorts those by name, sorts the region list in place by
 * country id and then by name, and wraps both lists.
 */
package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import ee.syrenor.base.dto.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents Countries message received from server.
 */
public class Countries extends BaseObject {

    private static final long serialVersionUID = 5464414667862982624L;

    private CountriesSuccess success;

    public Countries(CountriesSuccess success) {
        this.success = success;
    }

    /** Converts this to {@link AddressData} wrapper class. */
    public AddressData convertToAddressData() {
        // A missing success, message or country map gives AddressData with both lists null, even
        // if regions were present.
        if (success == null || success.getMessage() == null || success.getMessage().getCountries() == null) {
            // Country list is not available, return empty data.
            return new AddressData(null, null);
        }

        // HashMap iteration order is unspecified, so the list is sorted afterwards.
        ArrayList<AddressCountry> countries = new ArrayList<>();
        for (Map.Entry<String, String> entry : success.getMessage().getCountries().entrySet()) {
            countries.add(new AddressCountry(entry.getKey(), entry.getValue()));
        }

        // Sort country list by name.
        Collections.sort(countries, (c1, c2) -> {
            // Names are ordered ignoring case, e.g. "estonia" before "Finland"; a null entry or an
            // empty name compares as 0 against any other entry.
            if (c1 != null && !TextUtils.isEmpty(c1.getCountryName()) &&
                    c2 != null && !TextUtils.isEmpty(c2.getCountryName())) {

                return c1.getCountryName().compareToIgnoreCase(c2.getCountryName());
            } else {
                return 0;
            }
        });

        // Sort region list, first by its country-ID and per country region-name.
        if (success.getMessage().getRegions() != null) Collections.sort(success.getMessage().getRegions(), (r1, r2) -> {
            // Regions that are null or lack a country id compare as 0 against any other region.
            if (r1 != null && !TextUtils.isEmpty(r1.getCountryId()) &&
                    r2 != null && !TextUtils.isEmpty(r2.getCountryId())) {

                // Country ids are compared case-sensitively, e.g. "EE" sorts before "FI".
                int result = r1.getCountryId().compareTo(r2.getCountryId());
                if (result != 0) return result;

                // Same country, sort by name.
                if (!TextUtils.isEmpty(r1.getRegionName()) && !TextUtils.isEmpty(r2.getRegionName())) {
                    // getName returns regionName, the same value checked on the line above, and
                    // the comparison is case-sensitive.
                    return r1.getName().compareTo(r2.getName());
                }

                // Reached with result 0 when either region name is empty, so such a region ties
                // with the others of its country.
                return result;
            }

            return 0;
        });

        // The region list is the instance that was just sorted in place, so the CountriesMessage
        // now holds it in sorted order as well; it may still be null.
        return new AddressData(countries, success.getMessage().getRegions());
    }

    public CountriesSuccess getSuccess() {
        return success;
    }

    /** Goes under success/message. */
    public static class CountriesMessage implements Serializable {

        /**
         * Maps each country code to its display name; every entry becomes one AddressCountry.
         */
        private HashMap<String, String> countries;
        private ArrayList<AddressRegion> regions;

        public CountriesMessage(HashMap<String, String> countries, ArrayList<AddressRegion> regions) {
            this.countries = countries;
            this.regions = regions;
        }

        public HashMap<String, String> getCountries() {
            return countries;
        }

        public ArrayList<AddressRegion> getRegions() {
            return regions;
        }
    }

    /** Goes under success/. */
    public static class CountriesSuccess implements Serializable {

        private String code;
        private CountriesMessage message;

        public CountriesSuccess(String code, CountriesMessage message) {
            this.code = code;
            this.message = message;
        }

        public CountriesMessage getMessage() {
            return message;
        }
    }

}
