/*
 * Pairs a product list result, exposed through getWishedProducts, with error details passed to the
 * base response; both arguments may be null, and the list cannot be replaced after construction.
 */
package ee.syrenor.network.api.magento.dto;

import android.support.annotation.Nullable;

import ee.syrenor.base.dto.BaseRespDto;

public class ProductListDataResp extends BaseRespDto
{
	private static final long serialVersionUID = -666367451543125829L;

	private final ProductListData wishedProducts;

	public ProductListDataResp(@Nullable ProductListData wishedProducts,
							   @Nullable String errorDetails)
	{
		super(errorDetails);
		this.wishedProducts = wishedProducts;
	}

	public ProductListData getWishedProducts()
	{
		return wishedProducts;
	}

	@Override
	public String toString()
	{
		return "ProductListDataResp{" +
				"wishedProducts=" + wishedProducts +
				'}';
	}
}
