/*
 * Draws a purchase progress bar: a target icon, the background and filled lines for the current
 * progress, and euro amount labels under the line. Progress thresholds decide which of the zero,
 * total and current amount labels are drawn and where, so that they do not overlap. The current
 * and total fields are used directly as amounts, and all text is formatted through a
 * NumberUtilGateway that has to be set before any amounts appear.
 */
package ee.syrenor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import ee.syrenor.resources2.ColorResources;
import ee.syrenor.resources2.DimenResources;
import ee.syrenor.resources2.GeneralStrings;
import ee.syrenor.network.api.base.inter.NumberUtilGateway;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PurchaseProgressView extends BaseProgressView {

    /**
     * Above 0.20 the zero label is drawn at the left; below 0.75 the total is drawn at the right
     * and the current amount follows the line end, while from 0.75 up the current amount takes the
     * right end.
     */
    public final static double PRIZE_VALUE_TEXT_MIN_LIMIT = 0.20;
    public final static double PRIZE_VALUE_TEXT_MAX_LIMIT = 0.75;

    /**
     * Formatted zero amount, filled in onDraw once a gateway exists; its text height also sets the
     * baseline for every label.
     */
    private String prizeValueStartText = "";
    private Paint prizeMarkerPaint;
    private NumberUtilGateway numberUtilGateway;

    public PurchaseProgressView(Context context) {
        super(context);
        init();
    }

    public PurchaseProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PurchaseProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public PurchaseProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Anchored at the filled line's end: right-aligned from progress 0.15, so it ends at the line
     * end, and left-aligned below that, so on a short line it starts at the line end and extends
     * to the right.
     */
    private void drawAsCurrentPrizeValue(Canvas canvas, float baseLine, float currentPrizeValue) {
        prizeMarkerPaint.setTextAlign(progress >= 0.15 ? Paint.Align.RIGHT : Paint.Align.LEFT);
        prizeMarkerPaint.setColor(ContextCompat.getColor(getContext(), ColorResources.text_feature_club_1));
        // Skipped in the layout editor and while there is no gateway; amounts are rounded down to
        // whole units, so 12.99 is shown as 12 with the unit.
        if(!isInEditMode() && numberUtilGateway != null) {
            canvas.drawText(numberUtilGateway.formatCurrencyWithUnit(getContext(), BigDecimal.valueOf(currentPrizeValue), GeneralStrings.text_currency_euro_1, 0, RoundingMode.DOWN), lineProgressEndX, baseLine, prizeMarkerPaint);
        }
    }

    private void drawAsEndPrizeValue(Canvas canvas, float baseLine, float endPrizeValue) {
        prizeMarkerPaint.setTextAlign(Paint.Align.RIGHT);
        // Without a gateway the text stays empty and nothing visible is drawn.
        String formatedPrize = "";
        if(numberUtilGateway != null) {
            formatedPrize = numberUtilGateway.formatCurrencyWithUnit(getContext(), BigDecimal.valueOf(endPrizeValue), GeneralStrings.text_currency_euro_1, 0, numberUtilGateway.getDefaultRoundingMode());
        }
        prizeMarkerPaint.getTextBounds(formatedPrize, 0, formatedPrize.length(), prizeLabelBounds);
        canvas.drawText(formatedPrize, lineBackgroundEndX - prizeLabelBounds.width(), baseLine, prizeMarkerPaint);
    }

    private void drawAsStartPrizeValue(Canvas canvas, float baseLine) {
        prizeMarkerPaint.setTextAlign(Paint.Align.LEFT);
        // Drawn left-aligned at x 0, so the zero label starts at the view's left edge.
        canvas.drawText(prizeValueStartText, 0, baseLine, prizeMarkerPaint);
    }

    @Override
    protected void init() {
        super.init();

        progressLineHeight = dpToPixels(getContext(), 4);
        initProgressLinePaint();

        Paint progressLineShadowPaint = new Paint(lineBackgroundPaint);
        progressLineShadowPaint.setColor(Color.BLACK);
        progressLineShadowPaint.setAlpha(0x26);

        prizeMarkerPaint = new Paint();
        prizeMarkerPaint.setAntiAlias(true);
        prizeMarkerPaint.setDither(true);
        // Label text size is read in pixels from a dimension resource.
        prizeMarkerPaint.setTextSize(getResources().getDimensionPixelSize(DimenResources.loyalty_label_textsize));

        initPrizeLabel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();

        //no-op in case there is nothing to be drawn in the view
        if (width == 0 || height == 0) {
            log.debug("onDraw - width == 0 || height == 0");
            return;
        }

        // The zero label is filled lazily because the gateway may be set after construction.
        // Without a gateway, the text stays empty.
        if (TextUtils.isEmpty(prizeValueStartText) && numberUtilGateway != null) {
            prizeValueStartText = numberUtilGateway.formatCurrencyWithUnit(getContext(), BigDecimal.ZERO, GeneralStrings.text_currency_euro_1, 0, numberUtilGateway.getDefaultRoundingMode());
        }

        // The target icon is drawn first, so the lines paint over it wherever they overlap.
        calculateTargetCycle(width, height);
        drawTargetIcon(canvas);

        // Neither an offset nor an icon width is passed, since this bar has no item icons.
        drawProgressBackground(canvas, progressLineHeight, 0);
        drawProgressLine(canvas, progressLineHeight, 0, progress);

        //
        // Prize marker
        //

        prizeMarkerPaint.getTextBounds(prizeValueStartText, 0, prizeValueStartText.length(), prizeLabelBounds);
        // The bounds measured from the zero label place the baseline three line heights plus one
        // text height below the centre; a height of 400, an 8-pixel line and 30-pixel text give
        // 200 + 24 + 30 = 254.
        float prizeLabelY = height / 2f + progressLineHeight * 3 + prizeLabelBounds.height();

        // The zero and total labels use this colour; drawAsCurrentPrizeValue switches the paint to
        // another colour, which is why it is set again on every draw.
        prizeMarkerPaint.setColor(ContextCompat.getColor(getContext(), ColorResources.text_feature_club_5));

        if (progress > PRIZE_VALUE_TEXT_MIN_LIMIT) {
            drawAsStartPrizeValue(canvas, prizeLabelY);
        }

        // total is passed as the amount, so the right-hand label shows the target value.
        if (progress < PRIZE_VALUE_TEXT_MAX_LIMIT && !isInEditMode()) {
            drawAsEndPrizeValue(canvas, prizeLabelY, total);
        }

        if (progress < PRIZE_VALUE_TEXT_MAX_LIMIT ) {
            // At progress 0.5 with current 50 and total 100, the labels read zero at the left, 100
            // at the right and 50 at the line end.
            drawAsCurrentPrizeValue(canvas, prizeLabelY, current);
        } else {
            drawAsEndPrizeValue(canvas, prizeLabelY, current);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Until this is called the amount labels stay empty; the next onDraw formats the zero label.
     */
    public void setNumberUtilGateway(@NonNull NumberUtilGateway numberUtilGateway) {
        this.numberUtilGateway = numberUtilGateway;
    }

    public void setTargetDrawable(@DrawableRes int targetDrawable) {
        this.targetIconDrawable = ContextCompat.getDrawable(getContext(), targetDrawable);
    }

}
