/*
 * Request body that selects a payment method for a quote. It carries the quote id through
 * ShoppingCartQuoteInput plus the payment method id, token id and encrypted token under their
 * serialised keys.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

public class ShoppingCartPaymentOptionInput extends ShoppingCartQuoteInput {
    private static final long serialVersionUID = 4415617282138512097L;

    @SerializedName("payment_method") private final String paymentMethodId;
    @SerializedName("token_id") private final String tokenId;
    @SerializedName("encrypted_token") private final String encryptedToken;

    /**
     * Stores each value as given; no argument is checked for null.
     */
    public ShoppingCartPaymentOptionInput(String quoteId, String paymentMethodId, String tokenId, String encryptedToken) {
        super(quoteId);
        this.paymentMethodId = paymentMethodId;
        this.tokenId = tokenId;
        this.encryptedToken = encryptedToken;
    }

    @Override
    public String toString() {
        return "ShoppingCartPaymentOptionInput{" +
             "paymentMethodId='" + paymentMethodId + '\'' +
             ", tokenId='" + tokenId + '\'' +
             ", encryptedToken='" + encryptedToken + '\'' +
             "} " + super.toString();
    }
}
