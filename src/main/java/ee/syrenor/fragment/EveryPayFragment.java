/*
 * Drives an EveryPay card flow for fragment subclasses. startAddCard opens card entry,
 * onActivityResult turns the result into a Card, and submitCard hands it to EveryPayManager under
 * a fixed tag with this fragment as the listener. Step callbacks show or dismiss progress dialogs
 * tagged with the step name, and cancelling such a dialog cancels the manager. On full success the
 * stored card token and payment reference go to the onPaymentSucceeded hook.
 */
package ee.syrenor.fragment;

import app.logging.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;

import com.everypay.sdk.EveryPayListener;
import com.everypay.sdk.api.EveryPayError;
import com.everypay.sdk.api.responsedata.MerchantPaymentResponseData;
import com.everypay.sdk.model.Card;
import com.everypay.sdk.steps.StepType;

import ee.syrenor.R;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.SessionMagento;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.EveryPayManager;
import ee.syrenor.util.ViewUtils;

@SuppressWarnings("WeakerAccess")
public abstract class EveryPayFragment extends EmptyStateFragment implements EveryPayListener {

    protected SessionMagento session;

    /**
     * Otto-annotated handler that reacts only to cancelled dialogs whose tag contains the
     * step-dialog prefix used by stepStarted.
     */
    private Object eventListener = new Object() {
        @Subscribe
        public void onDialogEvent(DialogEvent event) {
            if (event.isForAction(DialogEvent.DIALOG_CANCELLED) && AppUtil.containsText(event.getTag(), "TAG_EVERYPAY_STEP_")) {
                EveryPayManager.cancel();
            }
        }
    };

    protected void submitCard(Card card) {
        Logger.debug("startEveryPayAddCard");
        EveryPayManager.startAddCard("ee.syrenor.BaseEveryPayFragment.TAG_EVERYPAY_PAYMENT", card, this);
    }

    /**
     * No-op hook; subclasses override it to act on a finished payment.
     */
    protected void onPaymentSucceeded(String cardTokenId, String paymentReference){}

    @Override
    public void fullSuccess(MerchantPaymentResponseData merchantPaymentResponse) {
        Logger.debug("EveryPay - fullSuccess: " + merchantPaymentResponse);
        // Both values are read from SessionManager rather than from the response object.
        String cardTokenId = SessionManager.getInstance(this).getCardTokenId();
        String paymentReference = SessionManager.getInstance(this).getPaymentToken();

        onPaymentSucceeded(cardTokenId, paymentReference);
    }

    protected void startAddCard()
    {
        // The name stays null when no session is set, and card entry is started without one.
        String userFullName = null;
        if(session != null) {
            userFullName = ViewUtils.buildCustomerName(getActivity(), session, null).toString();
        }
        Logger.debug("startEveryPayAddCard - userFullName: " + userFullName);
        EveryPayManager.startCardEntry(this, userFullName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleCardResult yields null for results that carry no card, so only a real card is
        // submitted.
        Card card = EveryPayManager.handleCardResult(requestCode, resultCode, data);
        if (card != null) {
            submitCard(card);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the logError call in onViewCreated, and the same listener object is passed to
        // both.
        SessionManager.getInstance(this).logEvent(eventListener);

        // Clears the listener for the payment tag, pairing with the registration in onViewCreated.
        EveryPayManager.setListener("ee.syrenor.BaseEveryPayFragment.TAG_EVERYPAY_PAYMENT", null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionManager.getInstance(this).logError(eventListener);
        // register current listener
        EveryPayManager.setListener("ee.syrenor.BaseEveryPayFragment.TAG_EVERYPAY_PAYMENT", this);
    }

    @Override
    public void stepFailure(StepType stepType, EveryPayError error) {
        String errorMessage = AppUtil.getEveryPayErrorMessage(error);
        Logger.error("EveryPay - stepFailure, step: " + stepType + ", errorMessage: " + errorMessage);

        // Payment state is cleared before any dialog or message handling.
        SessionManager.getInstance(this).clearPaymentState();
        // Only these three step types get a progress dialog, so only their dialog is dismissed.
        if (stepType == StepType.MERCHANT_PARAMS || stepType == StepType.MERCHANT_PAYMENT || stepType == StepType.EVERYPAY_TOKEN) {
            DialogUtil.dismissDialogFragment(this, "TAG_EVERYPAY_STEP_" + stepType.name());
        }

        String message;
        // Codes 1001 and 1004 map to the connection-failure text; other errors use the generic
        // text, filled with the error message or the "n/a" string when the message is null or
        // empty.
        if (error != null && (error.getCode() == 1001 || error.getCode() == 1004)) {
            message = getString(R.string.text_failed_to_add_a_card_connection);
        } else {
            // show specific error message only if error message is present
            // if error is present, show error message
            message = getString(R.string.text_failed_to_add_a_card_generic_x, (error != null && !TextUtils.isEmpty(error.getMessage())) ? error.getMessage() : getString(R.string.text_na));
        }
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(getString(R.string.title_add_card_failed), message, getString(R.string.btn_ok));
        DialogUtil.showDialogFragment(this, dialog, "ee.syrenor.BaseEveryPayFragment.TAG_EVERYPAY_ADD_CARD_FAILED");
    }

    @Override
    public void stepStarted(StepType stepType) {
        Logger.debug("EveryPay - stepStarted: " + stepType);
        if(stepType == StepType.MERCHANT_PARAMS || stepType == StepType.MERCHANT_PAYMENT || stepType == StepType.EVERYPAY_TOKEN) {
            // The tag is "TAG_EVERYPAY_STEP_" plus the enum name, which stepSuccess, stepFailure
            // and the cancel handler match on.
            DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), "TAG_EVERYPAY_STEP_" + stepType.name());
        }
    }

    @Override
    public void stepSuccess(StepType stepType) {
        Logger.debug("EveryPay - stepSuccess: " + stepType);
        if(stepType == StepType.MERCHANT_PARAMS || stepType == StepType.MERCHANT_PAYMENT || stepType == StepType.EVERYPAY_TOKEN) {
            DialogUtil.dismissDialogFragment(this, "TAG_EVERYPAY_STEP_" + stepType.name());
        }
    }
}
