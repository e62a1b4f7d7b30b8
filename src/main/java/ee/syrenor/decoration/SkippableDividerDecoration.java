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
 * element in recyclerview. If any ViewHolder of a child implements DividerFilter divider might not be drawn if ViewHolder.isDividerEnabled() returns false.
 */
@SuppressWarnings("unused")
public class SkippableDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Nullable: when null, this decoration has no effect.
     */
    private Drawable divider;
    /**
     * When false, position 0 is not offset and gets no divider.
     */
    private boolean drawFirst;

    public SkippableDividerDecoration(Drawable divider){
        this(divider, false);
    }

    public SkippableDividerDecoration(Drawable divider, boolean drawFirst) {
        this.divider = divider;
        this.drawFirst = drawFirst;
    }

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

        // Unlike DividerDecoration, this uses the adapter position, so a view with no position
        // (-1) also gets zero offsets.
        if (!drawFirst && recyclerView.getChildAdapterPosition(view) < 1) {
            position.top = position.bottom = position.left = position.right = 0;
            return;
        }

        // Space is still reserved for items whose ViewHolder disables the divider. DividerFilter
        // only skips drawing, so a blank gap is left where the divider would be.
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
                if (!drawFirst && parent.getChildAdapterPosition(child) < 1) {
                    continue;
                }
                // Only ViewHolders that implement DividerFilter can veto their divider. All other
                // ViewHolders always get one.
                if (parent.getChildViewHolder(child) instanceof DividerFilter && !((DividerFilter) parent.getChildViewHolder(child)).isDividerEnabled()) {
                    continue;
                }

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                final int dividerHeight = divider.getIntrinsicHeight();
                // The divider sits just above the child's top margin. For example, with top 100,
                // margin 4 and height 2, it spans 94 to 96.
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
                if (!drawFirst && parent.getChildAdapterPosition(child) < 1) {
                    continue;
                }
                if (parent.getChildViewHolder(child) instanceof DividerFilter && !((DividerFilter) parent.getChildViewHolder(child)).isDividerEnabled()) {
                    continue;
                }

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                final int dividerWidth = divider.getIntrinsicWidth();

                // The divider sits just left of the child's left margin. For example, with left
                // 50, margin 0 and width 3, it spans 47 to 50.
                final int left = child.getLeft() - params.leftMargin - dividerWidth;
                final int right = left + dividerWidth;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Implement this on a ViewHolder to suppress the divider drawn before that item. The offset is
     * kept.
     */
    public interface DividerFilter {
        boolean isDividerEnabled();
    }
}
