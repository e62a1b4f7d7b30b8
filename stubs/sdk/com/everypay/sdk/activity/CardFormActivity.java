// Stand-in for the EveryPay SDK (not the real SDK): the stand-in has no card form of its own (the app
// uses its own); only the way to read a card out of a card form's result is here.
package com.everypay.sdk.activity;

import android.app.Activity;
import android.content.Intent;

import com.everypay.sdk.model.Card;

public final class CardFormActivity {

    public static final String EXTRA_CARD = "com.everypay.sdk.EXTRA_CARD";

    private CardFormActivity() {
    }

    /** The card of an OK result, or null when the form was left without one. */
    public static Card getCardFromResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getParcelableExtra(EXTRA_CARD);
    }
}
