/*
 * Holds stock availability for one area as a list of locations, serialisable through the BaseDto
 * parent chain.
 */
package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import java.util.ArrayList;

public class ProductAvailability extends ProductAvailabilityBase
{
	private static final long serialVersionUID = 2073442164870090454L;

	private String area;
	private ArrayList<ProductAvailabilityLocation> locations;

	public String getArea()
	{
		return area;
	}

	public ArrayList<ProductAvailabilityLocation> getLocations()
	{
		return locations;
	}

	/**
	 * True only for a single nameless location that still has availability text, for example one
	 * entry with name "" and availability "In stock"; a null list or one with several entries
	 * gives false.
	 */
	public boolean isSpecialOneLocationArea()
	{
		return locations != null && locations.size() == 1 && TextUtils.isEmpty(locations.get(0).getName())
				&& !TextUtils.isEmpty(locations.get(0).getAvailability());
	}

	public void setLocations(final ArrayList<ProductAvailabilityLocation> locations)
	{
		this.locations = locations;
	}

	@Override
	public String toString()
	{
		return "ProductAvailability{" +
				"area='" + area + '\'' +
				", locations=" + locations +
				'}';
	}
}
