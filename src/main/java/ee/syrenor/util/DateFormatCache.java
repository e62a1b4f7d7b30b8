/*
 * Hands out SimpleDateFormat instances keyed by pattern, locale display name and time-zone ID,
 * creating each on first request and keeping it for the life of the calling thread. Each thread
 * has its own map, so a returned format is reused only by the thread that got it, which matters
 * because SimpleDateFormat holds mutable state. FormatSpec stores a pattern, a locale and a zone
 * choice, and createFormat resolves them through getFormat.
 */
package ee.syrenor.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simplified cache with no cleanup. Assuming the total number of type
 * "DateFormat" instances is relatively small.
 */
public class DateFormatCache {
    /**
     * Concurrent hash-map for SimpleDateFormats
     */
    private static final ThreadLocal<Map<String, SimpleDateFormat>> formatCache = new ThreadLocal<Map<String, SimpleDateFormat>>() {
        @Override
        public Map<String, SimpleDateFormat> initialValue() {
            return new ConcurrentHashMap<>();
        }
    };

    public static SimpleDateFormat getFormat(String pattern, Locale locale, TimeZone zone) {
        Map<String, SimpleDateFormat> cache = formatCache.get();
        SimpleDateFormat format = cache.get(buildCacheKey(pattern, locale, zone));
        if (format == null) {
            format = new SimpleDateFormat(pattern, locale);
            format.setTimeZone(zone);
            cache.put(buildCacheKey(pattern, locale, zone), format);
        }

        return format;
    }

    private static String buildCacheKey(String pattern, Locale locale, TimeZone timeZone) {
        // The locale part is its display name in the device's default locale, so two locales with
        // the same display name share one entry.
        return pattern + "_" + locale.getDisplayName() + "_" + timeZone.getID();
    }

    public static class FormatSpec {
        private String pattern;
        private Locale locale;
        private TimeZone zone;
        private boolean utc;

        public FormatSpec(String pattern, Locale locale) {
            this(pattern, locale, TimeZone.getDefault(), true);
        }

        public FormatSpec(String pattern, Locale locale, TimeZone timeZone, boolean useDefaultTimeZone) {
            this.pattern = pattern;
            this.locale = locale;
            // When useDefaultTimeZone is true the given zone is dropped and utc is set, so
            // createFormat looks up TimeZone.getDefault() on every call rather than using the zone
            // passed here.
            this.zone = useDefaultTimeZone ? null : timeZone;
            this.utc = useDefaultTimeZone;
        }

        public FormatSpec(String pattern, Locale locale, boolean utc) {
            this(pattern, locale, TimeZone.getDefault(), utc);
        }

        public SimpleDateFormat createFormat() {
            return getFormat(this.pattern, this.locale, this.utc ? TimeZone.getDefault() : this.zone);
        }

    }
}
