/*
 * Describes a subscription offer with name, total and unit prices, duration, an e-subscription
 * flag and optional collateral price and campaign percentage. The constructor sets the core
 * values, campaign and collateral come later through setters, and getPriceTotalWithCampaign
 * applies the percentage to the total.
 */
package ee.syrenor.dto;

import ee.syrenor.base.dto.loyalty.BaseDto;

import java.math.BigDecimal;

public class ProductSubscription extends BaseDto
{
    private static final long serialVersionUID = -1865584248525349129L;
    private BigDecimal campaignPercentage;
    private BigDecimal collateralPrice;
    private int duration;
    /**
     * Final and set only by the constructor; isRoughPriceEstimation returns this same flag.
     */
    private final boolean isESubscription;
    private String name;
    private BigDecimal priceTotal;
    private BigDecimal priceUnit;

    public ProductSubscription(String name, BigDecimal priceTotal, BigDecimal priceUnit, boolean isESubscription, int duration)
    {
        this.name = name;
        this.priceTotal = priceTotal;
        this.priceUnit = priceUnit;
        this.isESubscription = isESubscription;
        this.duration = duration;
    }

    public BigDecimal getCampaignPercentage()
    {
        return campaignPercentage;
    }

    public BigDecimal getCollateralPrice()
    {
        return collateralPrice;
    }

    public int getDuration()
    {
        return duration;
    }

    public String getName()
    {
        return name;
    }

    public BigDecimal getPriceTotal()
    {
        return priceTotal;
    }

    /**
     * Null or zero percentage returns priceTotal unchanged; otherwise total minus total/100 times
     * percentage, which needs priceTotal non-null. Example: 20.00 with 15 gives 20.00/100.0 = 0.2,
     * times 15 = 3.0, result 17.00. Dividing by 100 always terminates, so divide without a
     * MathContext does not throw.
     */
    public BigDecimal getPriceTotalWithCampaign()
    {
        return campaignPercentage == null || campaignPercentage.compareTo(BigDecimal.ZERO) == 0 ?
                priceTotal : priceTotal.subtract(priceTotal.divide(BigDecimal.valueOf(100.0)).multiply(campaignPercentage));
    }

    public BigDecimal getPriceUnit()
    {
        return priceUnit;
    }

    /**
     * True only for a percentage strictly above zero, since compareTo returns 1 when greater;
     * null, zero or negative give false.
     */
    public boolean isCampaign()
    {
        return campaignPercentage != null && campaignPercentage.compareTo(BigDecimal.ZERO) == 1;
    }

    public boolean isESubscription()
    {
        return isESubscription;
    }

    public boolean isRoughPriceEstimation()
    {
        return isESubscription;
    }

    public void setCampaignPercentage(BigDecimal campaignPercentage)
    {
        this.campaignPercentage = campaignPercentage;
    }

    public void setCollateralPrice(BigDecimal collateralPrice)
    {
        this.collateralPrice = collateralPrice;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPriceTotal(BigDecimal priceTotal)
    {
        this.priceTotal = priceTotal;
    }

    public void setPriceUnit(BigDecimal priceUnit)
    {
        this.priceUnit = priceUnit;
    }

    @Override
    public String toString()
    {
        return "ProductSubscription{" +
                "name='" + name + '\'' +
                ", priceTotal=" + priceTotal +
                ", priceUnit=" + priceUnit +
                ", collateralPrice=" + collateralPrice +
                ", campaignPercentage=" + campaignPercentage +
                '}';
    }
}
