/*
 * Immutable request body that identifies a cart by its quote id. Gson writes it as quote_id.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

/**
 * Request body naming the cart (quote) a call is about.
 */
public class ShoppingCartQuoteInput extends BaseDto {

    private static final long serialVersionUID = -4409402779707788003L;

    /**
     * Held as text, so an id arrives exactly as received, with no numeric parsing.
     */
    @SerializedName("quote_id") private final String quoteId;

    /**
     * The value is stored unchecked; null or blank passes through.
     */
    public ShoppingCartQuoteInput(String quoteId) {
        this.quoteId = quoteId;
    }

    @Override
    public String toString() {
        return "ShoppingCartQuoteInput{" +
             "quoteId='" + quoteId + '\'' +
             '}';
    }
}
