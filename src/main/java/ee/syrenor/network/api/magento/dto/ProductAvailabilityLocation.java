/*
 * Availability of a product at one named location, with a numeric status read from
 * availability_status.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

public class ProductAvailabilityLocation extends ProductAvailabilityBase
{
	private static final long serialVersionUID = -5384447417250319341L;

	// fixme entity, json names should not be so Magento live API specific
	public static final int AVAILABILITY_STATUS_AVAILABLE = 1;
	/**
	 * Status codes are 0 unavailable, 1 available and 2 orderable; any other value counts as
	 * neither available nor orderable in isAvailableOrOrderable.
	 */
	public static final int AVAILABILITY_STATUS_ORDERABLE = 2, AVAILABILITY_STATUS_UNAVAILABLE = 0;

	private String name;
	private String availability;
	/**
	 * A missing availability_status key leaves this int at 0, which reads as unavailable.
	 */
	@SerializedName(value = "availability_status")
	private int availabilityStatus;

	public String getAvailability()
	{
		return availability;
	}

	public int getAvailabilityStatus()
	{
		return availabilityStatus;
	}

	public String getName()
	{
		return name;
	}

	public boolean isAvailableOrOrderable()
	{
		return availabilityStatus == AVAILABILITY_STATUS_AVAILABLE || availabilityStatus == AVAILABILITY_STATUS_ORDERABLE;
	}

	@Override
	public String toString()
	{
		return "ProductAvailabilityLocation{" +
				"name='" + name + '\'' +
				", availability='" + availability + '\'' +
				", availabilityStatus=" + availabilityStatus +
				'}';
	}
}
