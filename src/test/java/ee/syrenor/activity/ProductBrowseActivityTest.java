/*
 * Robolectric test that walks the category tree from the store tab on the main screen down to a
 * leaf category. It checks that the leaf opens the product list rather than another browse level.
 */
package ee.syrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.syrenor.CatalogueTestSupport;
import ee.syrenor.R;

@RunWith(RobolectricTestRunner.class)
public class ProductBrowseActivityTest {

    @Test
    public void categoryTreeIsBrowsedFromTheStoreDownToALeaf() {
        MainActivity main = CatalogueTestSupport.startMain();
        CatalogueTestSupport.openStoreTab(main, "Books");
        CatalogueTestSupport.tapText(main, R.id.text_category_item, "Books");
        // follow hands back the browse screen that the tap on main started, so the next tap
        // happens on the child level.
        ProductBrowseActivity browse = CatalogueTestSupport.follow(main, ProductBrowseActivity.class);

        CatalogueTestSupport.tapText(browse, R.id.text_category_item, "Lasteraamatud");
        // Reading the next started intent only inspects what the tap asked for, without creating
        // the list screen.
        Intent leaf = shadowOf(browse).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), leaf.getComponent().getClassName());
        assertEquals("685", leaf.getStringExtra("ee.syrenor.EXTRA_CATEGORY_ID"));
        assertEquals("Lasteraamatud", leaf.getStringExtra("ee.syrenor.EXTRA_TITLE"));
    }
}
