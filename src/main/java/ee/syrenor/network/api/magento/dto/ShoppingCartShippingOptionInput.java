/*
 * Request body that picks a shipping method for a quote: the quote id through
 * ShoppingCartQuoteInput plus the method id under shipping_method.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

public class ShoppingCartShippingOptionInput extends ShoppingCartQuoteInput {
    private static final long serialVersionUID = -8449222351928243510L;

    @SerializedName("shipping_method") private final String shippingMethodId;

    public ShoppingCartShippingOptionInput(String quoteId, String shippingMethodId) {
        super(quoteId);
        this.shippingMethodId = shippingMethodId;
    }

    /**
     * Prints only the method id, not the quote id held by the superclass.
     */
    @Override
    public String toString() {
        return "ShoppingCartShippingOptionInput{" +
             "shippingMethodId='" + shippingMethodId + '\'' +
             '}';
    }
}
