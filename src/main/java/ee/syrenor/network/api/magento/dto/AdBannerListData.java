/*
 * Wraps a Magento banner-list response whose payload sits under success.message, exposing that
 * list through getItems and logging only its size.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.network.api.base.util.BaseUtil;

import java.util.ArrayList;

public class AdBannerListData extends BaseMagentoResp {

    private static final long serialVersionUID = 6430588279460668821L;

    private MainProductsDataSuccess success;

    /**
     * Returns null rather than an empty list when the success block is missing; otherwise it
     * returns the response's own list instance.
     */
    public ArrayList<AdBanner> getItems() {
        if (success == null) return null;
        return success.message;
    }

    @Override
    public String toString() {
        return "AdBannerListData{" +
                "success=" + BaseUtil.logArrayListSize(success == null ? null : success.message) +
                '}';
    }

    /**
     * JSON shape of the success block: a code plus the banner array.
     */
    public static class MainProductsDataSuccess {
        public String code;
        public ArrayList<AdBanner> message;
    }
}
