/*
 * Request body for one product line, with the product id and quantity both serialised as strings.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

public class ShoppingCartProductInput extends BaseDto {
    private static final long serialVersionUID = -999758201263335408L;

    @SerializedName("product_id") private String productId;
    @SerializedName("qty") private String quantity;

    /**
     * The int amount is stored as text, so 3 is sent as "3"; zero or negative amounts are kept
     * unchanged.
     */
    public ShoppingCartProductInput(String productId, int amount) {
        this.productId = productId;
        quantity = String.valueOf(amount);
    }

    public String getProductId() {
        return productId;
    }

    public String getQuantity() {
        return quantity;
    }

    @Override
    public String toString() {
        return "ShoppingCartProductInput{" +
             "productId='" + productId + '\'' +
             ", quantity='" + quantity + '\'' +
             '}';
    }
}
