/*
 * Request body that adds one product to a quote: the quote id plus a product_data object. That
 * object is a plain product input or a gift card input, depending on which constructor is used.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

public class ShoppingCartProductsInput extends BaseDto {
    private static final long serialVersionUID = 5561558863171221279L;

    @SerializedName("quote_id") private String quoteId;
    @SerializedName("product_data") private ShoppingCartProductInput productData;

    public ShoppingCartProductsInput(String quoteId, String productId, int amount) {
        this.quoteId = quoteId;
        productData = new ShoppingCartProductInput(productId, amount);
    }

    /**
     * Gift card variant: builds a ShoppingCartGiftCardProductInput with the recipient details,
     * card amount and SKU in place of the plain product input.
     */
    public ShoppingCartProductsInput(String quoteId, String productId, int amount,
                                     String giftCardFrom, String giftCardTo, String giftCardEmailTo, String giftCardMessage,
                                     String cardAmount, String sku) {
        this.quoteId = quoteId;
        productData = new ShoppingCartGiftCardProductInput(productId, amount, giftCardFrom, giftCardTo, giftCardEmailTo, giftCardMessage, cardAmount, sku);
    }

    @Override
    public String toString() {
        return "ShoppingCartProductsInput{" +
             "quoteId='" + quoteId + '\'' +
             '}';
    }
}
