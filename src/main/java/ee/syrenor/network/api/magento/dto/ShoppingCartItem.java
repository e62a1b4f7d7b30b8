/*
 * One cart line as the server returns it: the ProductDetailsBase fields plus a quantity, a virtual
 * flag sent as a string and a tax-inclusive row total. The stock checks compare the quantity with
 * the inherited currentStock for a given source.
 */
package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class ShoppingCartItem extends ProductDetailsBase implements ShoppingCartDto {
    private static final long serialVersionUID = -6134145229726054153L;

    @SerializedName("qty")
    private int qty;
    @SerializedName("is_virtual")
    private String isVirtual;

    private BigDecimal row_total_incl_tax;

    public ShoppingCartItem() {

    }

    public ShoppingCartItem(ProductDetails productDetails) {
        super(productDetails);
    }

    public int getAmount() {
        return qty;
    }

    public QuantityInfo getQuantityInfo() {
        return currentStock;
    }

    public BigDecimal getRowTotal() {
        return row_total_incl_tax;
    }

    /**
     * Zero quantity always counts as covered. Otherwise stock data must exist and its sellable
     * quantity for sourceId must be at least qty, so qty 3 with 2 sellable gives false.
     */
    public boolean isAmountCoveredByStock(int sourceId) {
        return qty == 0 || currentStock != null && qty <= currentStock.getSellableQuantity(sourceId);
    }

    public int isAvailableQty(int sourceId) {
        return currentStock != null ? currentStock.getSellableQuantity(sourceId) : 0;
    }

    /**
     * Accepts "1" or "true"; null or any other text means not virtual.
     */
    public boolean isVirtual() {
        return TextUtils.equals(isVirtual, "1") || TextUtils.equals(isVirtual, "true");
    }

    @Override
    public String toString() {
        return "ShoppingCartItem{" +
            ", amount=" + qty +
            '}';
    }
}
