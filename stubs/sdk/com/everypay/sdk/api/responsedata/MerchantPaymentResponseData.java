// Stand-in for the EveryPay SDK (not the real SDK): the merchant's server accepted the card token.
package com.everypay.sdk.api.responsedata;

public class MerchantPaymentResponseData {
}
