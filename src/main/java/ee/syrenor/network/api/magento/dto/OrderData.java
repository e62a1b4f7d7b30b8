package ee.syrenor.network.api.magento.dto;

/**
 * Order response; the order sits in success.message.
 */
public class OrderData extends BaseMagentoResp
{

	//region > serialVersionUID
	private static final long serialVersionUID = 4326293577274830966L;
	//endregion

	
	//region > fields
	private OrderDataSuccess success;
	//endregion
	
	
	//region > getOrder
	/***
	 * Returns order data. status, state , etc.
	 * @return Order
	 */
	public Order getOrder()
	{
		// Stays null when the success block is missing.
		Order result = null;

		if (success != null)
		{
			result = success.message;
		}

		return result;
	}
	//endregion


	//region > OrderDataSuccess
	public static class OrderDataSuccess
	{

		//region > fields
		public Order message;
        public String code;
		//endregion


		//region > getOrder
		public Order getOrder()
		{
			return message;
		}
		//endregion


        //region > getCode
        public String getCode()
        {
            return code;
        }
        //endregion > getCode
	}
	//endregion > OrderDataSuccess
}
