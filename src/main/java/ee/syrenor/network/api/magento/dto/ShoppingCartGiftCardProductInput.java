/*
 * Request body for adding a gift card to the cart. It carries the base product id and quantity
 * plus sender, recipient, recipient email, message, card amount and SKU, each under its own
 * serialised key. The four mail fields are fixed at construction, while card amount and SKU can
 * still be set afterwards.
 */
package ee.syrenor.network.api.magento.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ShoppingCartGiftCardProductInput extends ShoppingCartProductInput {
    private static final long serialVersionUID = -988758701563555409L;

    @SerializedName("mail_from") private final String giftCardFrom;
    @SerializedName("mail_to") private final String giftCardTo;
    @SerializedName("mail_to_email") private final String giftCardEmailTo;
    @SerializedName("mail_message") private final String giftCardMessage;
    @SerializedName("card_amount") private String cardAmount;
    @SerializedName("sku") private String sku;

    /**
     * product becomes the base product id, and the superclass stores amount as its string form;
     * cardAmount and sku may be null here and filled later through the setters.
     */
    public ShoppingCartGiftCardProductInput(@Nullable String product, int amount,
                                            @NonNull String giftCardFrom, @NonNull String giftCardTo,
                                            @NonNull String giftCardEmailTo, @NonNull String giftCardMessage,
                                            @Nullable String cardAmount, @Nullable String sku) {
        super(product, amount);
        this.giftCardFrom = giftCardFrom;
        this.giftCardTo = giftCardTo;
        this.giftCardEmailTo = giftCardEmailTo;
        this.giftCardMessage = giftCardMessage;
        this.cardAmount = cardAmount;
        this.sku = sku;
    }
    public String getCardAmount() {
        return cardAmount;
    }

    public String getGiftCardEmailTo() {
        return giftCardEmailTo;
    }

    public String getGiftCardFrom() {
        return giftCardFrom;
    }

    public String getGiftCardMessage() {
        return giftCardMessage;
    }

    public String getGiftCardTo() {
        return giftCardTo;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Replaces the amount given at construction and expects a non-null string.
     */
    public void setCardAmount(@NonNull String cardAmount) {
        this.cardAmount = cardAmount;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        return super.toString() + "ShoppingCartGiftCardProductInput{" +
             "giftCardFrom='" + giftCardFrom + '\'' +
             "giftCardTo='" + giftCardTo + '\'' +
             "giftCardEmailTo='" + giftCardEmailTo + '\'' +
             "giftCardMessage='" + giftCardMessage + '\'' +
             "cardAmount='" + cardAmount + '\'' +
             '}';
    }
}
