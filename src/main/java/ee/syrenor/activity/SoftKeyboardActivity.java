package ee.syrenor.activity;

import android.view.WindowManager;

/**
 * Base of the form screens: the window makes room for the soft keyboard instead of being covered
 * by it, and the keyboard does not open by itself.
 */
public class SoftKeyboardActivity extends BaseAuthActivity {

    /**
     * Binds the window to the soft keyboard; called once the content is set.
     */
    protected void bindImage() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
