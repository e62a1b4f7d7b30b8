/*
 * Gson-bound tier price entry. The id, website, customer group, quantity and website price fields
 * are kept as strings, and only price is a BigDecimal. Callers can only read values through
 * getters; deserialisation sets them.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

import java.math.BigDecimal;

public class TierPrice extends BaseDto {
    private static final long serialVersionUID = -7399896352321283684L;

    @SerializedName("price_id") private String priceId;
    @SerializedName("website_id") private String websiteId;
    @SerializedName("all_groups") private String allGroups;
    @SerializedName("cust_group") private String custGroup;
    /**
     * Has no SerializedName, so Gson reads it from the JSON key price.
     */
    private BigDecimal price;
    @SerializedName("price_qty") private String priceQty;
    @SerializedName("website_price") private String websitePrice;

    public String getAllGroups() {
        return allGroups;
    }

    public String getCustGroup() {
        return custGroup;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getPriceId() {
        return priceId;
    }

    /**
     * Returned as the raw string, so any numeric use needs parsing first.
     */
    public String getPriceQty() {
        return priceQty;
    }

    public String getWebsiteId() {
        return websiteId;
    }

    public String getWebsitePrice() {
        return websitePrice;
    }

    @Override
    public String toString() {
        return "TierPrice{" +
             "priceId='" + priceId + '\'' +
             ", websiteId='" + websiteId + '\'' +
             ", allGroups='" + allGroups + '\'' +
             ", custGroup='" + custGroup + '\'' +
             ", priceQty='" + priceQty + '\'' +
             ", price='" + price + '\'' +
             ", websitePrice='" + websitePrice + '\'' +
             '}';
    }
}
