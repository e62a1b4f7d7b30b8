/*
 * Keeps a NestedScrollView from taking over touch streams that are not mostly vertical, so
 * children that scroll sideways keep them. Each intercept check asks both the superclass and a
 * gesture detector, and the view intercepts only when both say yes.
 */
package ee.syrenor.ui;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A NestedScrollView that only intercepts touch events of mostly vertical scrolls.
 */
public class VerticalNestedScrollView extends NestedScrollView {

  /**
   * Fed every event that reaches onInterceptTouchEvent, so it can follow a touch stream from its
   * down event onward.
   */
  private GestureDetector gestureDetector;

  public VerticalNestedScrollView(Context context) {
    super(context);
    init(context);
  }

  public VerticalNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public VerticalNestedScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    gestureDetector = new GestureDetector(context, new VerticalScrollDetector());
    // Turn off the faded edge
    setFadingEdgeLength(0);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // The superclass runs first so the scroll view keeps tracking the drag even when its answer is
    // discarded.
    boolean intercept = super.onInterceptTouchEvent(ev);
    // The gesture detector is always fed the event
    boolean verticalScroll = gestureDetector.onTouchEvent(ev);
    // A step of 3 pixels sideways and 10 down counts as vertical; 10 sideways and 3 down does not,
    // and the child keeps the event.
    return intercept && verticalScroll;
  }


  private class VerticalScrollDetector extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // Equal distances count as not vertical.
      return Math.abs(distanceY) > Math.abs(distanceX);
    }
  }
}
