/*
 * Lets nested scrolling pass through a SwipeRefreshLayout while it is disabled or already
 * refreshing, so those scrolls do not reach the refresh handling. In those states the scroll
 * deltas are handed to the nested-scrolling parent unchanged.
 */
package ee.syrenor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class SwipeRefreshLayoutEx extends SwipeRefreshLayout{
    public SwipeRefreshLayoutEx(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @SuppressLint("NewApi")
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (isEnabled() && !isRefreshing()) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        } else {
            // Both consumed and unconsumed deltas go to the parent, and the null array means no
            // window offset is returned.
            dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null);
        }
    }
}
