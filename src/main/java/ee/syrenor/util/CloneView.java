/*
 * Shows a still copy of another view. setSource stores the source and renders it once into an
 * RGB_565 bitmap over a white background. onDraw then stretches that bitmap into this view's
 * padded area. The copy is only redrawn when setSource is called again. clearSource and
 * recycleBitmap free the bitmap.
 */
package ee.syrenor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CloneView extends View
{

	protected Paint paint;
	private Bitmap bitmap; // bitmap containing the pixels of the source view
	private Rect srcRect;
	private Rect dstRect;
	private View captureSource;

	public CloneView(Context context)
	{
		super(context);
		paint = new Paint();
	}

	public CloneView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint = new Paint();
	}

	public CloneView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		paint = new Paint();
	}

	/**
	 * Does nothing until a source is set. A new bitmap takes the source's measured size, so the
	 * source must be measured first, because Bitmap.createBitmap throws on a zero width or height.
	 */
	private void updateBitmap()
	{
		if(captureSource == null) return;

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		float vwidth = captureSource.getMeasuredWidth();
		float vheight = captureSource.getMeasuredHeight();

		if(bitmap != null && (bitmap.getWidth() != width || bitmap.getHeight() != height))
			recycleBitmap();

		if(bitmap == null)
			bitmap = Bitmap.createBitmap((int) vwidth, (int) vheight, Bitmap.Config.RGB_565);

		Canvas c = new Canvas(bitmap);
		// RGB_565 has no alpha, so painting white first makes transparent parts of the source show
		// as white rather than black.
		c.drawColor(Color.WHITE);
		captureSource.draw(c);
		srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		dstRect = new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

		// postInvalidate schedules onDraw and may be called off the UI thread.
		postInvalidate();
	}

	public void recycleBitmap()
	{
		if(bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
	}

	public void clearSource()
	{
		captureSource = null;

		if(bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if(bitmap != null && paint != null)
		{
			// Recomputed on each draw so later size or padding changes are honoured. For example,
			// a 200x100 view with 10 px padding gives (10, 10, 190, 90).
			dstRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}

	public void setSource(View view)
	{
		// Recycles the old bitmap before the new capture.
		clearSource();
		captureSource = view;
		updateBitmap();
	}
}
