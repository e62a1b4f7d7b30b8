package ee.syrenor.ui;

import ee.syrenor.R;

/**
 * Theme attribute ids read by the screen helpers.
 */
public final class AttrIds {
    public static final int actionBarSize = R.attr.actionBarSize;

    private AttrIds() {
    }
}
