/*
 * Converts dp to pixels and reads screen, status bar and toolbar sizes from an Activity. When the
 * window or theme cannot provide a size, the reads fall back to fixed dp values converted through
 * dpToPixels.
 */
package ee.syrenor.logging;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Display;
import android.view.Window;

import app.logging.Logger;

import ee.syrenor.ui.AttrIds;

public class ScreenUtils {

    /*
        resolves dp values to pixels based on the displayed DisplayMetrics
     */
    public static int dpToPixels(Context context, float dp) {
        // A null context is logged and gives 0 instead of throwing.
        if (context == null) {
            Logger.getLogger(ScreenUtils.class).error("dpToPixels - context can't be null!");
            return 0;
        }
        Resources resources = context.getResources();
        // The cast truncates: 25 dp at density 2.625 is 65.625 and becomes 65.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int[] getScreenSize(Activity activity) {
        // Resource id 0 turns clamping off, so all four slots hold the raw size.
        return getScreenSizeClamped(activity, 0);
    }

    public static int[] getScreenSizeClamped(Activity activity, @DimenRes int dimenResource) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Slot 0 is the width capped by the resource, slot 1 is the height, which is never capped,
        // and slots 2 and 3 keep the raw width and height.
        int[] dimensions = new int[4];
        dimensions[0] = size.x;
        dimensions[1] = size.y;
        dimensions[2] = dimensions[0];
        dimensions[3] = dimensions[1];

        if (dimenResource != 0) {
            // With a width of 1440 and a 600-pixel dimen, slot 0 becomes 600 while slot 2 stays
            // 1440.
            int spec = activity.getResources().getDimensionPixelSize(dimenResource);
            if (dimensions[0] > spec) {
                dimensions[0] = spec;
            }
        }

        return dimensions;
    }

    public static int getStatusBarHeight(@NonNull Activity activity) {
        try {
            Rect rectangle = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // The top of the visible display frame is taken as the status bar height.
            int statusBarHeight = rectangle.top;
            return statusBarHeight;
        } catch (Throwable e) {
            Logger.getLogger(ScreenUtils.class).error(e, "getStatusBarHeight");
            // If the window cannot be read, 25dp is used.
            return dpToPixels(activity, 25.0f);
        }
    }

    public static int getToolBarHeight(Activity activity) {
        try {
            TypedValue tv = new TypedValue();
            // Three actionBarSize attributes are tried in order, and the first that resolves wins.
            if (activity.getTheme().resolveAttribute(AttrIds.actionBarSize, tv, true)) {
                return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            } else if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            } else if (activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, tv, true)) {
                return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
            Logger.getLogger(ScreenUtils.class).error(e, "getToolBarHeight");
        }
        // Reached when no attribute resolves or a lookup throws; 45 dp is then used.
        Logger.getLogger(ScreenUtils.class).warn("getToolBarHeight - had to use a fallback value!");
        return dpToPixels(activity, 45.0f);
    }
}
