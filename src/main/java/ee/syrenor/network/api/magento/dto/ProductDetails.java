/*
 * Full product detail DTO that adds shipping info and related products to the shared base and
 * implements the Product interface.
 */
package ee.syrenor.network.api.magento.dto;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductDetails extends ProductDetailsBase implements Product
{
	private static final long serialVersionUID = -2615318272500012334L;

	@SerializedName(value= "tarne")
	private String shippingInfo;

	private ArrayList<ProductDetails> related;

	public ProductDetails()
	{}

	/**
	 * Delegates to the base copy constructor only, so shippingInfo and related stay null on the
	 * new object.
	 */
	public ProductDetails(@NonNull ProductDetailsBase productDetailsBase)
	{
		super(productDetailsBase);
	}

	//**************************************************************************

	public ArrayList<GalleryImageItem> getGallery()
	{
		// Throws NullPointerException if getMediaGallery() returns null.
		return getMediaGallery().getImages();
	}

	@Override
	public String getShippingInfo()
	{
		return shippingInfo;
	}

	/**
	 * Related products come from the related JSON key.
	 */
	public ArrayList<ProductDetails> getSuggestions()
	{
		return related;
	}

	@NonNull
	@Override
	public String toString()
	{
		return "ProductDetails{\n" +
				super.toString() +
				"}";
	}
}
