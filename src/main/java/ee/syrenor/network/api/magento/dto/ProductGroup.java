/*
 * A named group of product list items tied to a category id and URL, as delivered under the JSON
 * products key.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;
import ee.syrenor.network.api.base.util.BaseUtil;

import java.util.ArrayList;

public class ProductGroup extends BaseDto
{
	private static final long serialVersionUID = -1878031093888137551L;

	@SerializedName(value= "name")
	public String groupName;
	
	@SerializedName(value= "category_id")
	public String categoryId;
	
	@SerializedName(value= "url")
	public String categoryUrl;
	
	/**
	 * Starts empty, but Gson overwrites it with null when the JSON has products: null, which is
	 * why size guards against null.
	 */
	@SerializedName(value= "products")
	public ArrayList<ProductListItem> products= new ArrayList<>();

	//**************************************************************************
	
	public String getCategoryId()
	{
		return categoryId;
	}

	public String getCategoryUrl()
	{
		return categoryUrl;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public ArrayList<ProductListItem> getProducts()
	{
		return products;
	}

	/**
	 * Counts the products and returns 0 instead of throwing when the list is null.
	 */
	public int size()
	{
		return products == null ? 0 : products.size();
	}

	@Override
	public String toString()
	{
		return "ProductGroup{" +
				"groupName='" + groupName + '\'' +
				", categoryId='" + categoryId + '\'' +
				", products=[" + BaseUtil.logArrayListSize(products) + "]" +
				'}';
	}
}
