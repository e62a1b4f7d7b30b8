/*
 * Contract for number and currency formatting: a default rounding mode, currency strings at a
 * chosen precision and rounding, and currency with a unit that an int id can override. It also
 * offers a check that a value is not negative, and a non-null NumberFormat for each Locale.
 */
package ee.syrenor.network.api.base.inter;

import android.content.Context;
import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public interface NumberUtilGateway {

    RoundingMode getDefaultRoundingMode();

    String formatCurrency(Context ctx, BigDecimal value, int precision, RoundingMode roundingMode);

    String formatCurrencyWithUnit(Context ctx, BigDecimal value);

    String formatCurrencyWithUnit(Context ctx, BigDecimal value, int overrideUnitResourceId);

    String formatCurrencyWithUnit(Context ctx, BigDecimal value, int overrideUnitResourceId, int precision, RoundingMode roundingMode);

    boolean isNotNegativeValue(BigDecimal money);

    @NonNull
    NumberFormat getNumberFormat(Locale currentLocale);
}
