package ee.syrenor.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * This decoration draws a divider before every element inside recyclerview except the first one, or before every element if the drawFirst
 * parameter is set. Only works with LinearLayoutManager, since it is meant to simply draw dividers between every
 * element in recyclerview.
 */
@SuppressWarnings("unused")
public class DividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Nullable: when null, no offsets are added and nothing is drawn.
     */
    private Drawable divider;
    /**
     * When false, position 0 gets neither an offset nor a divider.
     */
    private boolean drawFirst;

    public DividerDecoration(Drawable divider){
        this(divider, false);
    }

    public DividerDecoration(Drawable divider, boolean drawFirst) {
        this.divider = divider;
        this.drawFirst = drawFirst;
    }

    /**
     * Throws IllegalStateException for any layout manager that is not a LinearLayoutManager, so a
     * grid or staggered manager fails on the first layout pass.
     */
    private int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        } else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }

    /**
     * Offsets every view by the size of the divider, except the first element when drawFirst is not set, which is not offset.
     */
    @Override
    public void getItemOffsets(Rect position, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(position, view, recyclerView, state);
        if (divider == null) {
            return;
        }

        // Views whose position is below 1 (the first item, or a view with no position) get a zero
        // rect, so no space is reserved for a divider there.
        if (!drawFirst && recyclerView.getChildPosition(view) < 1) {
            position.top = position.bottom = position.left = position.right = 0;
            return;
        }

        // The divider takes space only on the leading edge (top, or left when horizontal), which
        // matches where onDraw paints it.
        if (getOrientation(recyclerView) == LinearLayoutManager.VERTICAL) {
            position.top = divider.getIntrinsicHeight();
        } else {
            position.left = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDraw(c, parent, state);
            return;
        }

        // Initialization needed to calculate offset for properly positioning dividers
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();

            // Skips adapter position 0 (and views with no position) when drawFirst is false.
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (!drawFirst && parent.getChildPosition(child) < 1) {
                    continue;
                }
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                final int dividerHeight = divider.getIntrinsicHeight();
                // The divider ends at the child's top minus its top margin. For example, with top
                // 100, margin 4 and height 2, the divider spans 94 to 96. The variable named
                // bottom holds the upper edge.
                final int bottom = child.getTop() - params.topMargin - dividerHeight;
                final int top = bottom + dividerHeight;

                divider.setBounds(left, bottom, right, top);
                divider.draw(c);
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (!drawFirst && parent.getChildPosition(child) < 1) {
                    continue;
                }
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                final int dividerWidth = divider.getIntrinsicWidth();

                // The horizontal case mirrors the vertical one. With left 50, margin 0 and width
                // 3, the divider spans 47 to 50.
                final int left = child.getLeft() - params.leftMargin - dividerWidth;
                final int right = left + dividerWidth;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
