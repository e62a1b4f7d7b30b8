/*
 * Bridges the app's payment code to the EveryPay SDK. initEveryPay stores one SDK instance and
 * installs two merchant steps, startCardEntry and startAddCard begin a flow, and handleCardResult
 * reads the card form result. A shared AtomicBoolean carries cancellation: the start methods clear
 * it, cancel sets it, and both merchant steps and handleCardResult check it before going on.
 * SessionManager receives that same object, so requests it runs can observe it too. Every public
 * entry point needs API level 19 or higher and does nothing below it, and converters turn the
 * app's Retrofit errors and parameter DTOs into SDK types.
 */
package ee.syrenor.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.everypay.sdk.EveryPay;
import com.everypay.sdk.EveryPayListener;
import com.everypay.sdk.activity.CardFormActivity;
import com.everypay.sdk.api.EveryPayError;
import com.everypay.sdk.api.responsedata.EveryPayTokenResponseData;
import com.everypay.sdk.api.responsedata.MerchantParamsResponseData;
import com.everypay.sdk.inter.MerchantParamsListener;
import com.everypay.sdk.inter.MerchantPaymentListener;
import com.everypay.sdk.model.Card;
import com.everypay.sdk.steps.MerchantParamsStep;
import com.everypay.sdk.steps.MerchantPaymentStep;

import app.logging.Logger;

import ee.syrenor.R;
import ee.syrenor.activity.CardEntryActivity;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.EveryPayParamsData;

import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A thin wrapper around the EveryPay SDK.
 */
public class EveryPayManager {

	/**
	 * Null until initEveryPay runs on a supported device; setListener and startAddCard log an
	 * error and abort while it is null.
	 */
	private static
	@Nullable
	@SuppressLint("StaticFieldLeak") EveryPay everyPay;

	private static Logger log = Logger.getLogger(EveryPayManager.class);
	/**
	 * Cleared by startCardEntry and startAddCard and set by cancel; the same instance is handed to
	 * SessionManager, so a cancel also reaches requests already under way.
	 */
	private static volatile AtomicBoolean cancelled = new AtomicBoolean(false);

	public static EveryPayError toEveryPayError(Context context, RetrofitError error) {
		// A null error gets no code or message here and is left to EveryPayError.from to fill in.
		if (error == null) {
			return EveryPayError.from(context, null, null);
		}
		// The code defaults to 999 and only a NETWORK kind changes it, to 1001; HTTP and
		// UNEXPECTED both keep 999.
		long code = 999L;
		if (error.getKind() != null) {
			if (error.getKind() == RetrofitError.Kind.NETWORK) {
				code = 1001L;
			} else if (error.getKind() == RetrofitError.Kind.HTTP) {
				// Handled further in this function
			} else if (error.getKind() == RetrofitError.Kind.UNEXPECTED) {
			}
		}
		String description = null;
		if (error.getResponse() != null && error.getResponse().raw().body() != null) {
			Scanner s = null;
			try {
				// The \\A delimiter matches only at the start of input, so next() returns the
				// whole body as one token; an empty body leaves description as an empty string.
				s = new Scanner(error.getResponse().raw().body().byteStream()).useDelimiter("\\A");
				description = s.hasNext() ? s.next() : "";
			} catch (Exception e) {
				log.error("convertError", e);
			} finally {
				// Both the scanner and the body stream are closed whether reading succeeded or
				// not; a failure while closing is only logged, so the caller still gets an error
				// object.
				try {
					IoUtils.close(s);
					IoUtils.close(error.getResponse().raw().body().byteStream());
				} catch (Exception e) {
					log.error("convertError", e);
				}
			}
		}
		return new EveryPayError(code, description);
	}

	/**
	 * Returns a params object built with null when the DTO or its success message is missing, so
	 * callers never get null but may get unset fields.
	 */
	public static MerchantParamsResponseData toMerchantParams(EveryPayParamsData params) {
		MerchantParamsResponseData newParams = new MerchantParamsResponseData(null);
		if (params == null) {
			return newParams;
		}
		EveryPayParamsData.EveryPayParamsSuccessMessage message = params.getEveryPayParamsSuccessMessage();
		if (message == null) {
			return newParams;
		}
		newParams.accountId = message.getAccountId();
		newParams.apiUsername = message.getApiUsername();
		// This default is replaced at the end of the method by the message's own API version.
		newParams.apiVersion = "2";
		newParams.hmac = message.getHmac();
		newParams.nonce = message.getNonce();
		newParams.orderReference = message.getOrderReference();
		newParams.timestamp = message.getTimestamp().intValue();
		newParams.userIp = message.getUserIp();
		newParams.apiVersion = String.valueOf(message.getApiVersion());

		return newParams;
	}

	@Nullable
	public static Card handleCardResult(int requestCode, int resultCode, Intent data) {
		// Once cancel has run, any card result is discarded until a new flow clears the flag.
		if (cancelled.get()) {
			return null;
		}
		// 667 is the request code startCardEntry passes to CardEntryActivity; any other code or a
		// missing intent yields null.
		if (requestCode == 667 && data != null) {
			Card card = CardFormActivity.getCardFromResult(resultCode, data);
			log.debug(card != null ? "onActivityResult - Card entry completed" : "onActivityResult - Card entry aborted");
			return card;
		}
		return null;
	}

