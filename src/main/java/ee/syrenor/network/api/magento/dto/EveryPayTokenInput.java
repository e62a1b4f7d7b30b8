/*
 * Request body that saves a card token: it keeps only the token string from the payment SDK's
 * token response plus a default flag, sent as encrypted_token and is_default.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import com.everypay.sdk.api.responsedata.EveryPayTokenResponseData;

import ee.syrenor.base.dto.loyalty.BaseDto;

public class EveryPayTokenInput extends BaseDto
{

	//region > serialVersionUID
	private static final long serialVersionUID = 8974925086379473366L;
	//endregion
	
	
	//region > fields
    @SerializedName("encrypted_token")
    private String ccTokenEncrypted;
 
    /**
     * The flag is sent as a string, not a boolean, exactly as the caller passes it.
     */
    @SerializedName("is_default")
    private String isDefault;
	//endregion
	
	
	//region > constructor
    public EveryPayTokenInput(String publicKey, EveryPayTokenResponseData tokenDataEncrypted, String isDefault)
    {
        // The token is read during construction, so a null response object throws a
        // NullPointerException here; the publicKey argument is not stored.
        this.ccTokenEncrypted = tokenDataEncrypted.getToken();
        this.isDefault = isDefault;
    }
	//endregion > constructor
	
	
	//region > toString
    @Override
	public String toString()
    {
        return "EveryPayTokenInput{" +
			 "ccTokenEncrypted='" + ccTokenEncrypted + "'" +
			 ", isDefault='" + isDefault + "'" +
			 "} " + super.toString();
    }
    //endregion
}
