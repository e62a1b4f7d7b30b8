/*
 * Request body naming one saved card token to remove; Gson writes the id under the JSON key
 * token_id.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

public class EveryPayTokenDeleteInput extends BaseDto
{

	//region > serialVersionUID
	private static final long serialVersionUID = 687853812484323700L;
	//endregion
	
	
	//region > fields
    @SerializedName("token_id")
    private String tokenId;
	//endregion
	
	
	//region > constructor
    public EveryPayTokenDeleteInput(String toBeDeletedTokenId)
    {
    	// The id is stored as given; a null id stays null, and Gson by default leaves null fields
    	// out of the JSON.
    	tokenId = toBeDeletedTokenId;
    }
	//endregion > constructor
	
	
	//region > toString
    @Override
	public String toString()
    {
        return "EveryPayTokenDeleteInput{" +
			 "tokenId='" + tokenId + "'" +
			 "} " + super.toString();
    }
    //endregion
}
