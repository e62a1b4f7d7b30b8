/*
 * Small view and display helpers: converting dp to pixels, measuring a view against given sizes,
 * and reading the display size with an optional width cap.
 */
package ee.syrenor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.DimenRes;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

public class ScreenUtils {

	/**
	 * The cast truncates, so 10dp at density 1.5 gives 15 and 1dp at density 0.75 gives 0.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static void measureView(View view, int portraitContainerWidth, int portraitImageViewMeasureType, int portraitImageHeight, int portraitImageMeasureType) {
		// A zero width or height counts as not known yet, and measuring is skipped.
		if (view == null || portraitContainerWidth == 0 || portraitImageHeight == 0) {
			return;
		}
		view.measure(
				View.MeasureSpec.makeMeasureSpec(portraitContainerWidth, portraitImageViewMeasureType),
				View.MeasureSpec.makeMeasureSpec(portraitImageHeight, portraitImageMeasureType));
	}

	/**
	 * Returns [cappedWidth, height, width, height]; for example, a 1440-wide display with a 600px
	 * maximum gives [600, h, 1440, h]. A resource id of 0 means no cap.
	 */
	public static int[] getScreenSize(Activity context, @DimenRes int maxWidthResourceId) {
		Display display = context.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int[] result = new int[4];
		int width = size.x;
		int height = size.y;
		result[0] = width;
		result[1] = height;
		result[2] = width;
		result[3] = height;
		if (maxWidthResourceId != 0) {
			int desiredMax = context.getResources().getDimensionPixelSize(maxWidthResourceId);
			if (result[0] > desiredMax) {
				result[0] = desiredMax;
			}
		}
		return result;
	}
}
