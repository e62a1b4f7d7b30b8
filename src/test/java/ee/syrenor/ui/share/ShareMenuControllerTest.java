/*
 * Opens product 101's details screen and taps its share menu item. The test expects a chooser that
 * wraps an ACTION_SEND intent, with the product title as the subject and, as the text, the server
 * base URL followed by the product's page name.
 */
package ee.syrenor.ui.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.syrenor.CatalogueTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.DetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareMenuControllerTest {

    @Test
    public void detailsMenuSharesTheProductLink() {
        String base = ShopTestSupport.startServer();
        DetailsActivity details = CatalogueTestSupport.openDetails("101", "Tõde ja õigus I");
        // The share item's view exists only once the options menu has been laid out, so the test
        // waits for it before clicking.
        ShopTestSupport.waitUntil("the share action", () -> details.findViewById(R.id.menu_share_url) != null);
        details.findViewById(R.id.menu_share_url).performClick();

        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Tõde ja õigus I", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // base is the value startServer returned, so the link must be built on the test server's
        // address.
        assertEquals(base + "9789985300013.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
