/*
 * Formats BigDecimal amounts as locale-aware text. An amount is rounded to four decimals and
 * converted to a double. A NumberFormat built from the main model's language code then rounds it
 * to the requested number of decimals, and formatCurrencyWithLabel places that text beside a label
 * in a string resource.
 */
package ee.syrenor.logging;

import android.content.Context;

import app.logging.Logger;

import ee.syrenor.resources.StringIds;
import ee.syrenor.ui.model.ModelAccessHolder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyFormatter {

    /**
     * Used both for the four-decimal pre-rounding and as the fallback when a caller passes a null
     * RoundingMode.
     */
    public static final RoundingMode defaultRounding = RoundingMode.HALF_UP;

    /*
        converts BigDecimal to double with 4 decimal precision
     */
    public static double toDoubleScaled(BigDecimal amount) {
        // A null amount formats as zero.
        if (amount == null) {
            return 0.0;
        }

        // Two roundings happen in a row: 2.34565 becomes 2.3457 here, and formatting with two
        // decimals then yields 2.35.
        return amount.setScale(4, defaultRounding).doubleValue();
    }

    public static String formatCurrencyWithLabel(Context context, BigDecimal amount, int labelId, int decimals, RoundingMode rounding) {
        return context.getString(StringIds.text_currency_x_y_1, formatCurrency(context, amount, decimals, rounding), context.getString(labelId));
    }

    /*
        formats the given value according to parameters and currency context
     */
    public static String formatCurrency(Context context, BigDecimal amount, int decimals, RoundingMode rounding) {
        return getNumberFormat(context, decimals, rounding).format(toDoubleScaled(amount));
    }

    /*
        gets a configured NumberFormat instance according to parameters and currency context
     */
    public static NumberFormat getNumberFormat(Context context, int decimals, RoundingMode rounding) {
        // Reads the language code through the holder, so a main model must be set first.
        NumberFormat format = DecimalFormat.getInstance(new Locale(ModelAccessHolder.factory.getInstance().getLanguageCode()));
        format.setRoundingMode(rounding != null ? rounding : defaultRounding);
        format.setMaximumFractionDigits(decimals);
        format.setMinimumFractionDigits(decimals);

        if (format instanceof DecimalFormat) {
            ((DecimalFormat) format).setDecimalSeparatorAlwaysShown(decimals > 0);
        } else {
            Logger.getLogger(CurrencyFormatter.class).warn("getNumberFormat - DecimalFormat.getInstance() didn't return a DecimalFormat instance!");
        }

        return format;
    }
}
