/*
 * Search screen. onCreate sets a layout with an untitled toolbar and gives the toolbar and a
 * separate fake elevation view a 2 dp elevation. It then adds a SearchFragment once.
 */
package ee.syrenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import ee.syrenor.R;
import ee.syrenor.fragment.SearchFragment;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.ViewUtils;

public class SearchActivity extends BaseAuthActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);

        activity.startActivity(intent);
    }

    private void showSearchFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SearchFragment productListFragment = (SearchFragment) fragmentManager.findFragmentByTag("ee.syrenor.TAG_FRAGMENT_SEARCH");
        // The fragment is already present, as after recreation; adding it again would duplicate
        // it.
        if (productListFragment != null) {
            return;
        }

        productListFragment = SearchFragment.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.layout_fragment_container, productListFragment, "ee.syrenor.TAG_FRAGMENT_SEARCH");
        transaction.commit();
    }

    @Override
    protected int getNavigationIcon() {
        return R.drawable.ic_arrow_back_grey600_24dp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_activity_layout);

        setupToolbar("", false);

        // 2 dp is converted to pixels for the current display density before it is applied to both
        // views.
        ViewUtils.applyElevation(this, AppUtil.dpToPx(this, 2.0F), getToolbar(), findViewById(R.id.view_fake_elevation));

        showSearchFragment();
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
