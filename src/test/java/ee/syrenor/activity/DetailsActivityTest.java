package ee.syrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.syrenor.CatalogueTestSupport;
import ee.syrenor.R;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    @Test
    public void productFromTheStoreHomeShowsItsDetails() {
        MainActivity main = CatalogueTestSupport.startMain();
        CatalogueTestSupport.tapText(main, R.id.text_store_item_1_main, "Nukitsamees");
        DetailsActivity details = CatalogueTestSupport.follow(main, DetailsActivity.class);

        CatalogueTestSupport.waitForText(details, "Your price");
        assertEquals("Nukitsamees", details.getSupportActionBar().getTitle().toString());
        assertNotNull(CatalogueTestSupport.find(details, R.id.text_detail_price_current, "9.90"));
        assertNotNull(CatalogueTestSupport.find(details, 0, "Oskar Luts"));
        assertNotNull(CatalogueTestSupport.find(details, R.id.text_details_description, "Nukitsamees"));
        assertNotNull(CatalogueTestSupport.find(details, R.id.text_sale, "days"));
        assertNotNull(CatalogueTestSupport.find(details, R.id.text_store_item_1_main, "Sipsik"));
    }
}
