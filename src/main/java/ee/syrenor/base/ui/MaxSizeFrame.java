/*
 * Frame layout that caps its measured width and height at optional pixel limits. Limits come from
 * XML attributes via loadAttributes or from the setters at runtime, and onMeasure shrinks the
 * parent's offered size to them before FrameLayout measures the children. A limit of 0 means no
 * cap.
 */
package ee.syrenor.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ee.syrenor.resources.StyleableIds;

/**
 * Custom FrameLayout, so we can set maximum dimensions
 */
public class MaxSizeFrame extends FrameLayout
{
    private int maxWidth;
    private int maxHeight;

    public MaxSizeFrame(Context context)
    {
        super(context);
        maxWidth = 0;
        maxHeight = 0;
    }

    public MaxSizeFrame(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public MaxSizeFrame(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs)
    {
        // Missing attributes default to 0, which leaves that side uncapped; recycle sits in
        // finally so the TypedArray is released even if a read throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.MaxSizeFrame, 0, 0);
        try
        {
            maxWidth = typedArray.getDimensionPixelSize(StyleableIds.MaxSizeFrame_maxWidth, 0);
            maxHeight = typedArray.getDimensionPixelSize(StyleableIds.MaxSizeFrame_maxHeight, 0);
        }
        finally
        {
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Clamps only when the limit is positive and smaller than the offer, and keeps the mode:
        // maxWidth 300 with AT_MOST 500 becomes AT_MOST 300, while an offer of 200 passes
        // unchanged.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(width > maxWidth && maxWidth > 0 ? View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.getMode(widthMeasureSpec)) : widthMeasureSpec,
                height > maxHeight && maxHeight > 0 ? View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.getMode(heightMeasureSpec)) : heightMeasureSpec);
    }

    /**
     * requestLayout reruns measurement, so the new limit applies on the next layout pass.
     */
    public void setMaxHeight(int maxHeight)
    {
        this.maxHeight = maxHeight;
        invalidate();
        requestLayout();
    }

    public void setMaxWidth(int maxWidth)
    {
        this.maxWidth = maxWidth;
        invalidate();
        requestLayout();
    }
}
