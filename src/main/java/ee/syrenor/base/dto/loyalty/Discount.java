package ee.syrenor.base.dto.loyalty;

import java.math.BigDecimal;

/**
 * Anything that can be applied to a cart as a discount code: gift cards, loyalty vouchers and
 * codes typed by hand.
 */
public abstract class Discount extends BaseDto {

    private static final long serialVersionUID = -6148906217373322158L;

    public abstract String getDiscountCode();

    public abstract String getDiscountDisplayName();

    public abstract String getDiscountItemId();

    public abstract int getDiscountType();

    public abstract BigDecimal getDiscountValue();
}
