/*
 * Models the reply listing a customer's saved card tokens, nested as success.message, and lets
 * callers look one up by last four digits and expiry.
 */
package ee.syrenor.network.api.magento.dto;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import ee.syrenor.network.api.base.util.BaseUtil;

import java.util.ArrayList;

public class EveryPayTokenData extends BaseMagentoResp {

    private static final long serialVersionUID = -7585552807883347034L;

    private EveryPayTokenDataSuccess success;

    /**
     * @return {@link ee.syrenor.network.api.magento.dto.EveryPayToken} if found from available ones
     */
    @Nullable
    public EveryPayToken findTokenByLast4DigitsAndDate (String last4Digits, String expYear, String expMonth) {
        // Returns null both when the success object or its list is missing and when no card
        // matches.
        if (getCards () == null) {
            return null;
        }
        for (EveryPayToken card : getCards ()) {
            // The first card in list order is returned whose last four digits match exactly and
            // whose year and month pass BaseUtil.equalsAsStringOrInt; later duplicates are
            // ignored.
            if (TextUtils.equals (card.getLastDigits (), last4Digits) && BaseUtil.equalsAsStringOrInt (card.getYear (), expYear) &&
                    BaseUtil.equalsAsStringOrInt (card.getMonth (), expMonth)) {
                return card;
            }
        }
        return null;
    }

    /** @return Cards of the success response, null if there is none. */
    public ArrayList<EveryPayToken> getCards () {
        return this.success != null ? success.message : null;
    }

    /**
     * Gson fills code and message by reflection; getCards reads message.
     */
    public static class EveryPayTokenDataSuccess implements java.io.Serializable {
        private String code;
        private ArrayList<EveryPayToken> message;
    }
}
