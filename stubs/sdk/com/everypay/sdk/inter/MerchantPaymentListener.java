// Stand-in for the EveryPay SDK (not the real SDK): the answer of a MerchantPaymentStep.
package com.everypay.sdk.inter;

import com.everypay.sdk.api.EveryPayError;
import com.everypay.sdk.api.responsedata.MerchantPaymentResponseData;

public interface MerchantPaymentListener {

    void onMerchantPaymentSucceed(MerchantPaymentResponseData responseData);

    void onMerchantPaymentFailure(EveryPayError error);
}
