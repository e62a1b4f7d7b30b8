package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import ee.syrenor.base.dto.loyalty.BaseDto;

/**
 * One payment method offered for checkout, with a code, a title and an online flag.
 */
public class PaymentOption extends BaseDto
{

	//region > serialVersionUID
	private static final long serialVersionUID = 7737312585519751234L;
	//endregion


	//region > fields
	private String code;
	private String title;
	/**
	 * The online flag arrives as text, and only the exact string "true" counts.
	 */
	private String can_pay_online;
	//endregion


	//region > CODE constants
    /**
     * Free = no payment needed.
     */
    public static final String CODE_FREE = "free";


    /**
     * Payment is to be conducted through solutions of Every Pay.
     */
	public static final String CODE_EVERYPAY = "multon_everypay";
	//endregion


	//region > canPayOnline
	public boolean canPayOnline()
	{
		// Null, "TRUE" or "1" all give false, since the match is exact and case-sensitive.
		boolean result = TextUtils.equals(can_pay_online, "true");

		return result;
	}
	//endregion > canPayOnline


	//region > getCode
	public String getCode()
	{
		return code;
	}
	//endregion > getCode


	//region > getTitle
	public String getTitle()
	{
		return title;
	}
	//endregion > getTitle
	
	
	//region > isEveryPayPayment
	public boolean isEveryPayPayment()
	{
		boolean result = TextUtils.equals(code, CODE_EVERYPAY);

		return result;
	}
	//endregion


	//region > isForMobile
	public boolean isForMobile()
	{
		// Shown on mobile only when it can be paid online or needs no payment at all.
		boolean result = canPayOnline() || isFreePayment();

		return result;
	}
	//endregion


    //region > isFreePayment
    /**
     * Checks if this payment option is of type "free".
     * Free is defined as a payment option that does not require nor handle payment.
     * @return True if this payment option is "free", otherwise false
     */
    public boolean isFreePayment()
    {
        // An exact match on the code free is required.
        boolean result = TextUtils.equals(code, CODE_FREE);

        return result;
    }
    //endregion > isFreePayment


    //region > toString
    @Override
	public String toString()
    {
        return "PaymentOption{" +
					 "code='" + code + "'" +
					 ", title='" + title + "'" +
					 "}";
    }
    //endregion > toString
}
