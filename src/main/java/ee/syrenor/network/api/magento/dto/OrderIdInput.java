package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

/**
 * Request body identifying one order by id under the key order_id.
 */
public class OrderIdInput extends BaseDto
{
	
	//region > serialVersionUID
	private static final long serialVersionUID = -4812363228984720824L;
	//endregion
	
	
	//region > fields
	@SerializedName("order_id")
	private String orderId;
	//endregion
	
	
	//region > constructor
	public OrderIdInput(String orderId)
	{
		// Stored without any null or format check.
		this.orderId = orderId;
	}
	//endregion > constructor
	
	
	//region > toString
    @Override
    public String toString()
    {
        return "OrderIdInput{" +
                "orderId='" + orderId + "'" +
                "}";
    }
    //endregion
}
