/*
 * Holds a product's price set from JSON: normal, customer and shop prices, discount percentage,
 * price before discount, a description and gift-card price range options. Only the normal and
 * customer prices can be changed after parsing.
 */
package ee.syrenor.network.api.magento.dto;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

import java.math.BigDecimal;

public class ProductPrices extends BaseDto
{
	private static final long serialVersionUID = -7760045422190304599L;

	@SerializedName(value= "tava_hind")
	private BigDecimal priceNormal;
	/**
	 * special_price is stored as the customer price, which getPriceIfCustomer and
	 * setPriceIfCustomer read and write.
	 */
	@SerializedName(value= "special_price")
	private BigDecimal priceIfCustomer;
	@SerializedName(value= "soodustus_procent")
	private BigDecimal discountPercentage;
	@SerializedName(value= "hind_kaupluses")
	private BigDecimal priceShop;

	@SerializedName(value= "description")
	private String description;
	@SerializedName(value= "hind_enne")
	private BigDecimal priceBeforeDiscount;

	/**
	 * Semicolon-separated options are kept as raw text and split on demand by
	 * findPriceRangeOptions.
	 */
	@SerializedName(value= "giftcard_price_range")
	private String priceRangeOptions;


	//**************************************************************************
	// Getters

	@Nullable
	public String[] findPriceRangeOptions()
	{
		// Null or empty text gives null rather than an empty array, so callers can test for null.
		if (TextUtils.isEmpty(priceRangeOptions))
		{
			return null;
		}
		// The split keeps empty parts in the middle but drops trailing ones: "10;25;;" gives
		// ["10", "25"] and "10;;25" gives ["10", "", "25"].
		return priceRangeOptions.split(";");
	}

	public String getDescription()
	{
		return description;
	}

	public BigDecimal getPriceBeforeDiscount()
	{
		return priceBeforeDiscount;
	}

	public BigDecimal getPriceDiscountPercentage()
	{
		return discountPercentage;
	}

	public BigDecimal getPriceIfCustomer()
	{
		return priceIfCustomer;
	}

	public BigDecimal getPriceNormal()
	{
		return priceNormal;
	}

	public BigDecimal getPriceShop()
	{
		return priceShop;
	}

	/**
	 * True whenever the description has at least one character, so whitespace-only text counts as
	 * present.
	 */
	public boolean hasPriceDescription()
	{
		return !TextUtils.isEmpty(description);
	}


	//**************************************************************************
	// Setters

	public void setPriceIfCustomer(BigDecimal priceIfCustomer)
	{
		this.priceIfCustomer = priceIfCustomer;
	}

	public void setPriceNormal(BigDecimal priceNormal)
	{
		this.priceNormal = priceNormal;
	}

	@Override
	public String toString()
	{
		return "ProductPrices{" +
				"priceNormal=" + priceNormal +
				", priceIfCustomer=" + priceIfCustomer +
				", discountPercentage=" + discountPercentage +
				", priceShop=" + priceShop +
				", description='" + description + '\'' +
				", hasPriceDescription='" + hasPriceDescription() + '\'' +
				", priceBeforeDiscount=" + priceBeforeDiscount +
				", priceRangeOptions='" + priceRangeOptions + '\'' +
				'}';
	}
}
