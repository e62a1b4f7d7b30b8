/*
 * Read-only record of one video tied to a location: an id, a title and a YouTube id, filled from
 * JSON.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.loyalty.BaseDto;

public class LocationVideo extends BaseDto  
{

	//region > serialVersionUID
	private static final long serialVersionUID = 8796381947147363857L;
	//endregion
	
	
	//region > fields
	private String id;
	private String title;
	/**
	 * With no SerializedName, Gson matches the JSON key youtube_id to this field name.
	 */
	private String youtube_id;
	//endregion


	public String getId()
	{
		return id;
	}


	public String getTitle()
	{
		return title;
	}


	public String getYoutube_id()
	{
		return youtube_id;
	}
	
	
    @Override
	public String toString()
    {
        return "LocationVideo{" +
			 "id='" + id + "'" +
			 ", title='" + title + "'" +
			 ", youtube_id='" + youtube_id + "'" +
			 "}";
    }
	
}
