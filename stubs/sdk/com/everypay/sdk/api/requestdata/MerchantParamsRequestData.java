// Stand-in for the EveryPay SDK (not the real SDK): the merchant's credentials sent when asking the
// merchant's server for gateway parameters (serialised by Gson as merchantKey and merchantSecret).
package com.everypay.sdk.api.requestdata;

public class MerchantParamsRequestData {

    private final String merchantKey;
    private final String merchantSecret;

    public MerchantParamsRequestData(String merchantKey, String merchantSecret) {
        this.merchantKey = merchantKey;
        this.merchantSecret = merchantSecret;
    }
}
