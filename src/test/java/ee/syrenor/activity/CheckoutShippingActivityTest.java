/*
 * Pays for a logged-in customer's order with one of two saved cards. The test starts a fresh
 * server, logs in, fills the cart with product 104 and saves two card tokens through the session's
 * shop API before any screen opens, so the review can list them. CheckoutAddressActivity is built
 * directly with the mode extra, and the saved address is submitted unchanged. The parcel-terminal
 * step then leads to ReviewCartActivity, whose lines must show the product, the terminal and the
 * total.
 */
package ee.syrenor.activity;

import static ee.syrenor.CheckoutTestSupport.euro;
import static ee.syrenor.ClubTestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.everypay.sdk.api.responsedata.EveryPayTokenResponseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import ee.syrenor.CheckoutTestSupport;
import ee.syrenor.ClubTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.EveryPayTokenInput;

/**
 * The shipping step (a parcel terminal), then the review with the order lines and totals, paid with
 * one of the customer's saved cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutShippingActivityTest {

    @Test
    public void parcelTerminalThenReviewPaidWithAPickedCard() throws IOException {
        CheckoutTestSupport.freshServer();
        SessionManager sessionManager = ClubTestSupport.logIn();
        CheckoutTestSupport.fillCart(sessionManager, "104");
        // execute runs each call synchronously, so both cards exist before the checkout screens
        // are built.
        sessionManager.getMagentoApi().addEveryPayCard(new EveryPayTokenInput(null,
                new EveryPayTokenResponseData("ep:visa:4242:12:2031:a1"), "1")).execute();
        sessionManager.getMagentoApi().addEveryPayCard(new EveryPayTokenInput(null,
                new EveryPayTokenResponseData("ep:master_card:4444:11:2032:b2"), "0")).execute();

        // The customer's saved address, as the cart page starts the address step for a parcel.
        CheckoutAddressActivity address = Robolectric.buildActivity(CheckoutAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckoutAddressActivity.class).putExtra("ee.syrenor.EXTRA_MODE", 1)).setup().get();
        ShopTestSupport.waitUntil("the saved address", () -> address.findViewById(R.id.container_account_info_lines).isShown());
        address.findViewById(R.id.button_account_info_save).performClick();
        ReviewCartActivity review = CheckoutTestSupport.parcelTerminal(address);
        View lines = review.findViewById(R.id.recycler_review_cart);
        // The three texts are awaited together because the review lines arrive asynchronously.
        // euro builds the expected total string.
        ShopTestSupport.waitUntil("the order review", () -> showsText(lines, "Sipsik") && showsText(lines, "Tallinna Kristiine pakiautomaat")
                && showsText(lines, euro("14.80")));

        review.findViewById(R.id.button_review_cart_commit_card).performClick();
        // The card choice is awaited as an AlertDialog that has a list view, which tells it apart
        // from a plain message dialog.
        ShopTestSupport.waitUntil("the card choice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog cards = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list has two rows, one for each card saved above. The click picks position 1, the
        // second row, before the positive button confirms the choice.
        assertEquals(2, cards.getListView().getAdapter().getCount());
        cards.getListView().performItemClick(null, 1, 1);
        CheckoutTestSupport.press(cards, AlertDialog.BUTTON_POSITIVE);

        ShopTestSupport.waitUntil("the paid order", review::isFinishing);
        // A paid order finishes the review with RESULT_OK. The cart is then either gone or holds
        // no items.
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        assertTrue(sessionManager.getCart() == null || sessionManager.getCart().getItemCount() == 0);
    }
}
