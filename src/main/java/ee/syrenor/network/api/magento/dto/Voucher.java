/*
 * Gift card or coupon code exposed as a Discount. The card code doubles as the discount code,
 * display name and item id, and the card balance is the discount value. The no-argument
 * constructor serves deserialisation. The String constructor builds a voucher with only a code, so
 * its value is null.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.Discount;

import java.math.BigDecimal;

public class Voucher extends Discount implements ShoppingCartDto {
    private static final long serialVersionUID = 9103550268091893270L;

    @SerializedName("card_code") private String code;
    @SerializedName("card_balance") private BigDecimal value;

    public Voucher() {

    }

    /**
     * Used by ShoppingCartData.getDiscounts for codes that have no matching gift card in the
     * response.
     */
    public Voucher(String code) {
        this.code = code;
    }

    @Override
    public String getDiscountCode() {
        return code;
    }

    @Override
    public String getDiscountDisplayName() {
        return code;
    }

    @Override
    public String getDiscountItemId() {
        return code;
    }

    @Override
    public int getDiscountType() {
        // Fixed discount type for every voucher, as defined by Discount.
        return 1;
    }

    @Override
    public BigDecimal getDiscountValue() {
        return value;
    }

    public BigDecimal getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Voucher{" +
             "code='" + code + '\'' +
             ", value=" + value +
             "} " + super.toString();
    }
}
