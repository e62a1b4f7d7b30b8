/*
 * Converts between Calendar values and date strings; parseDate accepts and may return null.
 */
package ee.syrenor.ui.contract;

import android.support.annotation.Nullable;

import java.util.Calendar;

public interface DateConverter {

    String formatDate(Calendar calendar);

    @Nullable
    Calendar parseDate(@Nullable String date);
}
