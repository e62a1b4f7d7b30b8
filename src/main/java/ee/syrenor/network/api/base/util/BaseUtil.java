/*
 * Static, null-tolerant helpers for building strings, comparing them without regard to case or by
 * number, generating masked aliases, reporting sizes for logs, reading error bodies and pulling
 * video ids out of YouTube links. Most helpers treat null and empty strings alike through
 * TextUtils.isEmpty and return a neutral result (false, null, "0" or the input) instead of
 * throwing. The case-insensitive helpers lower-case with Locale.ENGLISH, so their results do not
 * vary with the device locale.
 */
package ee.syrenor.network.api.base.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import ee.syrenor.base.dto.RetrofitError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseUtil {

    /**
     * The first alternative takes the id after "v=" or "v/", the second the id after "youtu.be/".
     * The lookbehinds are zero-width, so the whole match is just the id, ending at any other
     * character such as '&' or '?'.
     */
    public static final Pattern PATTERN_YOUTUBE_ID = Pattern.compile("(?<=v(=|/))([-a-zA-Z0-9_]+)|(?<=youtu.be/)([-a-zA-Z0-9_]+)");


    /**
     * The separator goes in only between pieces. With an empty builder, append(sb, "A", ", ")
     * gives "A", and a further "B" gives "A, B". A null builder or an empty piece leaves
     * everything unchanged.
     */
    public static void append(StringBuilder descriptionStringBuilder, String subServiceName,
                              String separator) {
        if (descriptionStringBuilder != null && !TextUtils.isEmpty(subServiceName)) {
            if (descriptionStringBuilder.length() > 0 && !TextUtils.isEmpty(separator)) {
                descriptionStringBuilder.append(separator);
            }
            descriptionStringBuilder.append(subServiceName);
        }
    }

    public static void appendToList(List<String> list, String data) {
        if (!TextUtils.isEmpty(data) && list != null) {
            list.add(data);
        }
    }

    /**
     * Unlike String.contains, an empty what returns false here.
     */
    public static final boolean contains(String src, String what) {
        return !TextUtils.isEmpty(src) && !TextUtils.isEmpty(what) && src.contains(what);
    }

    public static final boolean containsIgnoreCase(String src, String what) {
        final String safeSrc = src;
        final String safeWhat = what;

        return !TextUtils.isEmpty(safeSrc) && !TextUtils.isEmpty(safeWhat) && safeSrc.toLowerCase(Locale.ENGLISH).contains(safeWhat.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Matches whole elements, not substrings: {"Foo","bar"} against "FOO" is true, against "fo"
     * false. Null elements never match.
     */
    public static boolean containsIgnoreCase(String[] array, String compareWith) {
        if (!TextUtils.isEmpty(compareWith) && array != null && array.length != 0) {
            for (String arrayValue : array) {
                if (TextUtils.equals(toLowerCase(arrayValue), toLowerCase(compareWith))) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * An exact string match comes first, so two nulls are equal. Otherwise both are parsed as
     * ints, so "007" equals "7". Inputs such as "7.0", " 7" or values beyond int range fail to
     * parse and give false.
     */
    public static boolean equalsAsStringOrInt(String n1, String n2) {
        boolean result = TextUtils.equals(n1, n2);
        if (result) {
            return true;
        } else {
            if (TextUtils.isEmpty(n1) || TextUtils.isEmpty(n2)) {
                return false;
            } else {
                try {
                    int i1 = Integer.parseInt(n1);
                    int i2 = Integer.parseInt(n2);
                    return i1 == i2;
                } catch (NumberFormatException e) {
                }
            }
        }
        return false;
    }

    /**
     * Two nulls are equal. Null against empty stays false, because lower-casing runs only when
     * both values are non-empty.
     */
    public static boolean equalsIgnoreCase(String value1, String value2) {
        boolean equals = TextUtils.equals(value1, value2);
        if (!equals && !TextUtils.isEmpty(value1) && !TextUtils.isEmpty(value2)) {
            equals = TextUtils.equals(value1.toLowerCase(Locale.ENGLISH),
                    value2.toLowerCase(Locale.ENGLISH));
        }
        return equals;
    }


    /**
     * Emits stars characters, masking all but the last originalText.length() with '*', and puts
     * dash before each dashStep-th position except the first: (8, 4, "1234", "-") gives
     * "****-1234". When the text is longer than stars, the offset is negative and only the text's
     * last stars characters show: (4, 0, "123456", "-") gives "3456".
     */
    public static String generateAlias(int stars, int dashStep, String originalText, String dash) {
        if (stars < 1) {
            return "";
        }
        int letters = 0;
        if (originalText != null) {
            letters = originalText.length();
        }
        StringBuilder result = new StringBuilder();
        String o = "*";
        for (int i = 0; i < stars; i++) {
            if (dashStep > 0 && i != 0 && i % dashStep == 0 && !TextUtils.isEmpty(dash)) {
                result.append(dash);
            }
            if (originalText != null && i >= (stars - letters)) {
                o = originalText.substring(i - (stars - letters), i - (stars - letters) + 1);
            } else {
                o = "*";
            }
            result.append(o);
        }
        return result.toString();
    }

    @Nullable
    public static String getErrorResponseAsJSON(RetrofitError err) {
        if (err != null && err.getResponse() != null && err.getResponse().errorBody() != null) {
            try {
                return err.getResponse().errorBody().string();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Null and empty both give "0". The compiler picks this overload when the static type is
     * ArrayList, and the List one otherwise.
     */
    public static String logArrayListSize(ArrayList data) {
        if(data != null) {
            return String.valueOf(data.size());
        } else {
            return "0";
        }
    }

    public static String logArrayListSize(List data) {
        if(data != null) {
            return String.valueOf(data.size());
        } else {
            return "0";
        }
    }

    public static String logMapSize(Map data) {
        if(data != null) {
            return String.valueOf(data.size());
        } else {
            return "0";
        }
    }

    /**
     * Only the first match is returned; empty input or no match gives null.
     */
    public static String parseVideoIdFromYoutubeLink(String youtubeLink) {
        if (!TextUtils.isEmpty(youtubeLink)) {
            Matcher matcher = PATTERN_YOUTUBE_ID.matcher(youtubeLink);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return null;
    }


    public static String toLowerCase(String value) {
        return toLowerCase(value, Locale.ENGLISH);
    }

    /**
     * A null or empty value, or a null locale, comes back unchanged.
     */
    public static String toLowerCase(String value, Locale encoding) {
        if (!TextUtils.isEmpty(value) && encoding != null) {
            value = value.toLowerCase(encoding);
        }
        return value;
    }

    public static String trimSafe(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        return value.trim();
    }
}
