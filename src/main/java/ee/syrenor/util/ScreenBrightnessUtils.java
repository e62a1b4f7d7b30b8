/*
 * Raises one activity's window brightness to full, overriding the system setting for that window
 * only; any error is logged and ignored.
 */
package ee.syrenor.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import app.logging.Logger;

public class ScreenBrightnessUtils {
    public static void setMaxScreenBrightness(@NonNull Activity activity) {
        if (activity == null) { return; }
        try {
            Window window = activity.getWindow();

            // raise the screen brightness of this window to the max
            WindowManager.LayoutParams params = window.getAttributes();
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            // The brightness change takes effect only once the modified params are written back to
            // the window.
            window.setAttributes(params);
            Logger.forClass(ScreenBrightnessUtils.class).debug( "setScreenBrightnessToMaxFor");
        } catch (Throwable e) {
            Logger.forClass(ScreenBrightnessUtils.class).error(e, "setScreenBrightnessToMaxFor");
        }
    }
}
