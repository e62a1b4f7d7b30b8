package ee.syrenor.logging;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;

import ee.syrenor.base.dto.loyalty.LoyaltyVoucher;
import ee.syrenor.ui.contract.DateConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Class for FE only logic for loyalty vouchers
 */
public final class VoucherDisplayHelper {
    /**
     * Static-style entry point; all helpers live on this single Companion instance.
     */
    public static final Companion companion = new Companion();

    public static final class Companion {

        /**
         * Automatically converts the dp size defined in layout resources
         * to device dependent screen size in pixels.
         *
         * @param context - context for the display metrics
         * @param dp      - the dp size to convert
         * @return the pixel amount for the device
         */
        public final int dpToPixels(Context context, float dp) {
            Resources resources = context.getResources();
            // Truncates toward zero, e.g. 1.5dp at density 1.0 gives 1px, not 2.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        }

        /**
         * Takes a multi-word string in and splits it into multiple lines.
         * The part after the split is shown in bold.
         *
         * @param raw - the raw String
         * @return the adjusted Voucher name String with an additional line in between the words
         */
        public final CharSequence formatTwoLineTitle(String raw) {
            if (TextUtils.isEmpty(raw)) {
                return raw;
            }

            // Index of the first space, or -1 when there is none.
            int splitIndex = raw.indexOf(" ");

            // The space itself is dropped and replaced by a newline, so the text length stays the
            // same.
            if (splitIndex != -1 && splitIndex != raw.length()) {
                String adjusted = raw.substring(0, splitIndex) + "\n" + raw.substring(splitIndex + 1, raw.length());

                Spannable spannable = new SpannableStringBuilder(adjusted);
                // Bold starts at the newline index and runs to the end, e.g. "Free Ticket" gives
                // "Free\nTicket" with "\nTicket" bold.
                spannable.setSpan(new StyleSpan(Typeface.BOLD), splitIndex, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannable;
            } else {
                return raw;
            }
        }

        /**
         * Sorts the LoyaltyVouchers by their validUntil values first, and then
         * by their voucherNumber
         */
        public final void sortByValidUntil(final DateConverter timeUtil, ArrayList<LoyaltyVoucher> currentVoucherList) {
            // Null or empty lists are left untouched.
            if (currentVoucherList == null || currentVoucherList.size() == 0) {
                return;
            }

            Collections.sort(currentVoucherList, new VoucherComparator(timeUtil));
        }

        /**
         * Orders by parsed validUntil, then by voucherNumber as tie-breaker.
         */
        private static final class VoucherComparator<T> implements Comparator<LoyaltyVoucher> {

            final DateConverter timeUtil;

            VoucherComparator(DateConverter timeUtil) {
                this.timeUtil = timeUtil;
            }

            public final int compare(LoyaltyVoucher lhs, LoyaltyVoucher rhs) {
                if (lhs == null || rhs == null) {
                    // A null voucher counts as equal to anything, so nulls stay in no fixed place.
                    return 0;
                }

                int compareResult = 0;

                Calendar lhsValidUntil = this.timeUtil.parseDate(lhs.getValidUntil());
                Calendar rhsValidUntil = this.timeUtil.parseDate(rhs.getValidUntil());

                // If either date fails to parse, the dates count as equal and only the voucher
                // number decides.
                if (lhsValidUntil != null && rhsValidUntil != null) {
                    compareResult = lhsValidUntil.compareTo(rhsValidUntil);
                }

                if (compareResult != 0) {
                    return compareResult;
                }

                // Empty or missing numbers leave the result 0, so such vouchers keep their
                // relative order because the sort is stable.
                if (!TextUtils.isEmpty(lhs.getVoucherNumber()) && !TextUtils.isEmpty(rhs.getVoucherNumber())) {
                    compareResult = lhs.getVoucherNumber().compareTo(rhs.getVoucherNumber());
                }
                return compareResult;
            }
        }

        private Companion() {
        }
    }
}
