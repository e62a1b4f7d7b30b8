/*
 * Unwraps a product-detail response: getDetails returns success.message, or null when the success
 * block is absent.
 */
package ee.syrenor.network.api.magento.dto;

public class ProductDetailsData extends BaseMagentoResp
{
	private static final long serialVersionUID = -7431264087257010246L;

	private ProductDetailsDataSuccess success;

	public ProductDetails getDetails()
	{
		if (success == null)
		{
			return null;
		}
		return success.message;
	}

	public static class ProductDetailsDataSuccess
	{
		public String code;
		public ProductDetails message;
	}
}
