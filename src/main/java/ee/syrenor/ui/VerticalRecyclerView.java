/*
 * Makes a RecyclerView intercept touch streams only when the motion is mostly vertical, so
 * children that scroll sideways keep horizontal drags. Each intercept check combines the
 * superclass decision with a gesture detector whose scroll callback compares vertical and
 * horizontal distance, and every scroll step is logged at debug level.
 */
package ee.syrenor.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.logging.Logger;

public class VerticalRecyclerView extends RecyclerView {

    /**
     * Created in init from every constructor, and keeps gesture state across the events of one
     * touch stream.
     */
    private GestureDetector gestureDetector;

    public VerticalRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new VerticalScrollDetector());
        // Turn off the faded edge
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both calls always run, so the detector sees every event, including the down event,
        // and only events the superclass wants to intercept are intercepted.
        boolean superIntercepts = super.onInterceptTouchEvent(ev);
        // A down event goes to onDown, which returns false in SimpleOnGestureListener, so a down
        // event is never intercepted.
        boolean detectorIntercepts = gestureDetector.onTouchEvent(ev);
        return superIntercepts && detectorIntercepts;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    private class VerticalScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Logged before the decision, so the debug output shows both distances for every step.
            Logger.forInstance(VerticalRecyclerView.this).debug("onScroll - distanceY: " + distanceY + ", distanceX: " + distanceX);
            // Ties count as horizontal: distanceY 5 and distanceX 5 return false.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
