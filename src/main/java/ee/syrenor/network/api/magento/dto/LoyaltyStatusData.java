package ee.syrenor.network.api.magento.dto;

import android.support.annotation.NonNull;

import ee.syrenor.base.dto.loyalty.LoyaltyStatus;

/**
 * Loyalty status response; the status object sits in success.message.
 */
public class LoyaltyStatusData extends BaseMagentoResp
{
	
	//region > serialVersionUID
	private static final long serialVersionUID = -1855423758101238857L;
	//endregion


	//region > success
	private LoyaltyStatusDataSuccess success;
	//endregion


	//region > getLoyaltyStatus
	public LoyaltyStatus getLoyaltyStatus()
	{
		// A response without a success block yields no status rather than an exception.
		if (success == null)
		{
			return null;
		}
		return success.message;
	}
	//endregion > getLoyaltyStatus


	//region > setSuccess
	public void setSuccess(LoyaltyStatusDataSuccess success)
	{
		// Lets a response be built by hand instead of being deserialized.
		this.success = success;
	}
	//endregion > setSuccess


	//region > LoyaltyStatusDataSuccess
	/**
	 * Server response data. In response <code>message</code> there can be a
	 * loyalty status.
	 */
	public static class LoyaltyStatusDataSuccess
	{
		
		/**
		 * Deserialized loyalty status; it may be null even when success is present.
		 */
		public LoyaltyStatus message;
		
		public String code;


		//region > toString
		@Override
		@NonNull
		public String toString()
		{
			// The label mainProducts stands for the message field.
			return "LoyaltyStatusDataSuccess{" +
					 "code='" + code + '\'' +
					 ", mainProducts=" + message +
					 '}';
		}
		//endregion > toString
	}
	//endregion > LoyaltyStatusDataSuccess
}
