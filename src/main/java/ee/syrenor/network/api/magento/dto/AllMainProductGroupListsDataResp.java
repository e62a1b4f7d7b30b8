/*
 * Carries two maps keyed by string, one of product-group lists and one of ad-banner lists,
 * together with the tag handed to BaseRespDto.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseRespDto;
import ee.syrenor.network.api.base.util.BaseUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AllMainProductGroupListsDataResp extends BaseRespDto {

    private static final long serialVersionUID = 7918664078084691538L;

    private HashMap<String, ArrayList<ProductGroup>> data;
    private HashMap<String, ArrayList<AdBanner>> adBannersListData;

    /**
     * Keeps the given maps as passed; either may be null, and the getters return these same
     * instances.
     */
    public AllMainProductGroupListsDataResp(HashMap<String, ArrayList<ProductGroup>> data,
                                            HashMap<String, ArrayList<AdBanner>> adBannersListData, String tag) {
        super(tag);
        this.data = data;
        this.adBannersListData = adBannersListData;
    }

    public HashMap<String, ArrayList<AdBanner>> getAdBannersListData() {
        return adBannersListData;
    }

    public HashMap<String, ArrayList<ProductGroup>> getData() {
        return data;
    }

    @Override
    public String toString() {
        // data is printed in full through HashMap.toString, while the banner map goes through
        // BaseUtil.logMapSize.
        return "AllMainProductGroupListsDataResp{" +
                "data=" + data +
                ", adBannersListData=" + BaseUtil.logMapSize(adBannersListData) +
                '}';
    }
}
