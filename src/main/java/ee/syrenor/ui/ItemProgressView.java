/*
 * Draws a progress line with one icon per item on it, then a target icon. Icons for items the
 * filled part has not reached use the empty drawable, and the others use the filled drawable.
 * onDraw lets the base class compute positions from the measured size, then draws the background
 * line, the filled line and the icons in that order, so the icons paint over the lines. Icon size
 * comes from the empty drawable's intrinsic size, shrunk to fit the line, and is cached on first
 * request. No icons are drawn until setProgressDrawables has supplied both the empty and the
 * filled drawable.
 */
package ee.syrenor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

/**
 * A progress bar having item icons as markers inside it
 */
public class ItemProgressView extends BaseProgressView {
	protected Drawable progressEmptyDrawable;
	protected Drawable progressFilledDrawable;
	/**
	 * Width at index 0 and height at index 1, filled lazily by the first call to either getter.
	 */
	protected int[] progressDrawableSizes;

	public ItemProgressView(Context context) {
		super(context);
		init();
	}

	public ItemProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ItemProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(21)
	public ItemProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Icons are spaced evenly: the line length plus a third of an icon width is divided by total,
	 * and icon i starts at i times that spacing, centred vertically on circleY. A line from 0 to
	 * 300 with 30-pixel icons and total 5 gives a spacing of 62, so the last icon spans 248 to
	 * 278; a total of zero or less draws nothing.
	 */
	private void drawProgressIcons(Canvas canvas) {
		if (progressEmptyDrawable == null || progressFilledDrawable == null) {
			return;
		}

		final int progressDrawableCalculatedWidth = getProgressDrawableCalculatedWidth();
		final int progressDrawableCalculatedHeight = getProgressDrawableCalculatedHeight();

		float progressDrawableSpace = (lineBackgroundEndX + progressDrawableCalculatedWidth / 3f - lineBackgroundStartX) / total;

		for (int i = 0; i < total; i++) {
			float left = i * progressDrawableSpace;
			float right = left + progressDrawableCalculatedWidth;
			float top = circleY - progressDrawableCalculatedHeight / 2f;
			float bottom = top + (float) progressDrawableCalculatedHeight;

			final Drawable progressDrawable;
			// An icon is filled only when its right edge is at or before the line end scaled by
			// progress; with a line end of 300 and progress 0.5, an icon ending at 150 is filled
			// and one ending at 151 is empty.
			if (right > lineBackgroundEndX * progress) {
				progressDrawable = progressEmptyDrawable;
			} else {
				progressDrawable = progressFilledDrawable;
			}

			progressDrawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
			progressDrawable.draw(canvas);
		}
	}

	/**
	 * Scales the drawable size down when all the drawables would not fit on the background line
	 * 
	 * @return width and height of a progress drawable
	 */
	protected int[] calculateProgressDrawableSize() {
		// Sizes start from the empty drawable, and the filled drawable is drawn at the same size.
		int[] sizes = { progressEmptyDrawable.getIntrinsicWidth(), progressEmptyDrawable.getIntrinsicHeight() };

		// Shrinks only when total icons at full width would reach the line end; each icon then
		// gets 90% of its share, and the height keeps the aspect ratio, so a 100x50 icon with a
		// line end of 400 and total 5 becomes 72x36.
		if (getBackgroundLineEndX() <= total * sizes[0]) {
			float aspectRatio = (float) sizes[0] / sizes[1];
			float targetWidth = (int) ((getBackgroundLineEndX() / total) * 0.9f);
			sizes[0] = (int) targetWidth;
			sizes[1] = (int) (targetWidth / aspectRatio);

			log.debug("calculateProgressDrawableSize: Making the drawables smaller to fit - " + sizes[0] + "x" + sizes[1] + "(" + aspectRatio + ")");
		}

		return sizes;
	}

	/**
	 * Both getters return 0 while there is no empty drawable, so onDraw can ask for the width
	 * before any drawables are set.
	 */
	protected int getProgressDrawableCalculatedHeight() {
		if (progressEmptyDrawable == null) {
			return 0;
		}
		if (progressDrawableSizes == null) {
			progressDrawableSizes = calculateProgressDrawableSize();
		}
		return progressDrawableSizes[1];
	}

	protected int getProgressDrawableCalculatedWidth() {
		if (progressEmptyDrawable == null) {
			return 0;
		}
		if (progressDrawableSizes == null) {
			progressDrawableSizes = calculateProgressDrawableSize();
		}
		return progressDrawableSizes[0];
	}

	/**
	 * Runs from every constructor after the base constructor, setting a 4 dp line height and
	 * preparing the label and line paints.
	 */
	@Override
	protected void init() {
		super.init();

		progressLineHeight = dpToPixels(getContext(), 4);
		initPrizeLabel();
		initProgressLinePaint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// no-op in case there is nothing to be drawn in the view
		if (width == 0 || height == 0) {
			log.debug("onDraw - width == 0 || height == 0");
			return;
		}

		calculateTargetCycle(width, height);

		boolean drawProgressDrawables = progressEmptyDrawable != null;
		// With icons, a quarter of the icon width is passed to the background as its offset, so a
		// 40-pixel icon gives 10.
		final int offsetX = drawProgressDrawables ? (int) (getProgressDrawableCalculatedWidth() / 4f) : 0;
		drawProgressBackground(canvas, progressLineHeight, offsetX);

		float progr = progress;
		// When current equals total, the stored progress is used unchanged; otherwise current 3 of
		// total 5 gives a line fraction of (3 - 1) / 5 = 0.4, and current 0 gives 0.
		if (current != total) {
			// Until the target is reached, the line ends at the last completed item
			progr = Math.max(0, current - 1f) / total;
		}

		// Without a filled drawable the line gets no icon width.
		drawProgressLine(canvas, progressLineHeight, progressFilledDrawable != null ? progressFilledDrawable.getIntrinsicWidth() : 0, progr);
		// Icons are drawn after both lines so they cover them, and the target icon is drawn last.
		drawProgressIcons(canvas);

		drawTargetIcon(canvas);
	}

	/**
	 * Loads all three drawables from resources; until this is called no item icons are drawn,
	 * because both the empty and filled drawables are still null.
	 */
	public void setProgressDrawables(@DrawableRes int emptyDrawable, @DrawableRes int filledDrawable, @DrawableRes int targetDrawable) {
		this.progressEmptyDrawable = ContextCompat.getDrawable(getContext(), emptyDrawable);
		this.progressFilledDrawable = ContextCompat.getDrawable(getContext(), filledDrawable);
		this.targetIconDrawable = ContextCompat.getDrawable(getContext(), targetDrawable);
	}
}
