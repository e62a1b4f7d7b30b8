// Stand-in for the EveryPay SDK (not the real SDK): the gateway's answer, a token standing for the card
// (its form is described in com.everypay.sdk.Gateway).
package com.everypay.sdk.api.responsedata;

public class EveryPayTokenResponseData {

    private final String token;

    public EveryPayTokenResponseData(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
