/*
 * Adds a leading offset to the item at adapter position 0 of a RecyclerView that uses a
 * LinearLayoutManager, while every other item keeps the superclass's default offsets.
 */
package ee.syrenor.decoration;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Allow to set margin for the first item contained by RecyclerView, margin is set depending of current layout orientation.
 */
public class FirstItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public FirstItemSpacingDecoration(int spacing) {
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
        // A missing adapter, an empty adapter or any view other than position 0 takes the default
        // path, so only the first item is ever changed.
        if (parent.getAdapter() == null || parent.getAdapter().getItemCount() == 0 || parent.getChildAdapterPosition(view) != 0) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }

        // Vertical lists get spacing on the top edge, and horizontal lists get all four offsets
        // set to zero; getOrientation throws IllegalStateException for a non-linear layout
        // manager.
        if (getOrientation(parent) == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, spacing, 0, 0);
        }
    }
}
