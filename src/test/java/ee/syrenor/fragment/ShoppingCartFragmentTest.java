/*
 * Works the cart page for a logged-in customer holding two copies of one product. It changes the
 * quantity, proceeds to checkout, removes the line and undoes that, and then moves the line to the
 * wish list. Totals are read from the overlay: two copies at 11.90 make 23.80, and one more makes
 * 35.70. The line actions come from a popup whose ListView is found and clicked by row label.
 */
package ee.syrenor.fragment;

import static ee.syrenor.CheckoutTestSupport.euro;
import static ee.syrenor.ClubTestSupport.showsText;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.syrenor.CheckoutTestSupport;
import ee.syrenor.ClubTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.CheckoutAddressActivity;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.holder.SessionManager;


/**
 * The cart page: the server's lines and totals, change a quantity, remove a line and undo it, move it to
 * the wish list.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartFragmentTest {

    @Test
    public void cartPageChangesQuantityRemovesUndoesAndMovesToTheWishList() {
        CheckoutTestSupport.freshServer();
        SessionManager sessionManager = ClubTestSupport.logIn();
        CheckoutTestSupport.fillCart(sessionManager, "104", "104");
        MainActivity main = CheckoutTestSupport.openCartPage("Sipsik");
        View list = main.findViewById(R.id.recycler_shopping_cart);
        ShopTestSupport.waitUntil("the cart total", () -> showsText(main.findViewById(R.id.text_shopping_cart_overlay_total), euro("23.80")));

        // The widget belongs to the only line, so the click raises it from 2 to 3 copies.
        main.findViewById(R.id.image_amount_widget_increment).performClick();
        ShopTestSupport.waitUntil("the new total", () -> showsText(main.findViewById(R.id.text_shopping_cart_overlay_total), euro("35.70")));

        // A decrease taken back at once by an increase leaves nothing queued, so checkout opens.
        main.findViewById(R.id.image_amount_widget_decrement).performClick();
        main.findViewById(R.id.image_amount_widget_increment).performClick();
        // Checkout opens only once no quantity change is pending, so the wait clicks proceed again
        // on each try until an activity has started.
        ShopTestSupport.waitUntil("the checkout", () -> {
            main.findViewById(R.id.button_shopping_cart_proceed_to_checkout).performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        CheckoutTestSupport.started(main, CheckoutAddressActivity.class);

        // The line's menu opens as a popup window, and its ListView is searched for in the content
        // view.
        main.findViewById(R.id.layout_shopping_cart_popup).performClick();
        ListView popupList = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        clickRow(popupList, main.getString(R.string.text_shopping_cart_remove));
        // Removing the only line empties the cart, and the empty-state layout shows.
        ShopTestSupport.waitUntil("the empty cart", () -> main.findViewById(R.id.layout_shopping_cart_no_items).isShown());

        // The undo action of the snackbar shown for the removal.
        TextView undo = main.findViewById(android.support.design.R.id.snackbar_action);
        assertNotNull(undo);
        undo.performClick();
        // Undo brings back the line with its three copies, so the total is 35.70 again.
        ShopTestSupport.waitUntil("the line back", () -> showsText(list, "Sipsik")
                && showsText(main.findViewById(R.id.text_shopping_cart_overlay_total), euro("35.70")));

        main.findViewById(R.id.layout_shopping_cart_popup).performClick();
        popupList = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        clickRow(popupList, main.getString(R.string.text_shopping_cart_add_wish));
        // The move is confirmed by the snackbar's added-to-wish-list text.
        ShopTestSupport.waitUntil("the line on the wish list", () -> showsText(main.findViewById(android.support.design.R.id.snackbar_text),
                main.getString(R.string.text_added_to_wish_list)));
    }

    /**
     * Returns the view if it is a ListView, otherwise the first one found depth-first among its
     * children, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Clicks the first row whose adapter item equals the text, passing its position as the id, and
     * fails if no row matches.
     */
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }
}
