/*
 * Follows a logged-out customer who taps "Add to wishlist" on product details. The details screen
 * starts the login screen, which is run with its own activity, and its result is handed back to
 * details. The product is then added, "Open wishlist" leads to the main activity's page 2, and
 * undo removes the product again. The result is delivered only after the wish list has loaded.
 */
package ee.syrenor.fragment;

import static org.junit.Assert.assertEquals;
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
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.DetailsActivity;
import ee.syrenor.activity.LoginActivity;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.holder.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class DetailsWishListTest {

    @Test
    public void loggedOutUserLogsInThenTheProductGoesToTheWishList() {
        DetailsActivity details = CatalogueTestSupport.openDetails("101", "Tõde ja õigus I");
        CatalogueTestSupport.tapText(details, R.id.text_detail_wishlist, "Add to wishlist");

        // The first tap starts the login screen instead of adding, because no one is logged in.
        Intent request = shadowOf(details).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
        // The login activity is built from the very intent the details screen started, so it gets
        // that request's extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        ((EditText) login.findViewById(R.id.input_login_username)).setText("mari@example.com");
        ((EditText) login.findViewById(R.id.input_login_password)).setText("Parool123");
        login.findViewById(R.id.button_login).performClick();
        ShopTestSupport.waitUntil("the login", login::isFinishing);
        // The login also loads the wish list; the user is back on the details once it has arrived.
        ShopTestSupport.waitUntil("the wish list", () -> SessionManager.getInstance(details).hasValidWishList(false));
        // Delivering RESULT_OK for the same request tells details the login succeeded; no data
        // intent is needed.
        shadowOf(details).receiveResult(request, Activity.RESULT_OK, null);

        CatalogueTestSupport.waitForText(details, "Added to wish list");
        CatalogueTestSupport.tapText(details, R.id.text_detail_wishlist, "Open wishlist");
        Intent wishList = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), wishList.getComponent().getClassName());
        // The wish list is reached through the main activity with page id 2, and -1 is the default
        // when the extra is missing.
        assertEquals(2, wishList.getIntExtra("ee.syrenor.PAGE_ID", -1));

        // Undo takes it off the list again.
        CatalogueTestSupport.tapText(details, 0, "Undo");
        // The message confirms the removal done by undo.
        CatalogueTestSupport.waitForText(details, "Removed from wish list");
    }
}
