/*
 * Works out whether a product's sale is running now and, if so, turns the time left into a short
 * countdown string. getSaleTimeRange parses the start and end strings with parseSaleTime and
 * returns both as Calendars. It returns null instead when parsing fails, when the end is not after
 * the start, or when the current time lies outside the range. getSaleCountdownText and
 * isItemOnSale both build on that result.
 */
package ee.syrenor.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ee.syrenor.R;
import ee.syrenor.network.api.magento.dto.Product;
import app.logging.Logger;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SaleCountdownUtils {
    private static Logger LOG = Logger.forClass(SaleCountdownUtils.class);

    @Nullable
    public static String getSaleCountdownText(Context ctx, @Nullable Product product) {
        String saleCountdownText = null;
        long limitEpoch = 0;
        Calendar[] saleTimeRange = getSaleTimeRange(product);
        // A null, wrong-length or partly null range means no active sale, so the result is null.
        if (saleTimeRange != null && saleTimeRange.length == 2 && saleTimeRange[0] != null && saleTimeRange[1] != null) {
            Calendar calendarNow = Calendar.getInstance(TimeZone.getDefault(), Locale.ENGLISH);
            Calendar calendarLimit = saleTimeRange[1];
            // Milliseconds until the end; this is negative only if the end passes between the
            // clock read in getSaleTimeRange and this one.
            limitEpoch = calendarLimit.getTimeInMillis() - calendarNow.getTimeInMillis();
            if (limitEpoch < 0) {
                return saleCountdownText;
            }

            // Splits the remainder into units: 90,061,000 ms gives 1 day (86,400,000 ms), then 1
            // hour, 1 minute and 1 second.
            double limit = limitEpoch;
            final long days = (long) (limit / 24d / 60d / 60d / 1000d);
            limit -= days * 24d * 60d * 60d * 1000d;
            final long hours = (long) (limit / 60d / 60d / 1000d);
            limit -= hours * 60d * 60d * 1000d;
            final long minutes = (long) (limit / 60d / 1000d);
            limit -= minutes * 60d * 1000d;
            final long seconds = (long) (limit / 1000d);

            // show how much time to end of promotion, x days, y hours; x hours, y minutes; x minutes, x seconds
            if (days >= 1) {
                // Only the largest two units are shown, so the example above gives the
                // days-and-hours text with 1 and 1.
                saleCountdownText = ctx.getString(R.string.text_x_days_y_hours, String.valueOf(days), String.valueOf(hours));
            } else if (hours >= 1) {
                saleCountdownText = ctx.getString(R.string.text_x_hours_y_minutes, String.valueOf(hours), String.valueOf(minutes));
            } else if (hours < 1 && minutes >= 1) {
                saleCountdownText = ctx.getString(R.string.text_x_minutes, String.valueOf(minutes));
            } else {
                // Under one minute only seconds are shown, including 0 in the final second.
                saleCountdownText = ctx.getString(R.string.text_x_seconds, String.valueOf(seconds));
            }
        }
        return saleCountdownText;
    }

    @Nullable
    private static Calendar parseSaleTime(@Nullable String saleTime, int defaultHour, int defaultMinute, int defaultSecond) {
        if (TextUtils.isEmpty(saleTime)) {
            return null;
        }
        Calendar fixedSaleTime = null;
        // A space is taken to mean a date with a time, which is tried with the hours-and-minutes
        // ISO pattern first; if that fails, the date-only patterns below are still tried.
        if (saleTime.contains(" ")) {
            fixedSaleTime = DateUtils.parseServerTimeToLocal(
                saleTime, DateUtils.DATE_HM_ISO
            );
        }
        if (fixedSaleTime != null) {
            return fixedSaleTime;
        }
        // A date-only value gets the given time of day, so an end date covers the whole day up to
        // 23:59:59.
        fixedSaleTime = DateUtils.parseServerTimeToLocal(saleTime, DateUtils.DATE_ISO_DAY);
        if (fixedSaleTime != null) {
            fixedSaleTime.set(Calendar.HOUR_OF_DAY, defaultHour);
            fixedSaleTime.set(Calendar.MINUTE, defaultMinute);
            fixedSaleTime.set(Calendar.SECOND, defaultSecond);
            return fixedSaleTime;
        }
        // Last attempt, with the dotted date-time pattern; the result is null if every pattern
        // fails.
        fixedSaleTime = DateUtils.parseServerTimeToLocal(saleTime, DateUtils.DATE_TIME_DOTS);
        if (fixedSaleTime != null) {
            return fixedSaleTime;
        }
        return null;
    }

    public static Calendar[] getSaleTimeRange(@Nullable Product product) {
        if (product == null || !product.hasSaleInfo()) {
            return null;
        }
        Calendar saleStart = parseSaleTime(product.getSaleCounterStartTime(), 0, 0,0);
        // When only a date is given, the start defaults to midnight and the end to 23:59:59.
        Calendar saleEnd   = parseSaleTime(product.getSaleCounterEndTime(),   23, 59, 59);

        // A range that fails to parse or does not increase is logged and treated as no sale.
        if (saleStart == null || saleEnd == null) {
            LOG.info("isItemOnSale - failed to parse times, aborting"
                + " (saleStart: " + saleStart + ", saleEnd: " + saleEnd + ")");
            return null;
        } else if (!saleEnd.after(saleStart)) {
            LOG.info("isItemOnSale - the end of the sale must be after the start, aborting"
                + " (saleStart: " + DateUtils.formatCalendar(saleStart, DateUtils.DATE_HM_ISO)
                + ", saleEnd: " + DateUtils.formatCalendar(saleEnd, DateUtils.DATE_HM_ISO) + ")"
            );
            return null;
        }

        Calendar now = Calendar.getInstance(TimeZone.getDefault(), Locale.ENGLISH);

        // The range is returned only while now lies between start and end, both ends included.
        if ((saleStart != null && saleStart.after(now)) || (saleEnd != null && saleEnd.before(now))) {
            return null;
        } else {
            return new Calendar[] {saleStart, saleEnd};
        }
    }

    @SuppressWarnings("unused")
    public static boolean isItemOnSale(@Nullable Product product) {
        Calendar[] saleTime = getSaleTimeRange(product);
        return saleTime != null && saleTime.length == 2 && saleTime[0] != null && saleTime[1] != null;
    }
}
