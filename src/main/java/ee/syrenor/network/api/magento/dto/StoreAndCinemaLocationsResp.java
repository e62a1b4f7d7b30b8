/*
 * Response carrying two location lists, cinemas and stores, taken from a Locations object and
 * labelled with a tag for BaseRespDto.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseRespDto;
import ee.syrenor.network.api.base.util.BaseUtil;

import java.util.ArrayList;

public class StoreAndCinemaLocationsResp extends BaseRespDto {
    private static final long serialVersionUID = -4570572617176196571L;

    private final ArrayList<BusinessLocation> cinemas;
    private final ArrayList<BusinessLocation> stores;

    /**
     * locations must be non-null; the lists are kept exactly as its getters return them and may
     * themselves be null.
     */
    public StoreAndCinemaLocationsResp(Locations locations, String tag) {
        super(tag);
        cinemas = locations.getCinemas();
        stores = locations.getStores();
    }

    public ArrayList<BusinessLocation> getCinemas() {
        return cinemas;
    }

    public ArrayList<BusinessLocation> getStores() {
        return stores;
    }

    /**
     * Logs list sizes through BaseUtil rather than each location.
     */
    @Override
    public String toString() {
        return "StoreAndCinemaLocationsResp{" +
            "cinemas=" + BaseUtil.logArrayListSize(cinemas) +
            ", stores=" + BaseUtil.logArrayListSize(stores) +
            '}';
    }
}
