/*
 * Draws TextView text turned a quarter turn, reading top to bottom unless the gravity asks for
 * bottom alignment, in which case it reads bottom to top. Measuring swaps the width and height
 * specs and then the results, so the text layout is built as if the view lay on its side, and
 * drawing rotates the canvas around that layout.
 */
package ee.syrenor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 *
 * A TextView that can display content vertically
 */
public class VerticalTextView extends AppCompatTextView {

  /**
   * True for text reading downward and false for text reading upward; it is set only in the
   * constructors, from the gravity at that time.
   */
  boolean topDown;

  public VerticalTextView(Context context) {
    super(context);
    init();
  }

  public VerticalTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    final int gravity = getGravity();
    // Bottom vertical gravity selects upward text and is changed to top while the horizontal bits
    // stay, so BOTTOM|CENTER_HORIZONTAL becomes TOP|CENTER_HORIZONTAL.
    if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
      setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
      topDown = false;
    } else {
      topDown = true;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The colour and drawable state are set by hand because the layout is drawn directly, without
    // the superclass onDraw.
    TextPaint textPaint = getPaint();
    textPaint.setColor(getCurrentTextColor());
    textPaint.drawableState = getDrawableState();

    canvas.save();

    if (topDown) {
      // Moving by the width and then rotating 90 degrees puts the layout origin at the top right
      // with lines running down; the other branch puts it at the bottom left with lines running
      // up.
      canvas.translate(getWidth(), 0);
      canvas.rotate(90);
    } else {
      canvas.translate(0, getHeight());
      canvas.rotate(-90);
    }

    // Padding is applied after the rotation, in the text's own coordinates.
    canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

    getLayout().draw(canvas);
    canvas.restore();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The swapped specs measure the text lying flat along the view's height, and the result is
    // swapped back, so text measuring 100x40 gives a view 40 wide and 100 tall.
    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
  }
}
