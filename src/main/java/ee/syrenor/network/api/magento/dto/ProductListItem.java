package ee.syrenor.network.api.magento.dto;

import android.support.annotation.NonNull;

import b.b.c.x.c_2;

/**
 * A list entry whose id comes from "entity_id" instead of the inherited id.
 */
public class ProductListItem extends ProductDetails
{
	private static final long serialVersionUID = 8026177638952552836L;

	@c_2(value= "entity_id")
	private String entityId;

	public ProductListItem()
	{}

	/**
	 * Copies getProductId() from the base into entityId so that getId() works for converted items.
	 */
	public ProductListItem(@NonNull ProductDetailsBase productDetailsBase)
	{
		super(productDetailsBase);
		this.entityId = productDetailsBase.getProductId();
	}

	//**************************************************************************

	@Override
	public String getId()
	{
		return entityId;
	}
}
