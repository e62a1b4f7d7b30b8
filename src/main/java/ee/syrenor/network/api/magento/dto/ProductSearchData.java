package ee.syrenor.network.api.magento.dto;

import java.util.ArrayList;

/**
 * Search results parsed as ProductDetails items. Returns null when "success" is absent.
 */
public class ProductSearchData extends BaseMagentoResp
{
	private static final long serialVersionUID = -7431264087257010246L;

	private ProductListDataSuccess success;

	public ArrayList<ProductDetails> getItems()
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
		public ArrayList<ProductDetails> message;
	}
}
