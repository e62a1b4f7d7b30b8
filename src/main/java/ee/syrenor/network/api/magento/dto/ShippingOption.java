/*
 * Shipping method with an optional list of regions, whose getters collapse that list into single
 * values. With exactly one region, id, description, price and carrier name come from that region.
 * With more than one region the option acts as a group, and with none or a null list the option's
 * own name and fields stand in.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;
import ee.syrenor.network.api.base.util.BaseUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ShippingOption extends BaseDto { // Response DTO
    private static final long serialVersionUID = 3565342534128778229L;

    private String name;
    @SerializedName("carrier_title") private String carrierTitle;
    private ArrayList<ShippingOptionRegion> region;

    /**
     * Multi-region gives carrierTitle, one region gives that region's carrierName, and no regions
     * or a null list gives name.
     */
    public String getCarrierName() {
        if (isMultiRegion()) return carrierTitle;

        if (region != null && region.size() > 0) return region.get(0).getCarrierName();

        return name;
    }

    public String getDescription() {
        if (!isMultiRegion() && region != null && region.size() > 0) {
            return region.get(0).getMethodTitle();
        } else {
            return null;
        }
    }

    /**
     * Falls back to name for both multi-region and region-less options, so both kinds take their
     * id from the same field.
     */
    public String getId() {
        if (!isMultiRegion() && region != null && region.size() > 0) {
            return region.get(0).getCode();
        } else {
            return name;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Multi-region and region-less options report zero rather than null; a single region's price
     * is returned as is and may be null.
     */
    public BigDecimal getPrice() {
        if (!isMultiRegion() && region != null && region.size() > 0) {
            return region.get(0).getPrice();
        } else {
            return BigDecimal.ZERO;
        }
    }

    public ArrayList<ShippingOptionRegion> getRegion() {
        return region;
    }

    public String getSingleRegionCode() {
        if (!isMultiRegion() && region != null && region.size() > 0) {
            return region.get(0).getCode();
        } else {
            return null;
        }
    }

    /**
     * True only for two or more regions; a single region, an empty list or null all count as
     * single.
     */
    public boolean isMultiRegion() {
        return region != null && region.size() > 1;
    }

    public void setRegion(ArrayList<ShippingOptionRegion> region) {
        this.region = region;
    }

    @Override public String toString() {
        return "ShippingOption{" +
                "name='" + name + '\'' +
                ", region=" + BaseUtil.logArrayListSize(region) +
                '}';
    }
}
