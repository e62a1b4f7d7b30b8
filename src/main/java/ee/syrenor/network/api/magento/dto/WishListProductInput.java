/*
 * Request body for adding a product to a wish list, where Gson writes each field under its
 * SerializedName key, such as product_id or mail_to. The gift card fields are final and set once
 * by the constructor, while the product and user fields are not.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

public class WishListProductInput extends BaseDto {

    @SerializedName("product_id")
    private String         productId;
    @SerializedName("user_id")
    private String         userId;
    @SerializedName("sku")
    private String         sku;
    @SerializedName("card_amount")
    private String         cardAmount;

    @SerializedName("mail_from")
    private final String           giftCardFrom;
    @SerializedName("mail_to")
    private final String           giftCardTo;
    @SerializedName("mail_to_email")
    private final String           giftCardEmailTo;
    @SerializedName("mail_message")
    private final String           giftCardMessage;

    private static final long serialVersionUID = -6680649995551220912L;

    /**
     * Each value is stored as passed, including nulls, which Gson leaves out of the JSON by
     * default.
     */
    public WishListProductInput(String productId, String userId, String sku, String cardAmount, String giftCardFrom, String giftCardTo, String giftCardEmailTo, String giftCardMessage) {
        this.productId = productId;
        this.userId = userId;
        this.sku = sku;
        this.cardAmount = cardAmount;
        this.giftCardFrom = giftCardFrom;
        this.giftCardTo = giftCardTo;
        this.giftCardEmailTo = giftCardEmailTo;
        this.giftCardMessage = giftCardMessage;
    }

    public String getProductId() {
        return productId;
    }


    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // Only the product and user ids are printed; sku, amount and gift card text do not appear
        // in the output.
        return "WishListProductInput{" + "productId='" + productId + '\'' + ", user_id='" + userId + '\'' + '}';
    }
}
