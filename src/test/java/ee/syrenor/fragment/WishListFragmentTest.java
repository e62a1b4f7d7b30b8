/*
 * Tests the wish list page and the price display helper. The first test starts while logged out,
 * logs in from the page and waits until the cart, the wish list and any progress dialog have
 * settled. Through the product row's popup menu it then moves the product to the cart and removes
 * it from the list, undoing each action with the snackbar's action. The helpers find the product's
 * row, read or pick entries from the latest popup window's ListView, and search the window's view
 * tree for the snackbar with a given message. The second test checks that displayPrices makes the
 * view visible when a call with no prices is followed by one with only a former price.
 */
package ee.syrenor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.ProductDetails;
import ee.syrenor.util.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class WishListFragmentTest {

    /**
     * Rows are matched by whether their name text contains this title, not by exact equality.
     */
    private static final String PRODUCT = "Eesti looduse atlas";

    @Test
    public void movesItemsToTheCartAndRemovesThemWithUndo() throws Exception {
        MainActivity activity = AccountScreens.startMain();
        // The customer saved the product on another device; the app's login loads that list.
        AccountScreens.callShopFromOtherDevice("addToWishList", "{\"product_id\":\"106\"}");
        // Logged out, the wish list page asks to log in first, then shows the list.
        AccountScreens.openDrawerItem(activity, R.id.layout_wishlist);
        // The page id reported while logged out is 10, and it becomes 2 once the login goes
        // through. The test depends on these exact ids.
        assertEquals(10, activity.getPageId());
        AccountScreens.logIn(activity);
        ShopTestSupport.waitUntil("the wish list page", () -> activity.getPageId() == 2);
        // findFirst().get() throws NoSuchElementException if no WishListFragment is attached yet.
        RecyclerView list = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WishListFragment).findFirst().get()
                .getView().findViewById(R.id.recycler_wish_list);
        // Every answer that login set off (cart, wish list, the page's own load) rebinds the list.
        SessionManager session = SessionManager.getInstance(activity);
        // Every part of the condition must hold at the same check: a product row, a valid cart and
        // wish list in the session, and no attached ProgressDialogFragment.
        ShopTestSupport.waitUntil("the wish list", () -> row(list) != null && session.hasValidCart(false)
                && session.hasValidWishList(false) && activity.getSupportFragmentManager().getFragments().stream()
                        .noneMatch(f -> f instanceof ProgressDialogFragment));

        String addToCart = AccountScreens.text(R.string.text_whishlist_add_shopping);
        // Choosing an action reopens the menu, so each call to row() or actions() below reads the
        // list as it is after the action.
        chooseAction(row(list), addToCart);
        View undoAdd = snackbarAction(activity, AccountScreens.text(R.string.text_added_to_cart));
        // actions() joins the menu entries with '|', so this is a substring test. For example,
        // entries "A" and "B" give "A|B|".
        assertFalse(actions(row(list)).contains(addToCart));
        undoAdd.performClick();
        ShopTestSupport.waitUntil("the undo", () -> actions(row(list)).contains(addToCart));

        chooseAction(row(list), AccountScreens.text(R.string.text_wishlist_remove));
        View undoRemove = snackbarAction(activity, AccountScreens.text(R.string.text_removed_from_wish_list));
        // row() skips children whose adapter position is NO_POSITION, so a row that is still
        // animating out already counts as gone.
        assertTrue(row(list) == null);
        undoRemove.performClick();
        ShopTestSupport.waitUntil("the undo", () -> row(list) != null);

        // Takes product 106 off the shop side again, undoing the addToWishList made at the start
        // of the test.
        AccountScreens.callShop("removeFromWishList", "{\"product_id\":\"106\"}");
    }

    @Test
    public void aFormerPriceAloneShowsInAViewThatHadNoPrice() {
        TextView price = new TextView(RuntimeEnvironment.getApplication());
        // The first call leaves the view in the state for a product with an empty prices object.
        ViewUtils.displayPrices(new Gson().fromJson("{\"prices\":{}}", ProductDetails.class), price, null);
        // The second call carries only the key the test name calls a former price. The assertion
        // checks that the view becomes visible after the earlier call.
        ViewUtils.displayPrices(new Gson().fromJson("{\"prices\":{\"hind_enne\":\"12.00\"}}", ProductDetails.class), price, null);
        assertEquals(View.VISIBLE, price.getVisibility());
    }

    /** The row of the product as laid out now (after a frame), or null. */
    private static View row(RecyclerView list) {
        // Each call advances the main looper by 50 ms before scanning. A condition given to
        // waitUntil that calls row() therefore also moves time forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text_shopping_cart_item_name);
            // A removed row may still be on screen while it animates away.
            boolean removed = list.getChildAdapterPosition(list.getChildAt(i)) == RecyclerView.NO_POSITION;
            // name is null for children without the name view, and those children are skipped.
            if (!removed && name != null && name.getText().toString().contains(PRODUCT)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the row's menu and returns what it offers. */
    private static String actions(View row) {
        ListView menu = openMenu(row);
        StringBuilder offered = new StringBuilder();
        // The adapter is read as it is right after openMenu. Entries are appended with their
        // toString form.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            offered.append(menu.getAdapter().getItem(i)).append('|');
        }
        return offered.toString();
    }

    private static void chooseAction(View row, String action) {
        ListView menu = openMenu(row);
        ListAdapter items = menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (action.equals(items.getItem(i))) {
                // Clicks with a null view and with the position also used as the id. The
                // ListView's item click listener gets these values.
                menu.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when the menu does not offer the action, instead of passing silently.
        throw new AssertionError("No " + action + " in the menu");
    }

    private static ListView openMenu(View row) {
        row.findViewById(R.id.layout_shopping_cart_popup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest popup window the shadow application recorded is taken as the one the click
        // opened. Its content view must be a ListView, or the cast throws ClassCastException.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Waits for the snackbar with the message (the answer to the last action) and returns its action. */
    private static View snackbarAction(MainActivity activity, String message) {
        View decor = activity.getWindow().getDecorView();
        ShopTestSupport.waitUntil("the snackbar " + message, () -> findSnackbarAction(decor, message) != null);
        // The search is repeated because the view found inside the wait condition is not kept.
        return findSnackbarAction(decor, message);
    }

    private static View findSnackbarAction(View view, String message) {
        // Leaf views cannot contain a snackbar, so the search stops at them.
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        TextView text = group.findViewById(R.id.snackbar_text);
        // The check text.getParent() == group limits the match to the direct parent of the
        // snackbar text. Without it, every outer ancestor would match first, because findViewById
        // also searches deeper descendants. The search is depth-first from the root, so the first
        // matching group returned is that parent.
        if (group.getId() != R.id.snackbar_text && text != null && message.equals(text.getText().toString())
                && group.findViewById(R.id.snackbar_action) != null && text.getParent() == group) {
            return group.findViewById(R.id.snackbar_action);
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = findSnackbarAction(group.getChildAt(i), message);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
