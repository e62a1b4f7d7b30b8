/*
 * Unwraps a product availability response, where the list sits in success.message.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.network.api.base.util.BaseUtil;

import java.util.ArrayList;

public class ProductAvailabilityListData extends BaseMagentoResp
{
	private static final long serialVersionUID = 148178020906438575L;

	private ProductAvListDataSuccess success;

	/**
	 * Returns null, not an empty list, when the response has no success block, so callers must
	 * check for null.
	 */
	public ArrayList<ProductAvailability> getItems()
	{
		if (success == null)
		{
			return null;
		}
		return success.message;
	}

	@Override
	public String toString()
	{
		return "ProductAvailabilityListData{" +
				"success=" + BaseUtil.logArrayListSize(success == null ? null : success.message) +
				'}';
	}

	public static class ProductAvListDataSuccess
	{
		public String code;
		public ArrayList<ProductAvailability> message;
	}
}
