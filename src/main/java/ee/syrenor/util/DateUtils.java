/*
 * Shared date formats and helpers for formatting and parsing dates and ISO-8601 durations. The
 * first group of FormatSpecs follows the device's default zone at each use; the second group is
 * pinned to Europe/Tallinn, so SERVER_TIME strings are read as Tallinn wall-clock time. The
 * parsing helpers differ on failure: parseCalendar falls back to the current time, while
 * parseServerTimeToLocal returns null.
 */
package ee.syrenor.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.logging.Logger;
import ee.syrenor.util.DateFormatCache.FormatSpec;

public class DateUtils {

    private static Logger log = Logger.getLogger(DateUtils.class);
    public static final FormatSpec DATE_TIME = new FormatSpec("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH, true);
    public static final FormatSpec TIME_HM = new FormatSpec("HH:mm", Locale.ENGLISH, true);
    public static final FormatSpec DATE_DOTS = new FormatSpec("dd.MM.yyyy", Locale.ENGLISH, true);

    static {
        // formats built at class load but never kept
        new FormatSpec("dd.MM.yyyy HH:mm", Locale.ENGLISH, true);
        new FormatSpec("dd.MM HH:mm", Locale.ENGLISH, true);
    }

    public static final TimeZone ESTONIA_ZONE = TimeZone.getTimeZone("Europe/Tallinn");
    public static final FormatSpec DATE_ISO_DAY = new FormatSpec("yyyy-MM-dd", Locale.ENGLISH, ESTONIA_ZONE, false);
    public static final FormatSpec SERVER_TIME = new FormatSpec("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH, ESTONIA_ZONE, false);
    public static final FormatSpec SHORT_YEAR_DATE = new FormatSpec("dd.MM.yy", Locale.ENGLISH, ESTONIA_ZONE, false);
    public static final FormatSpec DATE_HM_ISO = new FormatSpec("yyyy-MM-dd HH:mm", Locale.ENGLISH, ESTONIA_ZONE, false);
    public static final FormatSpec DATE_TIME_DOTS = new FormatSpec("dd.MM.yyyy HH:mm", Locale.ENGLISH, ESTONIA_ZONE, false);

    public static FormatSpec getMonthFormat(Context context) {
        // Full month name in the app's chosen language, using the device's zone at each use.
        return new FormatSpec("MMMM", new Locale(PrefsHelper.getDefaultLanguage(context)));
    }

    public static String formatCalendar(@Nullable Calendar calendar, @Nullable FormatSpec formatSpec) {
        // Either argument being null yields null rather than an exception.
        if (formatSpec == null || calendar == null) return null;
        return formatSpec.createFormat().format(calendar.getTime());
    }

    @NonNull
    public static Calendar getNoonCalendar() {
        // Today at 12:00:00 in the device zone; the milliseconds keep the value they had when the
        // Calendar was created.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.ENGLISH);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    public static Calendar parseCalendar(String dateString, FormatSpec formatSpec) {
        // Starts at the current moment, so a string that fails to parse returns now instead of
        // null.
        Calendar result = Calendar.getInstance();
        try {
            Date date = formatSpec.createFormat().parse(dateString);
            result.setTime(date);
        } catch (ParseException e) {
            log.error("getCalendar", e);
        }
        return result;
    }

    /**
     * Converts from "PT49M49S" format to int objects list, index 0 - hours, index 1 - minutes, index 2 - seconds
     */
    @NonNull
    public static int[] parseDuration(@Nullable String durationISO8601) {
        int[] result = new int[]{0, 0, 0};
        if (TextUtils.isEmpty(durationISO8601)) return result;
        // Example: "PT1H2M3S" becomes "1H2M3S"; H, M and S are then cut off the front in that
        // order, giving {1, 2, 3}. "PT49M49S" gives {0, 49, 49}. A string without "PT" is replaced
        // by "00M00S" and yields {0, 0, 0}.
        String cleanDuration = durationISO8601.contains("PT") ? durationISO8601.substring(2) : "00M00S";
        Object[][] tokens = new Object[][]{{"H", 3600}, {"M", 60}, {"S", 1}};
        for (int i = 0; i < tokens.length; i++) {
            String unit = (String) tokens[i][0];
            int value = (Integer) tokens[i][1];
            int markerIndex = cleanDuration.indexOf(unit);
            if (markerIndex != -1) {
                String parsePart = cleanDuration.substring(0, markerIndex);
                int significance = Integer.parseInt(parsePart) * value;
                // Drops the number and its unit letter, so the next unit is searched only in what
                // remains; units must appear in H, M, S order.
                cleanDuration = cleanDuration.substring(parsePart.length() + 1);
                // Each number must be plain digits; anything else makes Integer.parseInt throw
                // NumberFormatException out of this method.
                result[i] = Integer.parseInt(parsePart);
            }
        }
        return result;
    }

    public static Calendar parseServerTime(String serverTimeString) {
        return parseServerTimeToLocal(serverTimeString, SERVER_TIME);
    }

    @Nullable
    public static Calendar parseServerTimeToLocal(String serverTime, FormatSpec serverTimeFormat) {
        if (TextUtils.isEmpty(serverTime) || serverTimeFormat == null) return null;
        // The parsed instant is copied as millis into a Calendar in the device's default zone, so
        // its fields show local time.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        try {
            Date parse = serverTimeFormat.createFormat().parse(serverTime);
            calendar.setTimeInMillis(parse.getTime());
        } catch (ParseException e) {
            log.error("parseServerEstonianTimeToLocal", e);
            calendar = null;
        }
        return calendar;
    }

}
