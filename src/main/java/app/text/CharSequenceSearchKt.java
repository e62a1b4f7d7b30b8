/*
 * Searches a CharSequence for a substring, going backward from a start index in its public entry
 * points. indexOf applies mask defaults and lastIndexOf uses String.lastIndexOf for case-sensitive
 * String receivers. Otherwise indexOfImpl walks a progression of candidate positions. It tests
 * each position with String.regionMatches when both sides are Strings, or with the char-by-char
 * regionMatchesImpl otherwise.
 */
package app.text;

import app.ranges.AscendingRange;
import app.ranges.Progression;
import app.ranges.RangeBounds;

class CharSequenceSearchKt extends StringRegionKt {
    /**
     * Returns -1 for an empty sequence.
     */
    public static final int lastIndex(CharSequence receiver) {
        return receiver.length() - 1;
    }

    /**
     * Returns the first position, in walk order, where other matches in full, or -1 if there is
     * none. Forward searches use an ascending range and backward ones a descending progression.
     * RangeBounds builds both from startIndex, endIndex, 0 and the length or last index.
     */
    private static final int indexOfImpl(CharSequence charSequence, CharSequence other, int startIndex, int endIndex, boolean ignoreCase, boolean last) {
        Progression indices;
        if (!last) {
            indices = new AscendingRange(RangeBounds.atLeast(startIndex, 0), RangeBounds.atMost(endIndex, charSequence.length()));
        } else {
            // Searching from the end walks a descending progression.
            indices = RangeBounds.descending(RangeBounds.atMost(startIndex, lastIndex(charSequence)), RangeBounds.atLeast(endIndex, 0));
        }
        if (charSequence instanceof String && other instanceof String) {
            int first = indices.getFirst();
            int lastValue = indices.getLast();
            int step = indices.getStep();
            // An empty progression returns -1 before any comparison, for example first 5 and last
            // 2 with a positive step.
            if (step >= 0) {
                if (first > lastValue) {
                    return -1;
                }
            } else if (first < lastValue) {
                return -1;
            }
            while (!StringRegionKt.regionMatches((String) other, 0, (String) charSequence, first, other.length(), ignoreCase)) {
                // Reaching lastValue without a match ends the search. Otherwise first moves by
                // step, which is negative when searching backward.
                if (first == lastValue) {
                    return -1;
                }
                first += step;
            }
            return first;
        }
        int first = indices.getFirst();
        int lastValue = indices.getLast();
        int step = indices.getStep();
        if (step >= 0) {
            if (first > lastValue) {
                return -1;
            }
        } else if (first < lastValue) {
            return -1;
        }
        while (!regionMatchesImpl(other, 0, charSequence, first, other.length(), ignoreCase)) {
            if (first == lastValue) {
                return -1;
            }
            first += step;
        }
        return first;
    }

    public static final int lastIndexOf(CharSequence receiver, String string, int startIndex, boolean ignoreCase) {
        // Case-insensitive searches and non-String receivers go through indexOfImpl with end 0,
        // searching from startIndex back to index 0.
        if (ignoreCase || !(receiver instanceof String)) {
            return indexOfImpl(receiver, string, startIndex, 0, ignoreCase, true);
        }
        return ((String) receiver).lastIndexOf(string, startIndex);
    }

    // Bits 2 and 4 of the mask select the default start index and case sensitivity.
    public static int indexOf(CharSequence charSequence, String str, int startIndex, boolean ignoreCase, int mask, Object unused) {
        // For example, mask 6 overrides both passed values: the search starts at the last index
        // and is case-sensitive. The result comes from lastIndexOf, so it is the last match at or
        // before the start.
        if ((mask & 2) != 0) {
            startIndex = lastIndex(charSequence);
        }
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        return lastIndexOf(charSequence, str, startIndex, ignoreCase);
    }

    public static final boolean regionMatchesImpl(CharSequence receiver, int thisOffset, CharSequence other, int otherOffset, int length, boolean ignoreCase) {
        // Out-of-range regions give false rather than an exception. For a receiver of length 3 and
        // a length of 5, 3 - 5 = -2, so offset 0 fails. A zero length with valid offsets matches.
        if (otherOffset < 0 || thisOffset < 0 || thisOffset > receiver.length() - length || otherOffset > other.length() - length) {
            return false;
        }
        for (int index = 0; index < length; index++) {
            if (!CharCompareKt.equals(receiver.charAt(thisOffset + index), other.charAt(otherOffset + index), ignoreCase)) {
                return false;
            }
        }
        return true;
    }
}
