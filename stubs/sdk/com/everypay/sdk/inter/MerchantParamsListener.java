// Stand-in for the EveryPay SDK (not the real SDK): the answer of a MerchantParamsStep.
package com.everypay.sdk.inter;

import com.everypay.sdk.api.EveryPayError;
import com.everypay.sdk.api.responsedata.MerchantParamsResponseData;

public interface MerchantParamsListener {

    void onMerchantParamsSucceed(MerchantParamsResponseData responseData);

    void onMerchantParamsFailure(EveryPayError error);
}
