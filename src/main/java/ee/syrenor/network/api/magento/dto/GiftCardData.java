package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Gift card response whose vouchers sit in success.message; every accessor tolerates a missing
 * success block.
 */
public class GiftCardData extends BaseMagentoResp
{
	
	//region > serialVersionUID
	private static final long serialVersionUID = 1926461514720272892L;
	//endregion
	
	
	//region > success
	private GiftCardDataSuccess success;
	//endregion


	//region > getVoucherByCode
	/***
	 * Finds and returns a <code>Voucher</code> that has a discount code
	 * that is equal to <code>discountCode</code> parameter value.
	 * Returns null if no such <code>Voucher</code> was found.
	 *
	 * @param discountCode Voucher discount code
	 * @return <code>Voucher</code> with discount code as <code>discountCode</code>.
	 *   <code>null</code> if nothing was found.
	 */
	public Voucher getVoucherByCode(String discountCode)
	{
		// A missing block and an empty list both give null, never an empty result.
		if (getVouchers() == null || getVouchers().size() == 0)
		{
			return null;
		}

		for (Voucher voucher : getVouchers())
		{
			// TextUtils.equals treats two nulls as equal, so a null code matches the first voucher
			// whose code is also null.
			if (TextUtils.equals(voucher.getDiscountCode(), discountCode))
			{
				return voucher;
			}
		}
		return null;
	}
	//endregion > getVoucherByCode


	//region > getVouchers
	/***
	 * Returns a list of vouchers in a response. Or <code>null</code>
	 * If there were no vouchers.
	 * @return List of vouchers if there were any in the response data or <code>null</code>
	 * if no vouchers were found.
	 */
	public ArrayList<Voucher> getVouchers()
	{
		if (success != null)
		{
			// Returns the parsed list itself, not a copy, and it may still be null.
			return success.message;
		}
		return null;
	}
	//endregion > getVouchers
	
	
	//region > toString
	@Override
	public String toString()
	{
		return "GiftCardData{" +
				 "success=" + success +
				 "} " + super.toString();
	}
	//endregion > toString
	
	
	//region > GiftCardDataSuccess
	public static class GiftCardDataSuccess
	{
		/**
		 * Filled only by deserialization; no code here assigns it.
		 */
		private ArrayList<Voucher> message;
		private String code;
	}
	//endregion GiftCardDataSuccess
}
