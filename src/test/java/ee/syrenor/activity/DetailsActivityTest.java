/*
 * Checks the product details screen in two ways. Opened from the store home, it must show the
 * title, price, author, description, sale countdown and related products. When loading fails, it
 * must offer retry and cancel; this second test builds DetailsActivity directly with a product id
 * extra.
 */
package ee.syrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.syrenor.CatalogueTestSupport;
import ee.syrenor.CheckoutTestSupport;
import ee.syrenor.R;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    @Test
    public void productFromTheStoreHomeShowsItsDetails() {
        MainActivity main = CatalogueTestSupport.startMain();
        CatalogueTestSupport.tapText(main, R.id.text_store_item_1_main, "Nukitsamees");
        DetailsActivity details = CatalogueTestSupport.follow(main, DetailsActivity.class);

        // "Your price" appears with the loaded details, so waiting for it keeps the later finds
        // from running against an empty screen.
        CatalogueTestSupport.waitForText(details, "Your price");
        assertEquals("Nukitsamees", details.getSupportActionBar().getTitle().toString());
        assertNotNull(CatalogueTestSupport.find(details, R.id.text_detail_price_current, "9.90"));
        assertNotNull(CatalogueTestSupport.find(details, 0, "Oskar Luts"));
        assertNotNull(CatalogueTestSupport.find(details, R.id.text_details_description, "Nukitsamees"));
        // The sale row is matched on the word "days" only, so any remaining-time value passes.
        assertNotNull(CatalogueTestSupport.find(details, R.id.text_sale, "days"));
        assertNotNull(CatalogueTestSupport.find(details, R.id.text_store_item_1_main, "Sipsik"));
    }

    @Test
    public void detailsThatFailToLoadOfferRetryAndCancelCloses() {
        CatalogueTestSupport.startMain();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("ee.syrenor.EXTRA_PRODUCT_ID", "999");
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();

        // The positive button retries. The load for id 999 fails again, so the same dialog comes
        // back, and its negative button must close the activity.
        CheckoutTestSupport.press(CheckoutTestSupport.dialogWith("Failed to load the data"), AlertDialog.BUTTON_POSITIVE);
        CheckoutTestSupport.press(CheckoutTestSupport.dialogWith("Failed to load the data"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(details.isFinishing());
    }
}
