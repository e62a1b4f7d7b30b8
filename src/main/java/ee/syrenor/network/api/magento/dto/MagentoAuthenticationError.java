package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.BaseObject;

/**
 * Authentication error body returned by the server: an error key and a readable description.
 */
public class MagentoAuthenticationError extends BaseObject
{
	
	//region > serialVersionUID
	private static final long serialVersionUID = -8511121105446409202L;
	//endregion
	
	
	//region > fields
    @SerializedName("authentication_error")
	protected String authenticationError;
	
	/**
	 * Description text from the server; it may be null when only the error key is sent.
	 */
	@SerializedName("error_description")
	protected String authenticationErrorDescription;
	//endregion > fields


	//region > getAuthenticationError
	public String getAuthenticationError()
	{
		return authenticationError;
	}
	//endregion > getAuthenticationError


	//region > getAuthenticationErrorDescription
	public String getAuthenticationErrorDescription()
	{
		return authenticationErrorDescription;
	}
	//endregion > getAuthenticationErrorDescription


	//region > toString
	/**
	 * @return string representation of this object
	 */
	@Override
	public String toString()
	{
		return "MagentoAuthenticationError{" +
				"authenticationError='" + 		authenticationError + 		'\'' +
				", errorDescription='" +		authenticationErrorDescription + '\'' +
				'}';
	}
	//endregion

	
}
