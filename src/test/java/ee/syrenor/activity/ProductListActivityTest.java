/*
 * Robolectric tests for the product list screen, covering both ways it ends. A category's "Show
 * all" row lists its products newest first and stops at a short last page, leaving exactly three
 * items. A list started directly in another category loads its next page once the recycler is
 * scrolled to the last item. Each wait polls until the adapter's count or text matches, because
 * pages arrive asynchronously.
 */
package ee.syrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.syrenor.CatalogueTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    @Test
    public void categoryRowOpensTheWholeCategoryListedToItsEnd() {
        MainActivity main = CatalogueTestSupport.startMain();
        CatalogueTestSupport.tapText(main, R.id.text_store_row_header_more, "Show all");
        ProductListActivity list = CatalogueTestSupport.follow(main, ProductListActivity.class);
        // The action bar title comes from the category row that was tapped.
        assertEquals("Raamatud", list.getSupportActionBar().getTitle().toString());

        // Newest first: scrolling down to the end shows the oldest book, and the short page ends the list.
        CatalogueTestSupport.waitForText(list, "Nukitsamees");
        RecyclerView recycler = list.findViewById(R.id.recycler_product_list);
        // Jumping to the last adapter position is what makes the list ask for more, so the oldest
        // book can only appear after this.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        ShopTestSupport.waitUntil("the end of the list", () -> CatalogueTestSupport.find(list, R.id.text_store_item_1_main, "Tõde ja õigus I") != null);
        assertNotNull(CatalogueTestSupport.find(list, R.id.text_store_item_1_main, "Väike tähetark"));
        // Three rows in all means the short page stopped the paging and added nothing after it.
        assertEquals(3, recycler.getAdapter().getItemCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        MainActivity main = CatalogueTestSupport.startMain();
        // Starts the list straight from the main screen instead of through a tapped row.
        ProductListActivity.start(main, "1914", "Vihikud", "aeg", null);
        ProductListActivity list = CatalogueTestSupport.follow(main, ProductListActivity.class);

        RecyclerView recycler = list.findViewById(R.id.recycler_product_list);
        // The adapter may still be null right after setup, so the wait checks for it before
        // counting rows.
        ShopTestSupport.waitUntil("the first page", () -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 1);
        int firstPage = recycler.getAdapter().getItemCount();
        recycler.scrollToPosition(firstPage - 1);
        // Any growth past the first page's count proves a second page was appended.
        ShopTestSupport.waitUntil("the second page", () -> recycler.getAdapter().getItemCount() > firstPage);
    }
}
