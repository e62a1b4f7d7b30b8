// Stand-in for the EveryPay SDK (not the real SDK): a payment card as typed in, with the SDK's checks
// (holder name, number by brand length and Luhn checksum, expiry month and year, CVC).
package com.everypay.sdk.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ee.syrenor.R;

import java.util.Calendar;

public class Card implements Parcelable {

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            Card card = new Card();
            card.name = in.readString();
            card.number = in.readString();
            card.expMonth = in.readString();
            card.expYear = in.readString();
            card.cvc = in.readString();
            return card;
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    private String name;
    private String number;
    private String expMonth;
    private String expYear;
    private String cvc;

    public Card() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public String getCVC() {
        return cvc;
    }

    public void setCVC(String cvc) {
        this.cvc = cvc;
    }

    /** Every check in turn; the first that fails throws. */
    public void validateCard(Context context) throws CardError {
        validateName(context);
        validateNumber(context);
        validateExpiry(context);
        validateCVC(context);
    }

    public void validateName(Context context) throws CardError {
        if (TextUtils.isEmpty(name == null ? null : name.trim())) {
            throw new CardError(context.getString(R.string.ep_cc_error_name_missing));
        }
    }

    public void validateNumber(Context context) throws CardError {
        String digits = number == null ? "" : number.replaceAll("\\s+", "");
        if (digits.isEmpty()) {
            throw new CardError(context.getString(R.string.ep_cc_error_number_missing));
        }
        CardType type = CardType.byPrefixOf(digits);
        if (!digits.matches("[0-9]+") || type == CardType.UNKNOWN) {
            throw new CardError(context.getString(R.string.ep_cc_error_number_invalid));
        }
        if (digits.length() < type.minLength) {
            throw new CardError(context.getString(R.string.ep_cc_error_number_short));
        }
        if (digits.length() > type.maxLength) {
            throw new CardError(context.getString(R.string.ep_cc_error_number_long));
        }
        if (!passesLuhn(digits)) {
            throw new CardError(context.getString(R.string.ep_cc_error_number_invalid));
        }
    }

    public void validateCVC(Context context) throws CardError {
        if (TextUtils.isEmpty(cvc)) {
            throw new CardError(context.getString(R.string.ep_cc_error_cvc_missing));
        }
        CardType type = CardType.byPrefixOf(number);
        if (!cvc.matches("[0-9]+") || cvc.length() != type.cvcLength) {
            throw new CardError(context.getString(type == CardType.AMERICAN_EXPRESS
                    ? R.string.ep_cc_error_cvc_invalid_american_express : R.string.ep_cc_error_cvc_invalid));
        }
    }

    private void validateExpiry(Context context) throws CardError {
        if (TextUtils.isEmpty(expMonth)) {
            throw new CardError(context.getString(R.string.ep_cc_error_month_missing));
        }
        if (!expMonth.matches("[0-9]{1,2}") || Integer.parseInt(expMonth) < 1 || Integer.parseInt(expMonth) > 12) {
            throw new CardError(context.getString(R.string.ep_cc_error_month_invalid));
        }
        if (TextUtils.isEmpty(expYear)) {
            throw new CardError(context.getString(R.string.ep_cc_error_year_missing));
        }
        if (!expYear.matches("[0-9]+") || expYear.length() > 4) {
            throw new CardError(context.getString(R.string.ep_cc_error_year_invalid));
        }
        if (expYear.length() < 4) {
            throw new CardError(context.getString(R.string.ep_cc_error_year_short));
        }
        Calendar now = Calendar.getInstance();
        int year = Integer.parseInt(expYear);
        int month = Integer.parseInt(expMonth);
        int thisYear = now.get(Calendar.YEAR);
        if (year < thisYear || (year == thisYear && month < now.get(Calendar.MONTH) + 1)) {
            throw new CardError(context.getString(R.string.ep_cc_error_expired));
        }
    }

    private static boolean passesLuhn(String digits) {
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(number);
        out.writeString(expMonth);
        out.writeString(expYear);
        out.writeString(cvc);
    }
}
