// Stand-in for the EveryPay SDK (not the real SDK): how a payment flow reports to the app, on the main thread.
package com.everypay.sdk;

import com.everypay.sdk.api.EveryPayError;
import com.everypay.sdk.api.responsedata.MerchantPaymentResponseData;
import com.everypay.sdk.steps.StepType;

public interface EveryPayListener {

    void stepStarted(StepType step);

    void stepSuccess(StepType step);

    void stepFailure(StepType step, EveryPayError error);

    void fullSuccess(MerchantPaymentResponseData responseData);
}
