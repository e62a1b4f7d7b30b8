/*
 * Formats BigDecimal amounts, prices and percentages as text in the language stored by
 * PrefsHelper, and rewrites number strings to use that language's decimal separator. Amounts first
 * pass through toRoundedDouble, which scales to four places with HALF_UP. A NumberFormat from
 * getNumberFormat or getConfiguredNumberFormat then formats them, and the text is often placed
 * into a string resource next to a currency label. Every format built here rounds HALF_UP unless a
 * caller passes another mode to getConfiguredNumberFormat.
 */
package ee.syrenor.util;

import android.content.Context;
import android.text.TextUtils;

import ee.syrenor.R;
import app.logging.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Helpers for formatting money amounts and other decimal numbers.
 */
public class CurrencyFormatUtils {
    /**
     * Rounding used by toRoundedDouble and by every format from getNumberFormat, and the fallback
     * when getConfiguredNumberFormat receives a null mode.
     */
    public static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_UP;
    /**
     * The English language code ("en"); replaceDecimalSeparator parses incoming text with it, so
     * that text is expected to use '.' as its decimal point.
     */
    public static final String LANGUAGE_CODE = Locale.ENGLISH.getLanguage();

    public static char getDecimalSeparator(Context ctx) {
        NumberFormat nf = getLocaleNumberFormat(ctx);
        char decimalSeparator;
        // Only a DecimalFormat exposes its symbols; any other NumberFormat falls back to '.'.
        if (nf instanceof DecimalFormat) {
            decimalSeparator = ((DecimalFormat) nf).getDecimalFormatSymbols().getDecimalSeparator();
        } else {
            decimalSeparator = '.';
        }
        return decimalSeparator;
    }

    public static String replaceDecimalSeparator(Context ctx, String text) {
        char sep = getDecimalSeparator(ctx);
        // Nothing to convert when the user's language already uses '.'.
        if (sep == '.') {
            return text;
        }
        boolean isNumber = false;
        if (TextUtils.isEmpty(text)) {
            return text;
        } else if (!AppUtil.containsText(text, String.valueOf('.'))) {
            return text;
        } else if (text.lastIndexOf('.') != text.indexOf('.')) {
            return text;
        }

        try {
            // parse reads a leading number and throws ParseException when there is none, so
            // "12.50" counts as a number and becomes "12,50" for a language whose separator is a
            // comma.
            NumberFormat nf = getNumberFormat(new Locale(LANGUAGE_CODE));
            if (nf.parse(text) != null) {
                isNumber = true;
            }
        } catch (ParseException e) {
            Logger.forClass(CurrencyFormatUtils.class).warn("replaceDecimalSeparatorIfNumber", e);
        } catch (Exception e) {
            Logger.forClass(CurrencyFormatUtils.class).warn("replaceDecimalSeparatorIfNumber", e);
        }

        // A failed parse leaves isNumber false, so the original text is returned.
        return isNumber ? text.replace('.', sep) : text;
    }

    /**
     * Uses no fraction digits and no separator, so 12.6 rounds to "13", which goes with "%" into
     * the two-argument currency resource.
     */
    public static String formatPercent(Context ctx, BigDecimal amount) {
        return ctx.getString(R.string.text_currency_x_y_2,
                getNumberFormat(
                        new Locale(PrefsHelper.getDefaultLanguage(ctx)),
                        0, 0, false
                ).format(
                        toRoundedDouble(amount)
                ),
                "%"
        );
    }

    /**
     * Uses the two-digit default format, so 5 becomes "5.00" in English.
     */
    public static String formatAmount(Context ctx, BigDecimal amount) {
        return getLocaleNumberFormat(ctx).format(toRoundedDouble(amount));
    }

    /**
     * Fixed to two digits and HALF_UP, and goes through the resource text_currency_x_y_1, while
     * formatEuro uses text_currency_x_y_2.
     */
    public static String formatPrice(Context ctx, BigDecimal amount, int currencyLabelResourceId) {
        return formatPriceWithLabelAndMode(ctx, amount, currencyLabelResourceId, 2, ROUNDING_MODE);
    }

    public static String formatEuro(Context ctx, BigDecimal amount) {
        return formatPriceWithLabel(ctx, amount, R.string.text_currency_x_y_2, R.string.text_currency_euro_1);
    }

    public static String formatPriceWithLabel(Context ctx, BigDecimal amount, int formatResourceId, int currencyLabelResourceId) {
        return ctx.getString(
            formatResourceId,
            getLocaleNumberFormat(ctx).format(toRoundedDouble(amount)),
            ctx.getString(currencyLabelResourceId)
        );
    }

