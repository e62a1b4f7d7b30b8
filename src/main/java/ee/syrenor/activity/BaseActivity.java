package ee.syrenor.activity;

import android.animation.ObjectAnimator;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import ee.syrenor.R;

/**
 * Base of the browsing screens: a toolbar (in layout_toolbar_container) that lists can slide away
 * while they scroll, with the search and cart actions.
 */
public class BaseActivity extends BaseAuthActivity {

    protected ViewGroup toolbarContainer;
    /**
     * The view that slides away with the toolbar.
     */
    protected View toolbarLayout;
    protected int toolbarHeight;
    protected boolean toolbarHidden;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbarContainer = (ViewGroup) findViewById(R.id.layout_toolbar_container);
        toolbarLayout = toolbarContainer;
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
    }

    /**
     * Whether the toolbar may slide away while a list scrolls.
     */
    protected boolean supportsToolbarHiding() {
        return false;
    }

    /**
     * Whether the toolbar shows its actions at all.
     */
    public boolean isToolbarAllowed() {
        return true;
    }

    /**
     * Whether the search action is shown.
     */
    protected boolean isStorePageShown() {
        return true;
    }

    /**
     * Whether the shopping cart action is shown.
     */
    protected boolean isStoreOrWishListPageShown() {
        return true;
    }

    @Override
    protected boolean hasShoppingCart() {
        return isStoreOrWishListPageShown();
    }

    public boolean isToolbarHidden() {
        return toolbarHidden;
    }

    public void hideToolbar(boolean animate) {
        if (toolbarContainer == null || !supportsToolbarHiding()) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(toolbarContainer, "translationY", -toolbarHeight);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(animate ? 300L : 0L);
        animator.start();
        toolbarHidden = true;
    }

    public void showToolbar(boolean animate) {
        if (toolbarContainer == null) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(toolbarContainer, "translationY", 0f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(animate ? 300L : 0L);
        animator.start();
        toolbarHidden = false;
    }

    /**
     * Called after the screen switched its page, so the toolbar actions follow it.
     */
    protected void onPageNavigated() {
        invalidateOptionsMenu();
    }

    protected void setAppTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isToolbarAllowed()) {
            return false;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem search = menu.findItem(R.id.menu_search);
        if (search != null) {
            search.setVisible(isStorePageShown());
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
