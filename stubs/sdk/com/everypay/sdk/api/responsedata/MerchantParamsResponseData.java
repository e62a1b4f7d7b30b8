// Stand-in for the EveryPay SDK (not the real SDK): the gateway parameters the merchant's server issued
// for one card operation.
package com.everypay.sdk.api.responsedata;

public class MerchantParamsResponseData {

    public String accountId;
    public String apiUsername;
    public String apiVersion;
    public String hmac;
    public String nonce;
    public String orderReference;
    public int timestamp;
    public String userIp;

    public MerchantParamsResponseData(String accountId) {
        this.accountId = accountId;
    }
}
