package ee.syrenor.logging;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/*
 * This class caches date formatters per thread, as SimpleDateFormat is not threadsafe.
 *
 * This implementation uses java.util.concurrent.ConcurrentHashMap as the parent container and
 * java.lang.ThreadLocal for storing unique date formats according to thread and parameters.
 * The pattern, locale and time zone are used as the map key.
 */

public class DateFormatCache {

    /*
        A ThreadLocal container for storing the unique formats.
     */
    private static final ThreadLocal<Map<String, SimpleDateFormat>> formatCache = new ThreadLocal<Map<String, SimpleDateFormat>>() {
        // Each thread gets its own map, so a format is never shared between threads.
        @Override
        public Map<String, SimpleDateFormat> initialValue() {
            return new ConcurrentHashMap<>();
        }
    };

    // Container for all the parameters required by the formatter - locale and pattern most importantly
    public static class FormatRequest {
        private String pattern;
        private Locale locale;
        private TimeZone timeZone;
        private boolean useDefaultZone;

        public FormatRequest(String pattern, Locale locale, TimeZone timeZone, boolean useDefaultZone) {
            this.pattern = pattern;
            this.locale = locale;
            // The zone is dropped when the default is used, so getFormat reads the default zone at
            // call time and follows later changes.
            this.timeZone = useDefaultZone ? null : timeZone;
            this.useDefaultZone = useDefaultZone;
        }

        public FormatRequest(String pattern, Locale locale, boolean useDefaultZone) {
            this(pattern, locale, TimeZone.getDefault(), useDefaultZone);
        }

        public SimpleDateFormat getFormat() {
            // Formats are cached per thread; callers must not keep or pass the instance to another
            // thread.
            return DateFormatCache.getFormat(pattern, locale, useDefaultZone ? TimeZone.getDefault() : timeZone);
        }
    }

    /*
        Uses the parameters to lookup a matching SimpleDateFormat instance from the ThreadLocal container.
        If a matching format is not found, a new one is created according the parameters.
     */
    public static SimpleDateFormat getFormat(String pattern, Locale locale, TimeZone timeZone) {
        SimpleDateFormat format;
        Map<String, SimpleDateFormat> map = formatCache.get();

        // The key is built twice here; key building must stay deterministic for the lookup to hit.
        if ((format = map.get(buildCacheKey(pattern, locale, timeZone))) == null) {
            format = new SimpleDateFormat(pattern, locale);
            format.setTimeZone(timeZone);
            map.put(buildCacheKey(pattern, locale, timeZone), format);
        }

        return format;
    }

    /*
        Builds a cache key based on parameters.
     */
    private static String buildCacheKey(String pattern, Locale locale, TimeZone timeZone) {
        // The display name depends on the device language, so the same locale can give different
        // keys if it changes; a null locale or zone throws.
        return pattern + "_" + locale.getDisplayName() + "_" + timeZone.getID();
    }
}
