package ee.syrenor.network.api.magento.dto;

import b.b.c.x.c_2;

/**
 * Request body holding how many news items to fetch; it is sent as the string under limit.
 */
public class NewsInput
{

	//region > limit
	@c_2("limit")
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
