package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Request body holding how many news items to fetch; it is sent as the string under limit.
 */
public class NewsInput
{

	//region > limit
	@SerializedName("limit")
	private String limit;
	//endregion


	//region > constructor
	public NewsInput(String limit)
	{
		// Stored as given, with no parsing or range check.
		this.limit = limit;
	}
	//endregion > constructor
}
