/*
 * Adds trailing space after the last adapter item of a LinearLayoutManager list, on the right when
 * horizontal and on the bottom when vertical; all other items keep the default offsets.
 */
package ee.syrenor.decoration;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LastItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public LastItemOffsetDecoration(int spacing) {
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
        // The last item is the view whose adapter position equals getItemCount() - 1, so with 5
        // items only position 4 matches; a null or empty adapter takes the default path.
        if (parent.getAdapter() == null || parent.getAdapter().getItemCount() == 0 || parent.getAdapter().getItemCount() - 1 != parent.getChildAdapterPosition(view)) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }

        // getOrientation throws IllegalStateException when the layout manager is not a
        // LinearLayoutManager.
        if (getOrientation(parent) == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, spacing, 0);
        } else {
            outRect.set(0, 0, 0, spacing);
        }
    }
}
