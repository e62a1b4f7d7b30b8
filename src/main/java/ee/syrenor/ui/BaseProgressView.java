/*
 * Draws a horizontal progress bar that ends in a target icon on the right, with a label written
 * around a circle centred on that icon. Setters store the amounts, colours and label. The init
 * helpers create the paints, path and bounds objects. calculateTargetCycle then fixes the circle's
 * centre and radius from the measured size, and the draw helpers rely on those values, so it must
 * run before them. The background line's endpoints are kept in fields, because drawProgressLine
 * reuses them to place the progress line on top of it.
 */
package ee.syrenor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.Dimension;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.logging.Logger;

import ee.syrenor.resources2.ColorResources;
import ee.syrenor.util.ScreenUtils;

/**
 * Base view used for adding a progress bar to your interface.
 */
public abstract class BaseProgressView extends View {

	/**
	 * Amount reached, clamped by setProgress to the range from zero to total.
	 */
	protected float current;

	protected float total;

	/**
	 * Ratio current / total as set by setProgress; drawProgressLine gets its ratio as a parameter
	 * rather than reading this field.
	 */
	protected float progress;

	protected String labelText;

	protected Logger log;

	protected int heightMin;

	protected int widthMin;

	protected int emptyProgressLineColorRes;

	protected int progressColorRes;

	protected Paint prizeLabelPaint;

	protected Paint prizeTextPaint;

	protected Rect prizeLabelBounds;

	/**
	 * Pixel offset passed to drawTextOnPath as the vertical offset; negative values place the text
	 * above the path.
	 */
	protected int prizeTextVOffset;

	protected float superScriptSize;

	/**
	 * Radius of the target circle; once calculateTargetCycle has run, it is half the icon's
	 * intrinsic width, truncated to an int.
	 */
	protected int circleRadius;

	protected float circleX;

	protected float circleY;

	/**
	 * Left end of the background line, written by drawProgressBackground and reused by
	 * drawProgressLine as the start of the progress line.
	 */
	protected int lineBackgroundStartX;

	protected float lineBackgroundStartY;

	protected float lineBackgroundEndX;

	protected float lineBackgroundEndY;

	protected float lineProgressEndX; // progress is along x axis only

	protected Paint lineBackgroundPaint;

	protected Paint lineProgressPaint;

	@Dimension
	protected float progressLineHeight;

	protected Drawable targetIconDrawable;

	protected Path priceLabelPath;

	protected Matrix priceLabelMatrix;

	protected RectF priceLabelPathBounds;

	protected Rect priceLabelTextBounds;

	public BaseProgressView(Context context) {
		super(context);
		labelText = getClass().getSimpleName();
		log = Logger.forClass(this);
	}

