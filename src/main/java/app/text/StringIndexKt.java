/*
 * Public entry point that passes every argument unchanged to the package-private
 * CharSequenceSearchKt.indexOf, mask handling included.
 */
package app.text;

public final class StringIndexKt extends StringExtensionsKt {
    public static int indexOf(CharSequence charSequence, String str, int startIndex, boolean ignoreCase, int mask, Object unused) {
        return CharSequenceSearchKt.indexOf(charSequence, str, startIndex, ignoreCase, mask, unused);
    }
}
