/*
 * Stock data for a product, used to work out how many units may be sold.
 */
package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

import java.math.BigDecimal;

public class QuantityInfo extends BaseDto
{
	private static final long serialVersionUID = -4545794533306890870L;

	@SerializedName(value = "is_in_stock")
	private int isInStock;

	@SerializedName(value = "manage_stock")
	private int manageStock;

	@SerializedName(value = "inventory_backorders")
	private String inventoryBackorders;

	@SerializedName(value = "qty")
	private BigDecimal qty;

	public int getSellableQuantity(final int maxValue)
	{
		// Backorders count as on only when the trimmed text is exactly "1", so " 1 " qualifies but
		// "true" or "2" do not.
		final boolean backorders = !TextUtils.isEmpty(inventoryBackorders) && "1".equals(inventoryBackorders.trim());
		// When stock is unmanaged or backorders are on, the caller's cap is returned whatever qty
		// is; for example, maxValue 10 gives 10.
		if (manageStock == 0 || backorders)
		{
			return maxValue;
		}
		// Otherwise a null, zero or negative qty gives 0, and a positive qty is truncated, so 3.7
		// gives 3 and 0.5 gives 0; maxValue is not applied on this path.
		return (qty == null || qty.compareTo(BigDecimal.ZERO) != 1 ? 0 : qty.intValue());
	}

	public boolean isSellable(final int maxValue)
	{
		// False when the computed quantity is 0, so a maxValue of 0 makes it false even for
		// unmanaged stock.
		return getSellableQuantity(maxValue) != 0;
	}

	public void setIsInStock(final int isInStock)
	{
		this.isInStock = isInStock;
	}

	public void setManageStock(final int manageStock)
	{
		this.manageStock = manageStock;
	}

	public void setQty(final BigDecimal qty)
	{
		this.qty = qty;
	}

	@Override
	public String toString()
	{
		return "QuantityInfo{" +
				"isInStock=" + isInStock +
				", manageStock=" + manageStock +
				", qty=" + qty +
				'}';
	}
}
