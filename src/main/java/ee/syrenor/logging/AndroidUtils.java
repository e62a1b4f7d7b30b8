/*
 * Groups small Android helpers on a single Helper object, reached through the static instance
 * field because Helper's constructor is private. The helpers cover a status bar height lookup with
 * a caller-supplied fallback, a cursor close that swallows any Exception, and a builder append
 * that puts a separator only between non-empty pieces.
 */
package ee.syrenor.logging;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public final class AndroidUtils {
    public static final Helper instance = new Helper();

    public static final class Helper {
        private Helper() {
        }

        /**
         * getIdentifier returns 0 when no resource by that name exists, so the resourceId > 0 test
         * sends that case to def.
         */
        public final int getStatusBarHeight(Context context, int def) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : def;
        }

        public final void reportUnimplemented() {
            checkMethodName("This method");
        }

        public final void closeQuietly(Cursor cursor) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    // close failures are ignored
                }
            }
        }

        public final void checkMethodName(String methodName) {
            // no-op
        }

        /**
         * A null builder or empty value appends nothing. The separator is added only when the
         * builder already holds text, so "a" plus "b" with "," gives "a,b", while an empty builder
         * plus "b" gives just "b".
         */
        public final void appendWithSeparator(StringBuilder builder, String value, String separator) {
            if (builder != null && !TextUtils.isEmpty(value)) {
                if (builder.length() > 0 && !TextUtils.isEmpty(separator)) {
                    builder.append(separator);
                }
                builder.append(value);
            }
        }
    }
}
