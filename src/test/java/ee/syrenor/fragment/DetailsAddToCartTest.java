package ee.syrenor.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ee.syrenor.CatalogueTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.DetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class DetailsAddToCartTest {

    @Test
    public void addToCartUndoAndTheOutOfStockAnswer() {
        // "Metsamäng": the shop holds one.
        DetailsActivity details = CatalogueTestSupport.openDetails("402", "Metsamäng");
        details.findViewById(R.id.fab_detail_add_to_cart).performClick();
        CatalogueTestSupport.waitForText(details, "Added to cart");
        CatalogueTestSupport.tapText(details, 0, "Undo");
        CatalogueTestSupport.waitForText(details, "Removed from cart");
        details.findViewById(R.id.fab_detail_add_to_cart).performClick();
        ShopTestSupport.waitUntil("the second add", () -> CatalogueTestSupport.find(details, 0, "Added to cart") != null);

        // Another screen of the same product asks for one more: the server answers that there is no more in stock.
        DetailsActivity again = CatalogueTestSupport.openDetails("402", "Metsamäng");
        again.findViewById(R.id.fab_detail_add_to_cart).performClick();
        ShopTestSupport.waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("out of stock"));
    }
}
