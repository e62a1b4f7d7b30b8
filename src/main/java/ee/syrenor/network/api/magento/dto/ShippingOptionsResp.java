/*
 * Response wrapper that delivers a list of ShippingOption entries together with a tag for
 * BaseRespDto.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseRespDto;
import ee.syrenor.network.api.base.util.BaseUtil;

import java.util.ArrayList;

public class ShippingOptionsResp extends BaseRespDto {
    private static final long serialVersionUID = 5702250740967337381L;

    private final ArrayList<ShippingOption> shippingOptions;

    public ShippingOptionsResp(ArrayList<ShippingOption> shippingOptions, String tag) {
        super(tag);

        // Stores the caller's list directly rather than copying it as SearchResultsResp does, so a
        // null list stays null and later changes to the passed list show here.
        this.shippingOptions = shippingOptions;
    }

    public ArrayList<ShippingOption> getShippingOptions() {
        return shippingOptions;
    }

    @Override public String toString() {
        return "ShippingOptionsResp{" +
                "shippingOptions=" + BaseUtil.logArrayListSize(shippingOptions) +
                '}';
    }
}
