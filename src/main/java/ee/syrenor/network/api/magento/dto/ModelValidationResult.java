/*
 * Reports the check of one property: which property, a message and a status code meant to match
 * the three constants. Values are set in the three-argument constructor; there are no setters.
 */
package ee.syrenor.network.api.magento.dto;

import java.io.Serializable;

public class ModelValidationResult implements Serializable 
{

	//region > serialVersionUID
	private static final long serialVersionUID = 2758516037764503007L;
	//endregion
	
	
	//region > error constants
	public final static int VALIDATION_UNKNOWN = 0;
	public final static int VALIDATION_OK = 1;
	public final static int VALIDATION_ERROR = 2;
	//endregion
	
	
	//region > constructor
	public ModelValidationResult()
	{
		// Leaves every field unset, so getValidationStatus returns 0, which equals
		// VALIDATION_UNKNOWN, and both strings are null.
		super();
	}
	
	
	public ModelValidationResult(String propertyName, String errorMessage, int validationResult)
	{
		super();
		
		this.PropertyName = propertyName;
		this.Message = errorMessage;
		// The status int is stored unchecked, so a value outside 0 to 2 is kept as given.
		this.ValidationStatus = validationResult;
	}
	//endregion
	
	
	//region > error data fields
	private String PropertyName;
	private String Message;
	private int ValidationStatus;
	//endregion
	
	
	//region > getters
	public String getMessage()
	{
		return Message;
	}
	
	
	public String getPropertyName()
	{
		return PropertyName;
	}
	
	
	public int getValidationStatus()
	{
		return ValidationStatus;
	}
	//endregion > getters


	//region > toString
	@Override
	public String toString()
	{
		return "ModelValidationResult{" +
				 "PropertyName='" + PropertyName + '\'' +
				 ", Message='" + Message + '\'' +
				 ", ValidationStatus=" + ValidationStatus +
				 '}';
	}
	//endregion > toString
	
}
