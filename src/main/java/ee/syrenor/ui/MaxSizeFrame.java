/*
 * Limits how large a FrameLayout may measure by shrinking the size in each incoming measure spec
 * to a maximum width or height while keeping the spec's mode. The maximums come from XML
 * attributes or from the setters, and a maximum of zero or less turns the limit off for that axis.
 */
package ee.syrenor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ee.syrenor.resources.StyleableIds;

/**
 *
 * A FrameLayout that will respect the att_max_width &amp; att_max_height attributes and not let the
 * child surpass the specified sizes.
 */
public class MaxSizeFrame extends FrameLayout {

    /**
     * Zero means no limit; the one-argument constructor leaves both at zero.
     */
    private int maxWidthPx;
    private int maxHeightPx;

    public MaxSizeFrame(Context context) {
        super(context);

        maxWidthPx = 0;
        maxHeightPx = 0;
    }

    public MaxSizeFrame(Context context,  AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public MaxSizeFrame(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                StyleableIds.MaxSizeFrame,
                0, 0
        );

        try {
            // Styleable index 1 is read as the maximum width and index 0 as the maximum height,
            // each defaulting to 0.
            maxWidthPx = typedArray.getDimensionPixelSize(1, 0);
            maxHeightPx = typedArray.getDimensionPixelSize(0, 0);
        } finally {
            // Recycled in finally so the typed array is released even if reading a dimension
            // throws.
            typedArray.recycle();
        }
    }

    /**
     * Only a size larger than a positive maximum is replaced: an AT_MOST 1080 width with a 600
     * maximum becomes AT_MOST 600, and the mode of the spec is never changed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSize > maxWidthPx && maxWidthPx > 0) {
            int maxWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidthPx, MeasureSpec.getMode(widthMeasureSpec));
            widthMeasureSpec = maxWidthMeasureSpec;
        }

        if (heightSize > maxHeightPx && maxHeightPx > 0) {
            int maxHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeightPx, MeasureSpec.getMode(heightMeasureSpec));
            heightMeasureSpec = maxHeightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int heightPx) {
        maxHeightPx = heightPx;

        // requestLayout runs onMeasure again so the new limit takes effect.
        invalidate();
        requestLayout();
    }

    public void setMaxWidth(int widthPx) {
        maxWidthPx = widthPx;

        invalidate();
        requestLayout();
    }
}
