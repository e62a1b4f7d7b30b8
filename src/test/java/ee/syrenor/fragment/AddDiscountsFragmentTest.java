/*
 * Drives the discounts screen against a fresh test server, with a logged-in customer and one cart
 * line. The cart page opens the discounts activity, where a rejected code raises an error dialog
 * and an accepted code is listed and applied. The finished activity's result is then handed back
 * to the cart page, which shows the code with its amount and removes it on request. The order
 * matters: apply is pressed only once the new code is listed and the button is enabled, and the
 * cart can show the code only after the result is delivered.
 */
package ee.syrenor.fragment;

import static ee.syrenor.ClubTestSupport.findText;
import static ee.syrenor.ClubTestSupport.showsText;
import static ee.syrenor.CheckoutTestSupport.deliverResult;
import static ee.syrenor.CheckoutTestSupport.dialogWith;
import static ee.syrenor.CheckoutTestSupport.next;
import static ee.syrenor.CheckoutTestSupport.press;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.syrenor.CheckoutTestSupport;
import ee.syrenor.ClubTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.AddDiscountsActivity;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.holder.SessionManager;

/**
 * Discounts from the cart page: the customer's gift cards and vouchers, an unknown code, a new code
 * applied to the cart, and removed again.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDiscountsFragmentTest {

    @Test
    public void addsACodeAppliesItToTheCartAndRemovesIt() {
        CheckoutTestSupport.freshServer();
        SessionManager sessionManager = ClubTestSupport.logIn();
        CheckoutTestSupport.fillCart(sessionManager, "104");
        MainActivity main = CheckoutTestSupport.openCartPage("Sipsik");

        // The discounts entry is a row inside the cart's recycler, so it is found by its title
        // text rather than by an id.
        findText(main.findViewById(R.id.recycler_shopping_cart), main.getString(R.string.title_discounts)).performClick();
        AddDiscountsActivity discounts = next(main, AddDiscountsActivity.class);
        View list = discounts.findViewById(R.id.recycler_discounts);
        // Both the gift card and the voucher must be listed before codes are typed, so the list
        // has finished loading.
        ShopTestSupport.waitUntil("the customer's discounts", () -> showsText(list, "GIFT10") && showsText(list, "LV-1001"));

        EditText input = discounts.findViewById(R.id.input_add_code);
        input.setText("NOPE-42");
        discounts.findViewById(R.id.image_discount_add).performClick();
        // The rejected code must be confirmed on its dialog before the next code is typed;
        // otherwise the open dialog would stay on top for the following steps.
        press(dialogWith(discounts.getString(R.string.err_voucher_is_not_found_or_is_no_longer_valid)), AlertDialog.BUTTON_POSITIVE);

        input.setText("GIFT25");
        discounts.findViewById(R.id.image_discount_add).performClick();
        // The wait also requires the apply button to be enabled, so the click that follows is not
        // lost on a disabled button.
        ShopTestSupport.waitUntil("the added code", () -> showsText(list, "GIFT25") && discounts.findViewById(R.id.button_discounts_apply).isEnabled());
        discounts.findViewById(R.id.button_discounts_apply).performClick();
        assertTrue(discounts.isFinishing());
        // Robolectric does not route the finished activity's result back by itself, so it is
        // passed to the main activity by hand.
        deliverResult(main, discounts);

        View cart = main.findViewById(R.id.recycler_shopping_cart);
        // The test waits for the amount as well as the code, so the cart has been priced with the
        // discount and not just labelled.
        ShopTestSupport.waitUntil("the code on the cart", () -> showsText(cart, "GIFT25")
                && showsText(cart, CheckoutTestSupport.euro("-11.90")));

        ((View) findText(cart, "GIFT25").getParent()).performClick();
        // Tapping the code's row asks for confirmation first, and only the positive button removes
        // the discount.
        press(dialogWith(main.getString(R.string.text_confirm_remove_discount_x, "GIFT25")), AlertDialog.BUTTON_POSITIVE);
        ShopTestSupport.waitUntil("the code off the cart", () -> !showsText(cart, "GIFT25"));
    }
}
