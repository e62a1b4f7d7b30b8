package ee.syrenor.ui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A Swipe refresh layout which allows for keeping other elements fixed during refresh.
 * The first child is a container; its first visible child decides whether the content can still scroll up.
 */

public class SwipeRefreshMultiChildLayout extends SwipeRefreshLayoutEx{
  public SwipeRefreshMultiChildLayout(Context context) {
    super(context);
  }

  public SwipeRefreshMultiChildLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean canChildScrollUp() {
    // Only applies when the first child is a non-empty container. Otherwise the default check is
    // used.
    if(getChildCount() >= 1  && getChildAt(0) instanceof ViewGroup &&  ((ViewGroup)getChildAt(0)).getChildCount() > 0) {
      ViewGroup container = (ViewGroup) getChildAt(0);

      for (int i = 0; i < container.getChildCount(); i++) {
        View child = container.getChildAt(i);
        // Only the first visible child decides. Hidden children before it are skipped, and later
        // ones are ignored.
        if(child.getVisibility() == View.VISIBLE) {
          return ViewCompat.canScrollVertically(child, -1);
        }
      }

    }

    // This is also reached when the container has no visible child.
    return super.canChildScrollUp();
  }
}
