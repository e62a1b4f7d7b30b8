// Stand-in for the EveryPay SDK (not the real SDK): the step that hands the gateway's card token to the
// merchant's server. The stand-in has no default; the app supplies its own step through EveryPay.init.
package com.everypay.sdk.steps;

import com.everypay.sdk.EveryPay;
import com.everypay.sdk.api.responsedata.EveryPayTokenResponseData;
import com.everypay.sdk.inter.MerchantPaymentListener;

public abstract class MerchantPaymentStep {

    /**
     * Called on the main thread with the order reference from the merchant parameters and the
     * gateway's token. The step answers through the listener (also reachable as
     * everyPay.getMerchantPaymentListener(tag)), from any thread.
     */
    public abstract void run(String tag, EveryPay everyPay, String orderReference,
                             EveryPayTokenResponseData responseData, MerchantPaymentListener listener);
}
