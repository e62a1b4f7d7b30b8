/*
 * Adds an e-gift card to the cart. The details page's add button does not add the card at once; it
 * starts GiftCardEntryActivity. The entry screen needs the recipient's e-mail before it finishes.
 * Its result, handed back to the details page, ends in the added-to-cart message.
 */
package ee.syrenor.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ee.syrenor.CatalogueTestSupport;
import ee.syrenor.R;

@RunWith(RobolectricTestRunner.class)
public class GiftCardEntryActivityTest {

    @Test
    public void eGiftCardDetailsAreEnteredThenTheCardGoesToTheCart() {
        DetailsActivity details = CatalogueTestSupport.openDetails("603", "E-kinkekaart");
        details.findViewById(R.id.fab_detail_add_to_cart).performClick();
        Intent request = shadowOf(details).getNextStartedActivity();
        // The entry activity is built from the exact intent the details page started, so the
        // extras it carries reach the form.
        GiftCardEntryActivity entry = Robolectric.buildActivity(GiftCardEntryActivity.class, request).setup().get();

        type(entry, R.id.input_gift_card_name_from, "Mari");
        type(entry, R.id.input_gift_card_name_to, "Jüri");
        type(entry, R.id.input_gift_card_message, "Palju õnne!");
        // The recipient's e-mail is required.
        entry.findViewById(R.id.button_gift_card_save).performClick();
        // With the e-mail empty, the save leaves the form open; the same save finishes it once the
        // e-mail is typed.
        assertFalse(entry.isFinishing());
        type(entry, R.id.input_gift_card_email_to, "juri@example.com");
        entry.findViewById(R.id.button_gift_card_save).performClick();
        assertTrue(entry.isFinishing());

        // Robolectric does not link the two activities. The entry's result code and data are
        // therefore delivered to the details page by hand, together with the same request intent.
        shadowOf(details).receiveResult(request, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        CatalogueTestSupport.waitForText(details, "Added to cart");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
