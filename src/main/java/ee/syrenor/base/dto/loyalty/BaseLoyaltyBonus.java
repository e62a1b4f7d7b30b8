package ee.syrenor.base.dto.loyalty;

import java.math.BigDecimal;

/**
 * Base of the loyalty bonuses and their vouchers; the base type tells which bonus an entry belongs
 * to (0 purchase, 1 ticket, 2 product, 3 ice cafe product, 4 O'Learys product).
 */
public class BaseLoyaltyBonus extends Discount {

    private static final long serialVersionUID = 4869101785916768035L;

    public static final String PRODUCT_CODE_OTHER = "OTHER";

    private int baseType;

    public int getBaseType() {
        return baseType;
    }

    public void setBaseType(int baseType) {
        this.baseType = baseType;
    }

    @Override
    public String getDiscountCode() {
        return null;
    }

    @Override
    public String getDiscountDisplayName() {
        return null;
    }

    @Override
    public String getDiscountItemId() {
        return null;
    }

    @Override
    public int getDiscountType() {
        return 0;
    }

    @Override
    public BigDecimal getDiscountValue() {
        return null;
    }
}