    /**
     * Only text that contains "€" is rebuilt: the symbol is stripped, the decimal separator is
     * localized and the euro label is added back through the resource. Any other text is returned
     * as it is.
     */
    public static String formatEuroString(Context ctx, String text) {
        if (!TextUtils.isEmpty(text) && AppUtil.containsText(text, "€")) {
            return ctx.getString(
                    R.string.text_currency_x_y_2,
                    replaceDecimalSeparator(ctx, text.replace("€", "").trim()),
                    ctx.getString(R.string.text_currency_euro_1)
            );
        } else {
            return text;
        }
    }

    public static NumberFormat getLocaleNumberFormat(Context ctx) {
        return getNumberFormat(new Locale(PrefsHelper.getDefaultLanguage(ctx)));
    }

    public static String formatPriceWithLabelAndMode(
        Context ctx, BigDecimal amount, int currencyLabelResourceId, int digitAfterDecimal, RoundingMode roundingMode
    ) {
        return ctx.getString(
            R.string.text_currency_x_y_1,
            formatDecimal(ctx, amount, digitAfterDecimal, roundingMode),
            ctx.getString(currencyLabelResourceId)
        );
    }

    /**
     * Unlike formatAmount, both the digit count and the rounding mode come from the caller.
     */
    public static String formatDecimal(Context ctx, BigDecimal amount, int digitAfterDecimal, RoundingMode roundingMode) {
        return getConfiguredNumberFormat(ctx, digitAfterDecimal, roundingMode).format(toRoundedDouble(amount));
    }

    /**
     * Treats discount as a fraction of amount, so 100 with 0.2 gives 80. A null amount or a
     * negative discount returns amount unchanged.
     */
    public static BigDecimal applyDiscount(BigDecimal amount, BigDecimal discount) {
        if (amount == null || discount.compareTo(BigDecimal.ZERO) == -1) {
            return amount;
        } else {
            // a discount that would make the amount negative is ignored
            BigDecimal discounted = amount.subtract(amount.multiply(discount));
            // 100 with a discount of 1.5 gives -50, which is rejected, so 100 is returned; a
            // result of exactly zero is kept.
            return discounted.compareTo(BigDecimal.ZERO) != -1 ? discounted : amount;
        }
    }

    public static NumberFormat getConfiguredNumberFormat(Context ctx, int digitAfterDecimal, RoundingMode roundingMode) {
        NumberFormat nf = DecimalFormat.getInstance(new Locale(PrefsHelper.getDefaultLanguage(ctx)));

        // A null rounding mode falls back to HALF_UP.
        nf.setRoundingMode(roundingMode != null ? roundingMode : ROUNDING_MODE);
        nf.setMaximumFractionDigits(digitAfterDecimal);
        // Equal minimum and maximum fix the digit count: with 2, the value 1.5 prints as "1.50";
        // with 0, only whole numbers are printed.
        nf.setMinimumFractionDigits(digitAfterDecimal);

        // The separator is shown only when there are fraction digits, so zero digits never leave a
        // trailing separator.
        if (nf instanceof DecimalFormat) {
            ((DecimalFormat) nf).setDecimalSeparatorAlwaysShown(digitAfterDecimal > 0);
        } else {
            Logger.forClass(AppUtil.class).info("getNumberFormat - DecimalFormat.getInstance() didn't return a DecimalFormat instance!");
        }

        return nf;
    }

    /**
     * Two fraction digits, always printed, with the separator always shown.
     */
    public static NumberFormat getNumberFormat(Locale locale) {
        return getNumberFormat(locale, 2, 2, true);
    }

    public static NumberFormat getNumberFormat(
        Locale locale, int digitAfterDecimal, int minimumFractionDigits, boolean decimalSeparatorAlwaysShown
    ) {
        NumberFormat nf = DecimalFormat.getInstance(locale);
        nf.setRoundingMode(ROUNDING_MODE);
        nf.setMaximumFractionDigits(digitAfterDecimal);
        // digitAfterDecimal is the maximum and minimumFractionDigits may be lower; formatPercent
        // passes 0 for both.
        nf.setMinimumFractionDigits(minimumFractionDigits);
        if (nf instanceof DecimalFormat) {
            ((DecimalFormat) nf).setDecimalSeparatorAlwaysShown(decimalSeparatorAlwaysShown);
        } else {
            Logger.forClass(AppUtil.class).info("getNumberFormat - DecimalFormat.getInstance() didn't return a DecimalFormat instance!");
        }
        return nf;
    }

    /**
     * Zero counts as non-negative; null gives false.
     */
    public static boolean isNonNegative(BigDecimal price) {
        return price != null && !Double.isNaN(price.doubleValue()) && price.doubleValue() >= 0;
    }

    /**
     * Null becomes 0, so formatters never receive null. Other values are rounded to four places
     * HALF_UP before converting to double, so 1.23456 becomes 1.2346, and the formatter then
     * rounds again to its own digit count.
     */
    public static double toRoundedDouble(BigDecimal price) {
        if (price == null) {
            return 0;
        }
        return price.setScale(4, ROUNDING_MODE).doubleValue();
    }
}
