// Stand-in for the EveryPay SDK (not the real SDK): the card gateway, a billing service, played without
// any network. By default it declines every card (EveryPayError CODE_DECLINED, "declined"), so no
// stand-in ever passes a payment. Only tests switch it to paid with Gateway.setPaid(true); then it
// checks the card (Luhn, expiry, CVC) and answers a token of the form
//     ep:<type>:<last four digits>:<MM>:<YYYY>:<random id>
// where <type> is the lower-case CardType name (visa, master_card, maestro, american_express,
// diners_club, discover, jcb), so the merchant's server can store the card from the token alone.
package com.everypay.sdk;

import android.content.Context;

import com.everypay.sdk.api.EveryPayError;
import com.everypay.sdk.api.responsedata.EveryPayTokenResponseData;
import com.everypay.sdk.model.Card;
import com.everypay.sdk.model.CardError;
import com.everypay.sdk.model.CardType;

import java.util.Locale;
import java.util.UUID;

public final class Gateway {

    public static final long CODE_DECLINED = 4001L;
    public static final long CODE_CARD_INVALID = 4002L;

    private static volatile boolean paid;

    private Gateway() {
    }

    /** Tests only: true makes the gateway accept valid cards, false (the default) declines all. */
    public static void setPaid(boolean paid) {
        Gateway.paid = paid;
    }

    /** Why the gateway refuses this card, or null when it takes it. */
    static EveryPayError refusal(Context context, Card card) {
        if (!paid) {
            return new EveryPayError(CODE_DECLINED, "declined");
        }
        try {
            card.validateCard(context);
        } catch (CardError e) {
            return new EveryPayError(CODE_CARD_INVALID, e.getMessage());
        }
        return null;
    }

    static EveryPayTokenResponseData tokenize(Card card) {
        String digits = card.getNumber().replaceAll("\\s+", "");
        String token = "ep:" + CardType.byPrefixOf(digits).name().toLowerCase(Locale.ENGLISH)
                + ":" + digits.substring(digits.length() - 4)
                + ":" + String.format(Locale.ENGLISH, "%02d", Integer.parseInt(card.getExpMonth()))
                + ":" + card.getExpYear()
                + ":" + UUID.randomUUID().toString().replace("-", "");
        return new EveryPayTokenResponseData(token);
    }
}
