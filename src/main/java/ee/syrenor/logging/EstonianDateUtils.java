/*
 * Formats calendars and parses server date-time text with format requests built once in the static
 * block, two of which are kept in fields along with the Europe/Tallinn time zone. formatCalendar
 * renders through any request's format and returns null when either argument is missing.
 * parseServerTime parses with serverDateTimeFormat, and on a parse failure it logs the exception
 * and returns null.
 */
package ee.syrenor.logging;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.logging.Logger;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class EstonianDateUtils {
    private static Logger logger = Logger.getLogger(EstonianDateUtils.class);
    public static final DateFormatCache.FormatRequest dateFormat;
    public static final TimeZone estonianTimeZone;
    public static final DateFormatCache.FormatRequest serverDateTimeFormat;

    static {
        // Only some of the formats created here are kept in fields.
        new DateFormatCache.FormatRequest("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH, true);
        new DateFormatCache.FormatRequest("HH:mm", Locale.ENGLISH, true);
        dateFormat = new DateFormatCache.FormatRequest("dd.MM.yyyy", Locale.ENGLISH, true);
        new DateFormatCache.FormatRequest("dd.MM.yyyy HH:mm", Locale.ENGLISH, true);
        new DateFormatCache.FormatRequest("dd.MM HH:mm", Locale.ENGLISH, true);
        new DateFormatCache.FormatRequest("dd.MM.yy", Locale.ENGLISH, true);
        // The zone is assigned before the three requests below that take it as an argument,
        // because reading the blank final by simple name before this assignment would not compile.
        estonianTimeZone = TimeZone.getTimeZone("Europe/Tallinn");
        new DateFormatCache.FormatRequest("yyyy-MM-dd", Locale.ENGLISH, estonianTimeZone, false);
        serverDateTimeFormat = new DateFormatCache.FormatRequest("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH, estonianTimeZone, false);
        new DateFormatCache.FormatRequest("dd.MM.yy", Locale.ENGLISH, estonianTimeZone, false);
    }

    public static String formatCalendar(Calendar calendar, DateFormatCache.FormatRequest format) {
        if (format != null && calendar != null) {
            // Only the instant from getTime is handed to the formatter, so the calendar's own time
            // zone plays no part in the result.
            return format.getFormat().format(calendar.getTime());
        } else {
            return null;
        }
    }

    @Nullable
    public static Calendar parseServerTime(@Nullable String dateTime) {
        // Both null and "" yield null, as does a parse failure below.
        if (TextUtils.isEmpty(dateTime)) {
            return null;
        } else {
            // The new calendar takes the default time zone, and setTimeInMillis keeps only the
            // parsed instant, so the calendar's fields read back in that default zone.
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            try {
                calendar.setTimeInMillis(serverDateTimeFormat.getFormat().parse(dateTime).getTime());
            } catch (ParseException e) {
                // On failure no calendar is returned.
                logger.error(e, "parseServerEstonianTimeToLocal");
                return null;
            }
            // Only a successful parse returns a non-null calendar.
            return calendar;
        }
    }
}