	/**
	 * Must run before setListener or startAddCard, which need the stored instance. The two
	 * cancellable steps replace the SDK's merchant steps so each stage of a flow checks the cancel
	 * flag.
	 */
	@TargetApi(19)
	public static void initEveryPay(Context context) {
		if (!isSupported()) {
			log.debug("initEveryPayIfNeeded - EveryPay is not supported on this platform, skipping init");
			return;
		}
		everyPay = EveryPay.getInstance(context);
		// The gateway and the merchant live under the app's one server setting.
		String baseUrl = context.getString(R.string.api_base_url);
		everyPay.init(
				baseUrl + "everypay/",
				baseUrl,
				"2",
				Uri.parse(baseUrl).getHost(),
				new CancellableParamsStep(context),
				new CancellablePaymentStep(context));
		log.debug("initEveryPayIfNeeded - EveryPay init success");
	}

	public static void startCardEntry(Fragment fragment, String cardName) {
		if (!isSupported()) {
			log.debug("startCardEntry - EveryPay not enabled, aborting ..");
			return;
		}
		// Clearing the flag first lets a new flow go ahead after an earlier cancel.
		cancelled.set(false);
		Card card = new Card();
		if (!TextUtils.isEmpty(cardName)) {
			card.setName(cardName);
		}
		CardEntryActivity.start(fragment, card, 667);
	}

	public static void setListener(String TAG, EveryPayListener listener) {
		if (!isSupported()) {
			log.debug("setListener - EveryPay not enabled, aborting ..");
			return;
		}
		EveryPay everyPay = getEveryPay();
		if (TextUtils.isEmpty(TAG)) {
			log.error("setListener - no TAG, aborting ..");
			return;
		}
		if (everyPay == null) {
			log.error("setListener - no EveryPay instance available, aborting ..");
			return;
		}
		everyPay.setListener(TAG, listener);
	}

	/**
	 * Aborts with a log below API 19, when TAG is empty, or before initEveryPay; the flag is
	 * already cleared by the time the later checks run.
	 */
	public static void startAddCard(String TAG, Card card, EveryPayListener listener) {
		if (!isSupported()) {
			log.debug("startAddCard - EveryPay not enabled, aborting ..");
			return;
		}
		cancelled.set(false);
		EveryPay everyPay = getEveryPay();
		if (TextUtils.isEmpty(TAG)) {
			log.error("startAddCard - no TAG, aborting ..");
			return;
		}
		if (everyPay == null) {
			log.error("startAddCard - no EveryPay instance available, aborting ..");
			return;
		}
		everyPay.startFullPaymentFlow(TAG, card, listener, "EUR3D1");
	}

	/**
	 * Only raises the shared flag; nothing is stopped at once, and each step and handleCardResult
	 * checks it at its next point.
	 */
	public static void cancel() {
		if (!isSupported()) {
			return;
		}
		cancelled.set(true);
		log.debug("cancel called");
	}

	@TargetApi(19)
	@Nullable
	private static EveryPay getEveryPay() {
		return everyPay;
	}

	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= 19;
	}

	/**
	 * Payment stage of the SDK flow: on cancel it reports failure code 999 and clears the session
	 * payment state, otherwise it registers the listener under TAG and passes the token data and
	 * the shared flag to SessionManager.
	 */
	private static class CancellablePaymentStep extends MerchantPaymentStep {

		private Context context;

		CancellablePaymentStep(Context context) {
			this.context = context;
		}

		@Override
		public void run(String TAG, EveryPay everyPay, String orderReference, EveryPayTokenResponseData responseData,
						MerchantPaymentListener listener) {
			log.debug("MerchantPaymentStep run called");
			// The cancel shortcut needs a listener; with a null listener the step goes on to the
			// request.
			if (cancelled.get() && listener != null) {
				listener.onMerchantPaymentFailure(new EveryPayError(999L, "Canceled by the user"));
				SessionManager.getInstance(context).clearPaymentState();
				return;
			}
			if (everyPay != null) {
				everyPay.setListener(TAG, listener);
			}

			SessionManager.getInstance(context).addEveryPayCard(TAG, everyPay, orderReference, responseData, cancelled);

		}
	}
	/**
	 * Parameter stage with the same pattern as the payment step, but asking SessionManager for
	 * merchant params for the given amount and charge.
	 */
	private static class CancellableParamsStep extends MerchantParamsStep {

		private Context context;

		CancellableParamsStep(Context context) {
			this.context = context;
		}

		@Override
		public void run(String TAG, EveryPay everyPay, String amount, String charge,
						MerchantParamsListener listener) {
			log.debug("MerchantParamsStep run called");
			if (cancelled.get() && listener != null) {
				listener.onMerchantParamsFailure(new EveryPayError(999L, "Canceled by the user"));
				SessionManager.getInstance(context).clearPaymentState();
				return;
			}
			if (everyPay != null) {
				everyPay.setListener(TAG, listener);
			}
			SessionManager.getInstance(context).requestEveryPayParams(TAG, everyPay, amount, charge, cancelled);
		}
	}

}
