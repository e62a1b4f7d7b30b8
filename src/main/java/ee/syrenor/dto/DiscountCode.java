/*
 * Wraps a plain discount code string as a Discount: the one code serves as code, display name and
 * item id, the type is fixed at 0, and getDiscountValue returns null because no amount is held.
 */
package ee.syrenor.dto;

import ee.syrenor.base.dto.loyalty.Discount;

import java.math.BigDecimal;

public class DiscountCode extends Discount
{
    private static final long serialVersionUID = 5641573685004349696L;
    private String code = null;

    public DiscountCode()
    {
    }

    public DiscountCode(String code)
    {
        this.code = code;
    }

    @Override
    public String getDiscountCode()
    {
        return code;
    }

    @Override
    public String getDiscountDisplayName()
    {
        return code;
    }

    @Override
    public String getDiscountItemId()
    {
        return code;
    }

    @Override
    public int getDiscountType()
    {
        return 0;
    }

    @Override
    public BigDecimal getDiscountValue()
    {
        return null;
    }
}
