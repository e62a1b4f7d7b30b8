/*
 * Keeps a clickable span's normal link styling but draws it without an underline.
 */
package ee.syrenor.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class NoUnderlineClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Set after the superclass call so it overrides the underline that call turns on.
        ds.setUnderlineText(false);
    }
}
