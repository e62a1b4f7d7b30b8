/*
 * A list-row product whose getId returns its own entity_id field instead of the id from the
 * details base.
 */
package ee.syrenor.network.api.magento.dto;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class ProductListItem extends ProductDetails
{
	private static final long serialVersionUID = 8026177638952552836L;

	@SerializedName(value= "entity_id")
	private String entityId;

	public ProductListItem()
	{}

	public ProductListItem(@NonNull ProductDetailsBase productDetailsBase)
	{
		super(productDetailsBase);
		// Copies the base product id into entityId, so getId works for objects built from details
		// rather than parsed from JSON.
		this.entityId = productDetailsBase.getProductId();
	}

	//**************************************************************************

	@Override
	public String getId()
	{
		return entityId;
	}
}
