// Stand-in for the EveryPay SDK (not the real SDK): the steps of a full payment flow, in order.
package com.everypay.sdk.steps;

public enum StepType {
    MERCHANT_PARAMS,
    EVERYPAY_TOKEN,
    MERCHANT_PAYMENT
}
