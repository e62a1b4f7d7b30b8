// Stand-in for the EveryPay SDK (not the real SDK): a card field that fails validation; the message is
// one of the SDK's ep_cc_error_* strings.
package com.everypay.sdk.model;

public class CardError extends Exception {

    public CardError(String message) {
        super(message);
    }
}
