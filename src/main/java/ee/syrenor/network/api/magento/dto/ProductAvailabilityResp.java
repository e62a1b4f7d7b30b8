/*
 * Wraps an availability result together with error details that go to the base response; both
 * constructor arguments may be null, so callers should check for an error before reading the data.
 */
package ee.syrenor.network.api.magento.dto;

import android.support.annotation.Nullable;

import ee.syrenor.base.dto.BaseRespDto;

public class ProductAvailabilityResp extends BaseRespDto
{
	private static final long serialVersionUID = 5314333529779933338L;

	private ProductAvailabilityListData productAvData;

	public ProductAvailabilityResp(@Nullable ProductAvailabilityListData productAvData,
								   @Nullable String errorDetails)
	{
		super(errorDetails);
		this.productAvData = productAvData;
	}

	public ProductAvailabilityListData getProductAvData()
	{
		return productAvData;
	}

	@Override
	public String toString()
	{
		return "ProductAvailabilityResp{" +
				"productAvData=" + productAvData +
				'}';
	}
}
