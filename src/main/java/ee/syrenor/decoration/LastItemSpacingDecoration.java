/*
 * Gives the last adapter item extra space on its trailing edge, chosen from the
 * LinearLayoutManager orientation, while earlier items fall through to the default offsets.
 */
package ee.syrenor.decoration;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Allow to set margin for the last item contained by RecyclerView, margin is set depending of current layout orientation.
 */
public class LastItemSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Offset amount written to a single edge of the last item's Rect; it is stored unchanged.
     */
    private final int spacing;

    public LastItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    private int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        } else {
            throw new IllegalStateException("This decorator can only be used with a LinearLayoutManager.");
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For 3 items only the view at adapter position 2 gets spacing; the empty-adapter check
        // keeps a view with no position from matching getItemCount() - 1.
        if (parent.getAdapter() == null || parent.getAdapter().getItemCount() == 0 || parent.getAdapter().getItemCount() - 1 != parent.getChildAdapterPosition(view)) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }

        // Horizontal lists put the spacing on the right and vertical ones on the bottom; any other
        // layout manager makes getOrientation throw.
        if (getOrientation(parent) == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, spacing, 0);
        } else {
            outRect.set(0, 0, 0, spacing);
        }
    }
}
