/*
 * Gives list pages one scroll listener that decides on each scroll whether the host BaseActivity's
 * toolbar hides or shows. Subclasses add getScrollListener to their RecyclerView and remove the
 * same instance when the view goes. isCategoryVisible gates it, so pages hidden in a pager never
 * move the toolbar.
 */
package ee.syrenor.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import ee.syrenor.activity.BaseActivity;

/**
 * A list page whose scrolling slides the host's toolbar away (scrolling down) and back (scrolling
 * up), while the page is the visible one.
 */
public abstract class ToolbarHidingFragment extends CategoryBarFragment {

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateToolbarOnScroll(recyclerView, (LinearLayoutManager) recyclerView.getLayoutManager(), dx, dy);
        }
    };

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    protected void updateToolbarOnScroll(RecyclerView recyclerView, LinearLayoutManager layoutManager, int dx, int dy) {
        if (!isCategoryVisible() || !(getActivity() instanceof BaseActivity) || layoutManager == null) {
            return;
        }
        BaseActivity activity = (BaseActivity) getActivity();
        // e.g. dy = 12 with first visible item 3 and the toolbar showing hides it; dy = -5, or any
        // scroll that leaves item 0 first, shows a hidden toolbar again.
        if (dy > 0 && !activity.isToolbarHidden() && layoutManager.findFirstVisibleItemPosition() > 0) {
            activity.hideToolbar(true);
        } else if ((dy < 0 || layoutManager.findFirstVisibleItemPosition() == 0) && activity.isToolbarHidden()) {
            activity.showToolbar(true);
        }
    }
}
