// Stand-in for the EveryPay SDK (not the real SDK): one instance per process that runs the full
// payment flow. startFullPaymentFlow runs, one after the other on the main thread:
//   MERCHANT_PARAMS  - the app's MerchantParamsStep (it asks the app's server);
//   EVERYPAY_TOKEN   - the gateway stand-in (see Gateway: declines unless a test switched it to paid);
//   MERCHANT_PAYMENT - the app's MerchantPaymentStep with the gateway's token (it tells the app's server);
// and reports stepStarted / stepSuccess / stepFailure / fullSuccess to the EveryPayListener set for
// the flow's tag at that moment (none set: the report is dropped). A failed step ends the flow.
// The merchant steps answer through the listener they are given, which stays registered under the
// tag: everyPay.getMerchantParamsListener(tag) / getMerchantPaymentListener(tag).
package com.everypay.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.everypay.sdk.api.EveryPayError;
import com.everypay.sdk.api.responsedata.EveryPayTokenResponseData;
import com.everypay.sdk.api.responsedata.MerchantParamsResponseData;
import com.everypay.sdk.api.responsedata.MerchantPaymentResponseData;
import com.everypay.sdk.inter.MerchantParamsListener;
import com.everypay.sdk.inter.MerchantPaymentListener;
import com.everypay.sdk.model.Card;
import com.everypay.sdk.steps.MerchantParamsStep;
import com.everypay.sdk.steps.MerchantPaymentStep;
import com.everypay.sdk.steps.StepType;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one process-wide instance, bound to the application context of the first caller, plus
 * three tag-keyed listener maps guarded by the instance lock, so a later flow under the same tag
 * replaces the earlier flow's listeners. Of what init stores, only apiVersion and the two merchant
 * steps are read again; gatewayUrl, merchantUrl and gatewayHost are kept but never used, since
 * this stub sends no request. Every flow step is posted to the main looper, so nothing runs until
 * that looper is idled, as ShopTestSupport.waitUntil does.
 */
public class EveryPay {

    private static EveryPay instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, EveryPayListener> listeners = new HashMap<>();
    private final Map<String, MerchantParamsListener> paramsListeners = new HashMap<>();
    private final Map<String, MerchantPaymentListener> paymentListeners = new HashMap<>();
    private String gatewayUrl;
    private String merchantUrl;
    private String apiVersion;
    private String gatewayHost;
    private MerchantParamsStep merchantParamsStep;
    private MerchantPaymentStep merchantPaymentStep;

    private EveryPay(Context context) {
        this.context = context;
    }

    public static synchronized EveryPay getInstance(Context context) {
        if (instance == null) {
            instance = new EveryPay(context.getApplicationContext());
        }
        return instance;
    }

    public void init(String gatewayUrl, String merchantUrl, String apiVersion, String gatewayHost,
                     MerchantParamsStep merchantParamsStep, MerchantPaymentStep merchantPaymentStep) {
        this.gatewayUrl = gatewayUrl;
        this.merchantUrl = merchantUrl;
        this.apiVersion = apiVersion;
        this.gatewayHost = gatewayHost;
        this.merchantParamsStep = merchantParamsStep;
        this.merchantPaymentStep = merchantPaymentStep;
    }

    /** Sets (or with null, removes) the listener that hears the flow running under tag. */
    public synchronized void setListener(String tag, EveryPayListener listener) {
        put(listeners, tag, listener);
    }

    public synchronized void setListener(String tag, MerchantParamsListener listener) {
        put(paramsListeners, tag, listener);
    }

    public synchronized void setListener(String tag, MerchantPaymentListener listener) {
        put(paymentListeners, tag, listener);
    }

    public synchronized MerchantParamsListener getMerchantParamsListener(String tag) {
        return paramsListeners.get(tag);
    }

    public synchronized MerchantPaymentListener getMerchantPaymentListener(String tag) {
        return paymentListeners.get(tag);
    }

    public void startFullPaymentFlow(String tag, Card card, EveryPayListener listener, String accountId) {
        setListener(tag, listener);
        new Flow(tag, card, accountId).start();
    }

    private static <T> void put(Map<String, T> map, String tag, T listener) {
        if (listener == null) {
            map.remove(tag);
        } else {
            map.put(tag, listener);
        }
    }

    private synchronized EveryPayListener listenerFor(String tag) {
        return listeners.get(tag);
    }

    /** One run of the full payment flow; it is the merchant steps' listener too. */
    private final class Flow implements MerchantParamsListener, MerchantPaymentListener {

        private final String tag;
        private final Card card;
        private final String accountId;

        Flow(String tag, Card card, String accountId) {
            this.tag = tag;
            this.card = card;
            this.accountId = accountId;
        }

        void start() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    started(StepType.MERCHANT_PARAMS);
                    setListener(tag, (MerchantParamsListener) Flow.this);
                    merchantParamsStep.run(tag, EveryPay.this, apiVersion, accountId, Flow.this);
                }
            });
        }

        @Override
        public void onMerchantParamsSucceed(final MerchantParamsResponseData responseData) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    succeeded(StepType.MERCHANT_PARAMS);
                    started(StepType.EVERYPAY_TOKEN);
                    EveryPayError refusal = Gateway.refusal(context, card);
                    if (refusal != null) {
                        failed(StepType.EVERYPAY_TOKEN, refusal);
                        return;
                    }
                    EveryPayTokenResponseData token = Gateway.tokenize(card);
                    succeeded(StepType.EVERYPAY_TOKEN);
                    started(StepType.MERCHANT_PAYMENT);
                    setListener(tag, (MerchantPaymentListener) Flow.this);
                    merchantPaymentStep.run(tag, EveryPay.this, responseData.orderReference, token, Flow.this);
                }
            });
        }

        @Override
        public void onMerchantParamsFailure(final EveryPayError error) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    failed(StepType.MERCHANT_PARAMS, error);
                }
            });
        }

        @Override
        public void onMerchantPaymentSucceed(final MerchantPaymentResponseData responseData) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    succeeded(StepType.MERCHANT_PAYMENT);
                    EveryPayListener listener = listenerFor(tag);
                    if (listener != null) {
                        listener.fullSuccess(responseData);
                    }
                }
            });
        }

        @Override
        public void onMerchantPaymentFailure(final EveryPayError error) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    failed(StepType.MERCHANT_PAYMENT, error);
                }
            });
        }

        private void started(StepType step) {
            EveryPayListener listener = listenerFor(tag);
            if (listener != null) {
                listener.stepStarted(step);
            }
        }

        private void succeeded(StepType step) {
            EveryPayListener listener = listenerFor(tag);
            if (listener != null) {
                listener.stepSuccess(step);
            }
        }

        private void failed(StepType step, EveryPayError error) {
            EveryPayListener listener = listenerFor(tag);
            if (listener != null) {
                listener.stepFailure(step, error);
            }
        }

        private void onMain(Runnable runnable) {
            mainHandler.post(runnable);
        }
    }
}
