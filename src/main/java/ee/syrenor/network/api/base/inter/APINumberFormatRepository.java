/*
 * Supplies a non-null NumberFormat for a given Locale, so implementations choose the formatting
 * rules.
 */
package ee.syrenor.network.api.base.inter;

import android.support.annotation.NonNull;

import java.text.NumberFormat;
import java.util.Locale;

public interface APINumberFormatRepository {

    @NonNull
    NumberFormat getNumberFormat(Locale locale);
}
