/*
 * Request body that carries a product id and an optional related-products limit, serialised under
 * Gson names.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

public class ProductIdInput extends BaseDto
{
	private static final long serialVersionUID = -3367583144941069850L;

	// Null when built from a product id only.
	@SerializedName(value = "related_products_limit")
	private final String relatedProductsLimit;

	@SerializedName(value = "product_id")
	private String productId;

	public ProductIdInput(String productId)
	{
		this.productId = productId;
		relatedProductsLimit = null;
	}

	/**
	 * The limit is passed as a string, so Gson writes it as a JSON string; the one-argument
	 * constructor leaves it null, and Gson omits null fields by default.
	 */
	public ProductIdInput(final String productId, final String relatedProductsLimit)
	{
		this.productId = productId;
		this.relatedProductsLimit = relatedProductsLimit;
	}

	@Override
	public String toString()
	{
		return "ProductIdInput{" +
				"relatedProductsLimit='" + relatedProductsLimit + '\'' +
				", productId='" + productId + '\'' +
				'}';
	}
}
