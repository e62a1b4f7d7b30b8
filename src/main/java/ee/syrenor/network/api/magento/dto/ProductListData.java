/*
 * Unwraps a product list response from success.message; getItems returns null, not an empty list,
 * when the success block is missing.
 */
package ee.syrenor.network.api.magento.dto;

import java.util.ArrayList;

public class ProductListData extends BaseMagentoResp
{
	private static final long serialVersionUID = -7431264087257010246L;

	private ProductListDataSuccess success;

	public ArrayList<ProductListItem> getItems()
	{
		if (success == null)
		{
			return null;
		}
		return success.message;
	}

	public static class ProductListDataSuccess
	{
		public String code;
		public ArrayList<ProductListItem> message;
	}
}
