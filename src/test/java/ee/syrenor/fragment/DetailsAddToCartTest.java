/*
 * Checks the add-to-cart button on product details: an addition followed by undo, then a sold-out
 * product that only raises a toast.
 */
package ee.syrenor.fragment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ee.syrenor.CatalogueTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.DetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class DetailsAddToCartTest {

    @Test
    public void addToCartWithUndoAndAnOutOfStockProduct() {
        DetailsActivity details = CatalogueTestSupport.openDetails("402", "Metsamäng");
        details.findViewById(R.id.fab_detail_add_to_cart).performClick();
        // Undo is tapped only once the added message shows, so it applies to this addition.
        CatalogueTestSupport.waitForText(details, "Added to cart");
        CatalogueTestSupport.tapText(details, 0, "Undo");
        CatalogueTestSupport.waitForText(details, "Removed from cart");

        // "Rehepapp" is out of stock: the app says so and adds nothing.
        DetailsActivity soldOut = CatalogueTestSupport.showDetails("103", "Rehepapp");
        soldOut.findViewById(R.id.fab_detail_add_to_cart).performClick();
        // The toast comes after a server answer, so the test waits for any toast before checking
        // its text.
        ShopTestSupport.waitUntil("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Out of stock", ShadowToast.getTextOfLatestToast());
    }
}
