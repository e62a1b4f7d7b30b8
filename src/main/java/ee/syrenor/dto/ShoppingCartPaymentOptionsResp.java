/*
 * Holds the payment options returned for a cart plus a Bundle of extras and a tag. Code lookups go
 * through getPaymentOption, which the contains checks build on, and getMobilePaymentOptions runs
 * the stored list through filterMobilePaymentOptions.
 */
package ee.syrenor.dto;

import android.os.Bundle;
import android.text.TextUtils;

import ee.syrenor.base.dto.BaseRespDto;
import ee.syrenor.network.api.magento.dto.PaymentOption;

import java.util.ArrayList;

public class ShoppingCartPaymentOptionsResp extends BaseRespDto
{
    private static final long serialVersionUID = -2054890587267908883L;
    private final ArrayList<PaymentOption> paymentOptions;
    private final Bundle extras;

    public ShoppingCartPaymentOptionsResp(ArrayList<PaymentOption> paymentOptions, Bundle extras, String tag)
    {
        super(tag);
        this.paymentOptions = paymentOptions;
        this.extras = extras;
    }

    public boolean containsEveryPayPaymentOption()
    {
        return containsPaymentOption("multon_everypay");
    }

    public boolean containsFreePaymentOption()
    {
        return containsPaymentOption("free");
    }

    public boolean containsPaymentOption(String code)
    {
        return getPaymentOption(code) != null;
    }

    /**
     * Null for null or empty input; otherwise a new list keeping only mobile options and dropping
     * everypay ones unless everypayAllowed, since && binds before ||. Example: [card mobile, ep
     * mobile everypay, desk not mobile] gives [card] with false and [card, ep] with true; if all
     * are dropped the result is empty, not null.
     */
    public ArrayList<PaymentOption> filterMobilePaymentOptions(ArrayList<PaymentOption> paymentOptions, boolean everypayAllowed)
    {
        if (paymentOptions == null || paymentOptions.size() == 0) return null;
        ArrayList<PaymentOption> filtered = new ArrayList<>();
        for (PaymentOption paymentOption : paymentOptions)
        {
            if (!paymentOption.isForMobile() || paymentOption.isEveryPayPayment() && !everypayAllowed) continue;
            filtered.add(paymentOption);
        }
        return filtered;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    public ArrayList<PaymentOption> getMobilePaymentOptions(boolean everypayAllowed)
    {
        return filterMobilePaymentOptions(paymentOptions, everypayAllowed);
    }

    /**
     * First option whose code equals the argument via TextUtils.equals, so a null code matches an
     * option with a null code; null when there is no list or no match.
     */
    public PaymentOption getPaymentOption(String code)
    {
        if (paymentOptions == null) return null;
        for (PaymentOption paymentOption : paymentOptions)
        {
            if (TextUtils.equals(paymentOption.getCode(), code)) return paymentOption;
        }
        return null;
    }

    @Override
    public String toString()
    {
        return "ShoppingCartPaymentOptionsResp{" +
                "paymentOptions=" + paymentOptions +
                ", extras=" + extras +
                "} " + super.toString();
    }
}
