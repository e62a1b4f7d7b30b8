/*
 * Shows a category's content as swipeable tabs. start packs the category id, title and display
 * mode into an Intent. onCreate reads them back, sets up the toolbar and calls displayTabs, which
 * fills a ViewPager linked to a TabLayout. Display modes 0 and 1 give a category list tab and a
 * newest-products tab. A swipe between tabs brings a hidden toolbar back through showToolbar,
 * which this class overrides to slide the toolbar container into place.
 */
package ee.syrenor.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;

import ee.syrenor.R;
import ee.syrenor.adapter.NamedFragmentAdapter;
import ee.syrenor.fragment.CategoryListFragment;
import ee.syrenor.fragment.ProductListFragment;
import ee.syrenor.util.AppUtil;

import java.util.ArrayList;

import app.logging.Logger;

public class ProductBrowseActivity extends BaseActivity {
    private TabLayout tabLayout; private ViewPager viewPager;
    private String categoryId;
    /**
     * Package-private; displayTabs reads it to pick which tabs are built.
     */
    int displayMode;
    /**
     * True only when onCreate ran without saved state; displayTabs uses it to decide whether to
     * reset the page.
     */
    private boolean firstLaunch;
    private NamedFragmentAdapter adapter;


    public static void start(Activity activity, String categoryId, String title, int displayMode) {
        Logger.forClass(ProductBrowseActivity.class).debug("start - categoryId: " + categoryId + ", displayMode: " + displayMode);
        Intent intent = new Intent(activity, ProductBrowseActivity.class);
        intent.putExtra("ee.syrenor.EXTRA_CATEGORY_ID", categoryId);
        intent.putExtra("ee.syrenor.EXTRA_TITLE", title);
        intent.putExtra("ee.syrenor.EXTRA_DISPLAY_MODE", displayMode);

        activity.startActivity(intent);
    }

    private void displayTabs() {
        logger.debug("displayTabs");
        ArrayList<Fragment> fragments = new ArrayList<>();

        // Any other display mode leaves the list empty, so the adapter gets no pages.
        if (displayMode == 0 || displayMode == 1) {
            fragments.add(CategoryListFragment.newInstance(categoryId));
            // The fourth argument is the sort order, fixed here rather than taken from the intent.
            fragments.add(ProductListFragment.newInstance(categoryId, getString(R.string.title_newest), true, "aeg", null));
        }

        adapter = new NamedFragmentAdapter(this, getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        // Page 0 is forced only on a fresh launch, so a recreated activity keeps the page the
        // pager restored.
        if(firstLaunch) {
            viewPager.setCurrentItem(0);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }


            @Override
            public void onPageScrollStateChanged(int i) {
                logger.debug("displayTabs: onPageScrollStateChanged: " + i);
                // Both dragging and settling count, so the toolbar reappears as soon as a swipe
                // begins and also while a page change settles.
                if (i == ViewPager.SCROLL_STATE_DRAGGING || i == ViewPager.SCROLL_STATE_SETTLING) {
                    if (isToolbarHidden()) {
                        showToolbar(true);
                    }
                }
            }
        });
    }

    @Override
    protected boolean supportsToolbarHiding() {
        return true;
    }

    @Override
    public void showToolbar(boolean animate) {
        if (toolbarContainer == null) {
            logger.error("showToolbar - failed, layoutToolbarContainer == null");
            return;
        }

        logger.debug("showToolbar");


        // Animating translationY back to 0 returns the container to its laid-out position; the
        // duration is 300 ms when animated and 0 otherwise.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(toolbarContainer, "translationY", 0.0F);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(animate ? 300L : 0L);

        animator.start();
        // Marked visible at once, not when the animation ends.
        toolbarHidden = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_browse_activity_layout);

        viewPager = (ViewPager) findViewById(R.id.viewpager_product_browse);

        // Keeps 1 page on each side alive on low-memory devices and 4 elsewhere.
        viewPager.setOffscreenPageLimit(AppUtil.isLowMemoryDevice(this) ? 1 : 4);

        tabLayout = (TabLayout) findViewById(R.id.tab_product_browse);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Defaults for a launch without extras are a null category and title and mode 0; getInt
        // also yields 0 when the mode key is absent.
        String title = categoryId = null;
        displayMode = 0;
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            categoryId = extras.getString("ee.syrenor.EXTRA_CATEGORY_ID");
            title = extras.getString("ee.syrenor.EXTRA_TITLE");
            displayMode = extras.getInt("ee.syrenor.EXTRA_DISPLAY_MODE");
        }

        setupToolbar(title, true);

        // Must be set before displayTabs, which reads it.
        firstLaunch = savedInstanceState == null;

        displayTabs();
    }

}
