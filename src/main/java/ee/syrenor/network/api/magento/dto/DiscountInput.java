/*
 * Carries one discount code for a request, copied once from a Discount in the constructor and
 * serialized under the key code, since the field has no SerializedName.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.loyalty.BaseDto;
import ee.syrenor.base.dto.loyalty.Discount;

public class DiscountInput extends BaseDto {
    private static final long serialVersionUID = -1125140461051125697L;

    private String code;

    /** @param discount Discount whose code is sent */
    public DiscountInput(Discount discount) {
        // A null discount throws NullPointerException here; a null code is stored as is.
        this.code = discount.getDiscountCode();
    }

    /** @see Object#toString() */
    @Override
    public String toString () {
        return "DiscountInput{" +
                "code='" + code + '\'' +
                "} " +
                super.toString();
    }
}
