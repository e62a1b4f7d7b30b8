/*
 * Compares a region of one String with another through String.regionMatches. It picks the
 * case-sensitive overload unless ignoreCase is true, and both overloads return false for
 * out-of-range offsets.
 */
package app.text;

class StringRegionKt extends CharSequenceBase {
    public static final boolean regionMatches(String str, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        if (!ignoreCase) {
            return str.regionMatches(thisOffset, other, otherOffset, length);
        }
        return str.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
    }
}
