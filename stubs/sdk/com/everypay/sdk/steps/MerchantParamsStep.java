// Stand-in for the EveryPay SDK (not the real SDK): the step that gets the gateway parameters from the
// merchant's server. The stand-in has no default; the app supplies its own step through EveryPay.init.
package com.everypay.sdk.steps;

import com.everypay.sdk.EveryPay;
import com.everypay.sdk.inter.MerchantParamsListener;

public abstract class MerchantParamsStep {

    /**
     * Called on the main thread with the API version given to init and the account id given to
     * startFullPaymentFlow. The step answers through the listener (also reachable as
     * everyPay.getMerchantParamsListener(tag)), from any thread.
     */
    public abstract void run(String tag, EveryPay everyPay, String apiVersion, String accountId,
                             MerchantParamsListener listener);
}
