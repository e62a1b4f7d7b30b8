/*
 * Immutable holder for a product's current, previous and shop prices and a from–to range, all
 * BigDecimal and stored without null checks.
 */
package ee.syrenor.dto;

import java.io.Serializable;
import java.math.BigDecimal;

public class DisplayPrices implements Serializable
{
    private static final long serialVersionUID = -2448008537773881770L;
    private final BigDecimal priceBefore;
    private final BigDecimal priceNow;
    private final BigDecimal priceRangeFrom;
    private final BigDecimal priceRangeTo;
    private final BigDecimal priceShop;

    /**
     * Argument order differs from field order: now, before, shop, range from, range to; swapping
     * two arguments still compiles because every argument is a BigDecimal.
     */
    public DisplayPrices(BigDecimal priceNow, BigDecimal priceBefore, BigDecimal priceShop, BigDecimal priceRangeFrom, BigDecimal priceRangeTo)
    {
        this.priceNow = priceNow;
        this.priceBefore = priceBefore;
        this.priceShop = priceShop;
        this.priceRangeFrom = priceRangeFrom;
        this.priceRangeTo = priceRangeTo;
    }

    public BigDecimal getPriceBefore()
    {
        return priceBefore;
    }

    public BigDecimal getPriceNow()
    {
        return priceNow;
    }

    public BigDecimal getPriceRangeFrom()
    {
        return priceRangeFrom;
    }

    public BigDecimal getPriceRangeTo()
    {
        return priceRangeTo;
    }

    public BigDecimal getPriceShop()
    {
        return priceShop;
    }

    /**
     * Prints fields in constructor argument order, and a null field shows as the text null.
     */
    @Override
    public String toString()
    {
        return "DisplayPrices{" +
                "priceNow=" + priceNow +
                ", priceBefore=" + priceBefore +
                ", priceShop=" + priceShop +
                ", priceRangeFrom=" + priceRangeFrom +
                ", priceRangeTo=" + priceRangeTo +
                '}';
    }
}
