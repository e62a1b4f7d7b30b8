package ee.syrenor.network.api.magento.dto;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.logging.Logger;

import ee.syrenor.network.api.base.inter.NamedObject;
import ee.syrenor.network.api.base.inter.TimeUtilRepository;
import ee.syrenor.network.api.base.util.BaseUtil;

import java.util.Calendar;

/**
 * A saved card token as listed by the server; all fields are strings taken from JSON.
 */
public class EveryPayToken extends NamedObject {
    private static final long serialVersionUID = -4224450085109328738L;

    /**
     * Token id used
     */
    @SerializedName ("token_id")
    private String id;

    /**
     * Customer id
     */
    @SerializedName ("customer_id")
    private String customerId;

    /**
     * Expiry year e. g. 2018
     */
    @SerializedName ("cc_year")
    private String year;

    /**
     * Expiry month e. g. 06
     */
    @SerializedName ("cc_month")
    private String month;

    /**
     * Is this the default token
     */
    @SerializedName ("is_default")
    private String isDefault;

    /**
     * Card type e. g. Maestro
     */
    @SerializedName ("cc_type")
    private String type;

    /**
     * Last 4 digits
     */
    @SerializedName ("cc_last_four_digits")
    private String lastDigits;

    public EveryPayToken () {
        // For serialising purposes
    }

    public EveryPayToken (String id, String type) {
        this.id = id;
        this.type = type;
    }

    public EveryPayToken (String id, String year, String month) {
        this.id = id;
        this.year = year;
        this.month = month;
    }

    /**
     * @param o value to compare with
     * @return whether fields for presentation are the same by content
     */
    @Override
    public boolean equals (Object o) {
        // Equality compares every displayed field. hashCode is not overridden to match, so avoid
        // using tokens as hash keys.
        if (o instanceof EveryPayToken) {
            EveryPayToken token = (EveryPayToken) o;
            return TextUtils.equals (id, token.id) && TextUtils.equals (lastDigits, token.lastDigits) &&
                    TextUtils.equals (isDefault, token.isDefault) &&
                    TextUtils.equals (year, token.year) &&
                    TextUtils.equals (month, token.month) &&
                    TextUtils.equals (type, token.type) &&
                    TextUtils.equals (customerId, token.customerId);
        }
        return super.equals (o);
    }

    /** @see #customerId */
    public String getCustomerId () {
        return customerId;
    }

    /** @see #id */
    @Override
    public String getId () {
        return id;
    }

    /** @see #isDefault */
    public String getIsDefault () {
        return isDefault;
    }

    /** @see #lastDigits */
    public String getLastDigits () {
        return lastDigits;
    }

    /** @see #month */
    public String getMonth () {
        return month;
    }

    /**
     * @return Masked credit card number
     * @see BaseUtil#generateAlias(int, int, String, String)
     * @see #lastDigits
     */
    @Override
    public String getName () {
        // Masked card number built from the last four digits, using a length of 16 and a 4-digit
        // visible tail.
        return BaseUtil.generateAlias (16, 4, lastDigits, " ");
    }

    /** @see #type */
    public String getType () {
        return type;
    }

    /** @see #year */
    public String getYear () {
        return year;
    }

    /**
     * @return Is this card selected by default. {@link #isDefault}
     */
    public boolean isDefault () {
        // The server sends the flag as the string "1"; any other value, including null, means
        // false.
        return TextUtils.equals (isDefault, "1");
    }

    /**
     * @param repository To get current date
     * @return Has card expired month
     */
    public boolean isExpired (TimeUtilRepository repository) {
        return isExpired (repository.getCurrentDate());
    }

    /**
     * @param today Specific date to test with
     * @return Has card expired test on particular date
     */
    public boolean isExpired (@Nullable Calendar today) {
        return isExpired (today, year, month);
    }

    /**
     * @param today To compare with
     * @param dueYear Due year
     * @param dueMonth Due month
     * @return Whether the year is filled and the card has expired
     */
    private boolean isExpired (@Nullable Calendar today, String dueYear, String dueMonth) {
        // An unknown expiry year, a year not 2 or 4 digits long, or a missing date all count as
        // not expired.
        if (TextUtils.isEmpty (dueYear) || (dueYear.length () != 4 && dueYear.length () != 2) || today == null) {
            return false;
        } else {
            try {
                // A two-digit year is read as 20xx, e.g. "25" becomes 2025.
                int due = Integer.parseInt (dueYear.length () == 4 ? dueYear : "20" + dueYear);
                if (today.get (Calendar.YEAR) < due) {
                    return false;
                } else if (today.get (Calendar.YEAR) > due) {
                    return true;
                } else {
                    // Same year with an empty month counts as not expired. Example: due month 6
                    // and a current Calendar.MONTH of 6 (July) gives 7 > 6, so the card is
                    // expired.
                    if (!TextUtils.isEmpty (dueMonth)) {
                        int month = Integer.parseInt (dueMonth);
                        // Calendar.MONTH is zero-based, the due month is not
                        return today.get (Calendar.MONTH) + 1 > month;
                    }
                }
            } catch (NumberFormatException e) {
                // A non-numeric year or month is logged and treated as not expired.
                Logger.getLogger(EveryPayToken.class).error("isExpired", e);
            }
            return false;
        }
    }

    @Override
    public String toString () {
        return "EveryPayToken{" +
                "id='" + id + '\'' +
                ", customerId='" + customerId + '\'' +
                ", year='" + year + '\'' +
                ", month='" + month + '\'' +
                ", isDefault='" + isDefault + '\'' +
                ", type='" + type + '\'' +
                ", lastDigits='" + lastDigits + '\'' +
                '}' + ' ' + super.toString ();
    }
}
