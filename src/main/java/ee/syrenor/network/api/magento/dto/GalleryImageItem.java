/*
 * Describes one gallery image entry as read from JSON and serves it as picture data. Only the file
 * path and the numeric id have getters; label, position, disabled and their defaults appear only
 * in toString.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

public class GalleryImageItem implements PictureData 
{
	/**
	 * A missing value_id leaves the default 0.
	 */
	@SerializedName("value_id")
	private long valueId;
	
	@SerializedName("file")
	private String file;
	
	@SerializedName("label")
	private String label;
	
	@SerializedName("position")
	private String position;
	
	@SerializedName("disabled")
	private String disabled;
	
	/**
	 * Declared as Object, so Gson fills it with whatever JSON type arrives, such as a string or
	 * null.
	 */
	@SerializedName("label_default")
	private Object labelDefault;
	
	@SerializedName("position_default")
	private String positionDefault;
	
	@SerializedName("disabled_default")
	private String disabledDefault;
	
	
	//region > getFile
	public String getFile()
	{
		return file;
	}
	//endregion > getFile
	
	
	//region > getID
	public long getID()
	{
		return valueId;
	}
	//endregion > getID


	@Override
	public String getPictureUrl()
	{
		// Both picture getters return the same file value, so callers get no separate small image
		// for these items.
		return file;
	}


	@Override
	public String getSmallPictureUrl()
	{
		return file;
	}


	//region > setFile
	public void setFile(String file)
	{
		this.file = file;
	}
	//endregion > setFile
	
	
	//region > setValueId
	public void setValueId(long valueId)
	{
		this.valueId = valueId;
	}
	//endregion > setValueId


	//region > toString
	@Override
	public String toString()
	{
		return "GalleryImageItem{" +
				   "valueId='" + valueId + '\'' +
				   ", file='" + file + '\'' +
				   ", label='" + label + '\'' +
				   ", position='" + position + '\'' +
				   ", disabled='" + disabled + '\'' +
				   ", labelDefault=" + labelDefault +
				   ", positionDefault='" + positionDefault + '\'' +
				   ", disabledDefault='" + disabledDefault + '\'' +
				   '}';
	}
	//endregion > toString
}
