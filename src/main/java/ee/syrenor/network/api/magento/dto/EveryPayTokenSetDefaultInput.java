/*
 * Request body that marks one saved card token as the default; it carries only the id, under the
 * JSON key token_id.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.loyalty.BaseDto;

public class EveryPayTokenSetDefaultInput extends BaseDto
{

	//region > serialVersionUID
	private static final long serialVersionUID = -854542823601090364L;
	//endregion
	
	
	//region > fields
    @SerializedName("token_id")
    private String tokenId;
	//endregion
	
	
	//region > constructor
    public EveryPayTokenSetDefaultInput(String tokenId)
    {
    	this.tokenId = tokenId; 
    }
	//endregion > constructor
	
	
	//region > toString
    @Override
	public String toString()
    {
        // The base class's text is appended after the closing brace.
        return "EveryPayTokenSetDefaultInput{" +
			 "tokenId='" + tokenId + "'" +
			 "} " + super.toString();
    }
    //endregion
}
