/*
 * Drives a guest through checkout from the cart page. The test fills the cart with product 104 on
 * a fresh server, and the proceed button opens LoginActivity. Its continue button goes on without
 * logging in, and CheckoutAddressActivity shows the form. A save without the second address line
 * must fail validation, while a save with it reaches the review through the parcel-terminal step.
 * A card payment must then finish the review with RESULT_OK and leave the cart empty.
 */
package ee.syrenor.activity;

import static ee.syrenor.CheckoutTestSupport.dialogWith;
import static ee.syrenor.CheckoutTestSupport.next;
import static ee.syrenor.CheckoutTestSupport.press;
import static ee.syrenor.ClubTestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.everypay.sdk.Gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.syrenor.CheckoutTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.holder.SessionManager;

/** A guest's checkout from the cart page: a required field left empty, a parcel terminal, then a new card. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutAddressActivityTest {

    @Test
    public void guestAddressNeedsTheCityThenTheGuestPaysWithANewCard() {
        SessionManager sessionManager = CheckoutTestSupport.freshServer();
        CheckoutTestSupport.fillCart(sessionManager, "104");
        MainActivity main = CheckoutTestSupport.openCartPage("Sipsik");

        main.findViewById(R.id.button_shopping_cart_proceed_to_checkout).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.button_login_continue).performClick();
        CheckoutAddressActivity address = next(login, CheckoutAddressActivity.class);
        // waitUntil polls the condition, so the fields are filled only after the form container is
        // on screen.
        ShopTestSupport.waitUntil("the address form", () -> address.findViewById(R.id.container_account_info_lines).isShown());

        type(address, R.id.input_account_info_first_name, "Jaan");
        type(address, R.id.input_account_info_last_name, "Tamm");
        type(address, R.id.input_account_info_email, "jaan@example.com");
        type(address, R.id.input_account_info_phone, "+3725550000");
        type(address, R.id.input_account_info_address_line_1, "Pikk 1");
        type(address, R.id.input_account_info_address_zip, "10123");
        // Every field but the second address line is filled, so this save must fail. The
        // validation dialog is dismissed first, and the required-field error must then sit on that
        // line's layout.
        address.findViewById(R.id.button_account_info_save).performClick();
        press(dialogWith(address.getString(R.string.err_validation_fail_please_check_entries)), AlertDialog.BUTTON_POSITIVE);
        assertEquals(address.getString(R.string.err_required_field),
                String.valueOf(((TextInputLayout) address.findViewById(R.id.layout_address_line_2)).getError()));

        // The second address line carries the city. With it filled, the same save passes
        // validation, and parcelTerminal takes the address step on to ReviewCartActivity.
        type(address, R.id.input_account_info_address_line_2, "Tallinn");
        address.findViewById(R.id.button_account_info_save).performClick();
        ReviewCartActivity review = CheckoutTestSupport.parcelTerminal(address);

        // The guest pays with a new card; the paid order leaves an empty cart.
        ShopTestSupport.waitUntil("the review", () -> showsText(review.findViewById(R.id.recycler_review_cart), "Sipsik"));
        // setPaid is static gateway state. The finally block resets it even when the wait fails,
        // so later tests keep the unpaid default.
        Gateway.setPaid(true);
        try {
            CheckoutTestSupport.enterCard(review, R.id.button_review_cart_commit_card);
            ShopTestSupport.waitUntil("the paid order", review::isFinishing);
        } finally {
            Gateway.setPaid(false);
        }
        // The cart check accepts both a cleared cart object and a cart with no items.
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        assertTrue(sessionManager.getCart() == null || sessionManager.getCart().getItemCount() == 0);
    }

    /**
     * Sets the text directly on the EditText found by id, with no key events.
     */
    private static void type(CheckoutAddressActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
