package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import ee.syrenor.network.api.base.util.BaseUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Locations response: success.message holds named groups, and cinemas and stores are picked out of
 * it by name.
 */
public class Locations extends BaseMagentoResp 
{
	
	//region > serialVersionUID
	private static final long serialVersionUID = 6925578187124448924L;
	//endregion
	
	
	//region > success
	/**
	 * Success field of the response that must have a list of all the <code>BusinessLocation</code>s
	 * for it to show up in <code>getCinemas()</code> and <code>getStores()</code> methods.
	 */
	private LocationSuccess success;
	//endregion
	
	
	//region > getCinemas
	/**
	 * Returns an <code>ArrayList</code> of all the cinema <code>BusinessLocation</code>s.
	 * If any found. Otherwise this return <code>null</code>.
	 * @return all the cinemas that was found in the response or <code>null</code> if no cinemas
	 * could be found.
	 */
	public ArrayList<BusinessLocation> getCinemas()
	{
		// No success block means no data at all, so both lists come back null.
		if (success != null)
		{
			// The group is matched by name, so the order of groups in the response does not
			// matter.
			return success.getLocationsFor(LocationData.LOCATION_NAME_CINEMAS);
		}
		return null;
	}
	//endregion > getCinemas
	
	
	//region > getStores
	/**
	 * Returns an <code>ArrayList</code> of all the store <code>BusinessLocation</code>s.
	 * If any found. Otherwise this return <code>null</code>.
	 * @return all the stores that was found in the response or <code>null</code> if no stores
	 * could be found.
	 */
	public ArrayList<BusinessLocation> getStores()
	{
		if (success != null)
		{
			return success.getLocationsFor(LocationData.LOCATION_NAME_STORES);
		}
		return null;
	}
	//endregion > getStores
	
	
	//region > toString
	@Override
	public String toString()
	{
		// Logs only list sizes; each call walks the groups again through getCinemas and getStores.
		return "Cinemas: " + BaseUtil.logArrayListSize(getCinemas()) +
					   ", stores: " + BaseUtil.logArrayListSize(getStores());
	}
	//endregion > toString
	
	
	//region > LocationData
	/**
	 * Data of each specific type of location that can have multiple
	 * location items. Can be cinemas or stores.
	 */
	public static class LocationData implements Serializable
	{
		//region > serialVersionUID
		private static final long serialVersionUID = -7474472939958651477L;
		//endregion
	
		
		//region > fields
		private String name;
		/**
		 * Items of this group; the server may send it as null even when the name matches.
		 */
		private ArrayList<BusinessLocation> location;
		/**
		 * Group names matched without regard to case against the name field; changing them breaks
		 * the lookups.
		 */
		public static final String LOCATION_NAME_CINEMAS = "cinemas";
		public static final String LOCATION_NAME_STORES = "stores";
		//endregion
	}
	//endregion > LocationData
	
	
	//region > LocationSuccess
	/**
	 * All the data that the server returned as success.
	 */
	public static class LocationSuccess implements Serializable
	{
		//region > serialVersionUID
		private static final long serialVersionUID = 6714130775324766518L;
		//endregion
		
		
		//region > fields
		private String code;
		/**
		 * Named location groups; when two share a name, only the first one is used.
		 */
		private ArrayList<LocationData> message;
		//endregion
		
		
		//region > getLocationsFor
		/**
		 * Fetches and returns a list of <code>BusinessLocation</code>s that is assigned to <code>name</code>.
		 * <code>null</code> if no location were found.
		 * @param locationName name of a location to get. See {@link Locations.LocationData}
		 * @return locations with this name if any found in response. <code>null</code> otherwise.
		 */
		public ArrayList<BusinessLocation> getLocationsFor(String locationName)
		{
			// An empty name, a missing list or an empty list all return null before any search.
			if (!TextUtils.isEmpty(locationName) && message != null && message.size() != 0)
			{
				for (LocationData locationData : message)
				{
					// The comparison ignores case, so a group named "Cinemas" still matches.
					if (BaseUtil.equalsIgnoreCase(locationData.name, locationName))
					{
						return locationData.location;
					}
				}
			}
			// Null, not an empty list, when no group matches; callers must check for null.
			return null;
		}
		//endregion > getLocationsFor
	}
	//endregion > LocationSuccess
}
