/*
 * Hosts a single product list for one category. start puts the category id, title, sort order and
 * optional display properties into an Intent. onCreate reads them, rejects a launch without a
 * category id, sets up the toolbar and adds the list fragment once.
 */
package ee.syrenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import ee.syrenor.R;
import ee.syrenor.fragment.ProductListFragment;
import ee.syrenor.util.ValueUtil;

import app.logging.Logger;

public class ProductListActivity extends BaseActivity {

    public static void start(Activity activity, String categoryId, String title, String sortOrder, @Nullable ValueUtil.ItemDisplayProperties suggestedProps) {
        Logger.forClass(ProductListActivity.class).debug("start - categoryId: " + categoryId + ", title: " + title);
        Intent intent = new Intent(activity, ProductListActivity.class);
        intent.putExtra("ee.syrenor.EXTRA_CATEGORY_ID", categoryId);
        intent.putExtra("ee.syrenor.EXTRA_TITLE", title);
        intent.putExtra("ee.syrenor.EXTRA_SORT_ORDER", sortOrder);
        // The properties are read back with getSerializable, so null is allowed and arrives as
        // null.
        intent.putExtra("ee.syrenor.EXTRA_SUGGESTED_PROPS", suggestedProps);

        activity.startActivity(intent);
    }

    private void showProductList(String categoryId, String title, String sortOrder, ValueUtil.ItemDisplayProperties suggestedProps) {
        logger.debug("setupProductListFragment");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An existing fragment under this tag, as after recreation, is kept as is; adding another
        // would stack a duplicate in the container.
        ProductListFragment productListFragment = (ProductListFragment) fragmentManager.findFragmentByTag("ee.syrenor.TAG_FRAGMENT_PRODUCT_LIST");
        if (productListFragment != null) {
            return;
        }

        productListFragment = ProductListFragment.newInstance(categoryId, title, false, sortOrder, suggestedProps);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.layout_fragment_container, productListFragment, "ee.syrenor.TAG_FRAGMENT_PRODUCT_LIST");
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_toolbar_hiding_activity_layout);

        // The two-argument getString falls back to this resource title only when the title extra
        // is absent or null.
        String title = getString(R.string.title_apollo);
        String categoryId = null;
        String sortOrder = null;
        ValueUtil.ItemDisplayProperties suggestedProps = null;
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            categoryId = extras.getString("ee.syrenor.EXTRA_CATEGORY_ID");
            title = extras.getString("ee.syrenor.EXTRA_TITLE", title);
            sortOrder = extras.getString("ee.syrenor.EXTRA_SORT_ORDER");
            suggestedProps = (ValueUtil.ItemDisplayProperties) extras.getSerializable("ee.syrenor.EXTRA_SUGGESTED_PROPS");
        }

        // Covers both a missing extras bundle and an empty id; the return stops the toolbar and
        // fragment setup from running on a finishing activity.
        if(TextUtils.isEmpty(categoryId)) {
            logger.error("No categoryId, aborting ..");
            finish();
            return;
        }

        setupToolbar(title, true);
        showProductList(categoryId, title, sortOrder, suggestedProps);
    }

    @Override
    protected boolean supportsToolbarHiding() {
        return true;
    }
}
