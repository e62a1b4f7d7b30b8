package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseRespDto;
import ee.syrenor.base.dto.loyalty.LoyaltyStatus;

import java.util.ArrayList;

/**
 * Voucher screen result: all discounts, the loyalty status, and the voucher an action targeted.
 */
public class MyVouchersResp extends BaseRespDto 
{

	//region > serialVersionUID
	private static final long serialVersionUID = -8894191997206676942L;
	//endregion


	//region > fields
	private final ArrayList<Voucher> discounts;
	private final LoyaltyStatus loyaltyStatus;
	/**
	 * The only field that is not final.
	 */
	private Voucher targetVoucher;
	//endregion


	//region > constructor
	public MyVouchersResp(ArrayList<Voucher> discounts, LoyaltyStatus loyaltyStatus, Voucher targetVoucher, String errorMsg)
	{
		// The error text is handled by the base response; the data fields may still be filled.
		super(errorMsg);
		this.discounts = discounts;
		this.loyaltyStatus = loyaltyStatus;
		this.targetVoucher = targetVoucher;
	}
	//endregion > constuctor


	//region > getDiscounts
	public ArrayList<Voucher> getDiscounts()
	{
		// Returns the list reference passed in, which may be null.
		return discounts;
	}
	//endregion > getDiscounts


	//region > getLoyaltyStatus
	public LoyaltyStatus getLoyaltyStatus()
	{
		return loyaltyStatus;
	}
	//endregion > getLoyaltyStatus


	//region > getTargetVoucher
	/**
	 * @return the target <code>Voucher</code> of this response or
	 * <code>null</code> if there was none.
	 */
	public Voucher getTargetVoucher()
	{
		return targetVoucher;
	}
	//endregion > getTargetVoucher


	//region > toString
	@Override
	public String toString()
	{
		return "MyVouchersResp{" +
				 "discounts=" + discounts +
				 ", loyaltyStatus=" + loyaltyStatus +
				 ", targetVoucher=" + targetVoucher +
				 "} " + super.toString();
	}
	//endregion > toString
}
