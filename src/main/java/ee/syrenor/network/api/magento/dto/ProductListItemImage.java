/*
 * Holds a product's image URLs in three sizes and exposes the full and small ones as PictureData;
 * the thumbnail is reachable only through getThumbnail.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductListItemImage implements PictureData, Serializable
{
	private static final long serialVersionUID = 2240828951339331013L;

	@SerializedName(value="image")
	private String image;
	@SerializedName(value="thumbnail")
	private String thumbnail;
	@SerializedName(value="small_image")
	private String smallImage;

	/**
	 * A nested _data object of the same type, reachable only through the protected getData, so
	 * only subclasses and this package can see it.
	 */
	@SerializedName(value = "_data")
	private ProductListItemImage data;

	public ProductListItemImage()
	{}
	
	/**
	 * Uses one absolute URL for all three sizes, so getPictureUrl and getSmallPictureUrl return
	 * the same string.
	 */
	public ProductListItemImage(String imageAbsoluteUrl)
	{
		this.image= imageAbsoluteUrl;
		this.thumbnail= imageAbsoluteUrl;
		this.smallImage= imageAbsoluteUrl;
	}

	//**************************************************************************

	protected ProductListItemImage getData()
	{
		return data;
	}

	public String getImage()
	{
		return image;
	}

	@Override
	public String getPictureUrl()
	{
		return image;
	}

	public String getSmallImage()
	{
		return smallImage;
	}

	@Override
	public String getSmallPictureUrl()
	{
		return smallImage;
	}

	public String getThumbnail()
	{
		return thumbnail;
	}

	@Override
	public String toString()
	{
		return "ProductListItemImage{" +
				"data='" + data + '\'' +
				"smallImage='" + smallImage + '\'' +
				", image='" + image + '\'' +
				", thumbnail='" + thumbnail + '\'' +
				'}';
	}
}