	public BaseProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		labelText = getClass().getSimpleName();
		log = Logger.forClass(this);
	}

	public BaseProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		labelText = getClass().getSimpleName();
		log = Logger.forClass(this);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BaseProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		labelText = getClass().getSimpleName();
		log = Logger.forClass(this);
	}

    /**
     * The circle's left edge touches startX and the line starts at the circle's centre, so the
     * left end looks rounded. For example, with strokeWidth 10 and startX 20, the circle is
     * centred at 25 with radius 5 and spans 20 to 30.
     */
    private void drawLineWithRoundedStartCorners(@NonNull Canvas canvas, float startX, float startY, float stopX, float stopY, Paint paint, float strokeWidth) {
        float offsetX = strokeWidth / 2.0f;
        canvas.drawCircle(startX + offsetX, startY, offsetX, paint); // startX is left-most here
        canvas.drawLine(startX + offsetX, startY, stopX, stopY, paint);
    }

    private void updateEmptyProgressLineColorRes() {
        int colorRes = this.emptyProgressLineColorRes;
        // Zero is never a valid resource id, so it stands for "no colour chosen" and the platform
        // grey is used instead.
        if (colorRes == 0) {
            colorRes = android.R.color.darker_gray;
        }
        // Relies on lineBackgroundPaint already existing, so this only works once
        // initProgressLinePaint has run.
        this.lineBackgroundPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
    }

    private void updateProgressLineColorRes() {
        int colorRes = this.progressColorRes;
        if (colorRes == 0) {
            // black as an opposite to empty progress line
            colorRes = android.R.color.black;
        }
        this.lineProgressPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * Needs labelText, prizeLabelPaint and prizeLabelBounds from initPrizeLabel and a non-null
     * targetIconDrawable.
     */
    protected void calculateTargetCycle(int measuredWidth, int measuredHeight) {

        prizeLabelPaint.getTextBounds(labelText, 0, labelText.length(), prizeLabelBounds);
		// For example, a label 14 px high with an offset of -5 px gives 14·2 + 5·2 = 38.
		superScriptSize = prizeLabelBounds.height() * 2.0f + Math.abs(prizeTextVOffset) * 2.0f;
        circleRadius = (int) ((getMeasuredHeight() - superScriptSize) / 2.0f);
        // The radius that is kept comes from the icon. With a measured width of 300 and an icon 40
        // px wide, the radius is 20 and circleX is 280, so the icon touches the right edge.
        circleRadius = (int) (targetIconDrawable.getIntrinsicWidth() / 2.0f);

		// target center point x (scale right end)
        circleX = measuredWidth - circleRadius;
		// target center point y
        circleY = measuredHeight / 2.0f;
    }

    protected int dpToPixels(Context context, float size) {
        // Converts density-independent pixels to pixels and truncates the result; for example, 10
        // dp at density 2.0 gives 20.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
    }

    protected void drawProgressBackground(Canvas canvas, float backgroundLineHeight, int maxAllowedStrokeWidth) {

        lineBackgroundPaint.setStrokeWidth(backgroundLineHeight);

        // The line starts this many pixels from the left edge, so a stroke of up to that width is
        // not clipped at the edge.
        lineBackgroundStartX = 0 + maxAllowedStrokeWidth;
        lineBackgroundStartY = circleY;
        lineBackgroundEndX = getBackgroundLineEndX();
        lineBackgroundEndY = lineBackgroundStartY;
        drawLineWithRoundedStartCorners(canvas, lineBackgroundStartX, lineBackgroundStartY, lineBackgroundEndX, lineBackgroundEndY, lineBackgroundPaint, backgroundLineHeight);
    }

	protected void drawProgressLine(Canvas canvas, float maxAllowedProgressLineWidth, float strokeSize, float progress) {

        // The background line length is scaled by the ratio. For example, a line from 0 to 200 at
        // progress 0.5 ends at 100.
        lineProgressEndX = lineBackgroundStartX + (lineBackgroundEndX - lineBackgroundStartX) * progress;

        // At zero progress nothing is drawn, because even an empty line would still show its
        // rounded start.
        if (progress > 0) {

            if (progress < 1.0f) {
                // Below full progress, the end moves right by half the stroke width. At full
                // progress it stays exactly at the background line's end.
                lineProgressEndX = lineProgressEndX + strokeSize / 2.0f;
            }

			lineProgressPaint.setStrokeWidth(maxAllowedProgressLineWidth);
            drawLineWithRoundedStartCorners(canvas, lineBackgroundStartX, lineBackgroundStartY, lineProgressEndX, lineBackgroundEndY, lineProgressPaint, maxAllowedProgressLineWidth);

        }
	}

    protected void drawSuperScript(Canvas canvas, float verticalOffset) {

        prizeLabelPaint.getTextBounds(labelText, 0, labelText.length(), priceLabelTextBounds);

        priceLabelPath.reset();
        // The label path is a circle around the target icon, using the same centre and radius.
        priceLabelPath.addCircle(circleX, circleY, circleRadius, Path.Direction.CW);
        priceLabelMatrix.reset();
        priceLabelPath.computeBounds(priceLabelPathBounds, true);
        // The circle is rotated 90 degrees about its own centre, which moves the point on the
        // circle where the text starts.
        priceLabelMatrix.postRotate(90.0f, priceLabelPathBounds.centerX(), priceLabelPathBounds.centerY());
        priceLabelPath.transform(priceLabelMatrix);

        prizeLabelPaint.setTextAlign(Paint.Align.CENTER);
        // adjust label text start
        float maxLabelTextWidth = 2.0f * (float) Math.PI * circleRadius / 3.0f; // circumference divided into three parts
        if (priceLabelTextBounds.width() > maxLabelTextWidth) {
            log.info("drawSuperScript: " + labelText + " is long, need to move it .. (" + verticalOffset + ")");
        } else {
            verticalOffset = 0.0f; // label is centered, no need for additional offset along the path
        }
		// The offset is passed as drawTextOnPath's horizontal offset along the path, and
		// prizeTextVOffset as its distance from the path.
		canvas.drawTextOnPath(labelText, priceLabelPath, verticalOffset, prizeTextVOffset, prizeLabelPaint);
	}

    protected void drawTargetIcon(Canvas canvas) {
        if (targetIconDrawable != null) {
            // The icon is drawn at its intrinsic size, centred on the circle centre.
            float targetIconX = circleX - (targetIconDrawable.getIntrinsicWidth() / 2.0f);
            float targetIconY = circleY - (targetIconDrawable.getIntrinsicHeight() / 2.0f);
            targetIconDrawable.setBounds((int) targetIconX, (int) targetIconY, (int) (targetIconX + targetIconDrawable.getIntrinsicWidth()), (int) (targetIconY + targetIconDrawable.getIntrinsicHeight()));
            targetIconDrawable.draw(canvas);
        }
    }

    /**
     * Line end coordinate along x axis.
     *
     * Be careful to call this method after {@link #calculateTargetCycle} ..
     * @return x coordinate where the background line ends, left of the target icon
     */
    protected float getBackgroundLineEndX() {
        // This is the icon's left edge. With circleX 280 and an icon 40 px wide, the line ends at
        // 260.
        return circleX - (targetIconDrawable.getIntrinsicWidth() / 2.0f);
    }

    protected void init() {
        // Starts with zero progress out of 100, so progress is 0.
        setProgress(0.0f, 100.0f);
        heightMin = ScreenUtils.dpToPx(getContext(), 100.0f);
        widthMin = ScreenUtils.dpToPx(getContext(), 300.0f);
        setMinimumHeight(heightMin);
        setMinimumWidth(widthMin);
    }

    protected void initPrizeLabel() {
		prizeTextPaint = new Paint();
        prizeTextPaint.setAntiAlias(true);
		prizeTextPaint.setDither(true);
        prizeTextPaint.setColor(ContextCompat.getColor(getContext(), ColorResources.text_feature_club_14));
        prizeTextPaint.setFakeBoldText(true);
        // The label paint copies the text paint's anti-aliasing, dithering, colour and bold
        // setting, then gets its own 14 dp text size.
        prizeLabelPaint = new Paint(prizeTextPaint);
        prizeLabelPaint.setTextSize(ScreenUtils.dpToPx(getContext(), 14.0f));
        prizeLabelBounds = new Rect();
        priceLabelPath = new Path();
        prizeTextVOffset = ScreenUtils.dpToPx(getContext(), -5.0f);
        priceLabelMatrix = new Matrix();
        priceLabelPathBounds = new RectF();
        priceLabelTextBounds = new Rect();
    }

    protected void initProgressLinePaint() {
        lineBackgroundPaint = new Paint();
        updateEmptyProgressLineColorRes();
        // The progress paint is copied from the background paint after that paint's colour is set;
        // the next call then replaces the colour.
        lineProgressPaint = new Paint(lineBackgroundPaint);
        updateProgressLineColorRes();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Set height of the background progress line.
     * <p/>
     * Note: paddings and margins of the view will make UI look thicker then the value of this property.
     *
     * @param progressLineHeight line height
     */
    public void setProgressLineHeight(@Dimension float progressLineHeight) {
        this.progressLineHeight = progressLineHeight;
    }

    /**
     * Set color for background progress line.
     *
     * @param emptyProgressLineColorRes color resource id
     */
    public void setEmptyLineColorRes(@ColorRes int emptyProgressLineColorRes) {
        this.emptyProgressLineColorRes = emptyProgressLineColorRes;
        updateEmptyProgressLineColorRes();
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    /**
     * Set progress as a ratio of current to total amount.
     *
     * @param current current amount, clamped to the range from zero to total
     * @param total   total amount
     */
    public void setProgress(float current, float total) {
        log.info("setProgress start - current: " + current + ", total: " + total);
        // For example, current 150 with total 100 becomes 100, giving progress 1.0, and current -5
        // becomes 0.
        current = Math.max(current, 0.0f);
        current = Math.min(current, total);
        current = Math.max(current, 0.0f);
        total = Math.max(current, total);

        this.current = current;
        this.total = total;
        this.progress = current / total;
        log.info("setProgress end: " + progress + "(" + this.current + ", " + this.total + ")");
    }

    /**
     * Set color for front progress line.
     *
     * @param progressColorRes color resource id
     */
    public void setProgressLineColorRes(@ColorRes int progressColorRes) {
        this.progressColorRes = progressColorRes;
        updateProgressLineColorRes();
    }
}
