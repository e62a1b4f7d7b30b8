package ee.syrenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rey.material.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import ee.syrenor.activity.CardEntryActivity;
import ee.syrenor.activity.CheckoutShippingActivity;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.activity.ReviewCartActivity;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.util.CurrencyFormatUtils;
import ee.syrenor.util.PrefsHelper;

import shopserver.ShopServer;

/** Test helper for the cart and checkout jobs: the cart page, the screens it starts and their dialogs. */
public final class CheckoutTestSupport {

    private CheckoutTestSupport() {
    }

    /** A fresh stand-in server (the customer's cart and gift cards as in the data file), English texts. */
    public static SessionManager freshServer() {
        ShopServer.stop();
        ShopTestSupport.startServer();
        PrefsHelper.setLanguage(RuntimeEnvironment.getApplication(), "en");
        return SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Puts the products in the cart, one piece each, through the app's session core. */
    public static void fillCart(SessionManager sessionManager, String... productIds) {
        if (sessionManager.isLoggedIn2()) {
            // The login loads the customer's cart; its answer must not land after the additions.
            ShopTestSupport.waitUntil("the customer's cart", () -> sessionManager.getCart() != null);
        }
        Map<String, Integer> pieces = new HashMap<>();
        for (String productId : productIds) {
            int expected = pieces.merge(productId, 1, Integer::sum);
            sessionManager.addToCart(productId, 1, "CheckoutTestSupport.fillCart", null);
            ShopTestSupport.waitUntil("product " + productId + " in the cart", () -> holds(sessionManager, productId, expected));
        }
        // Loads the cart once more, so that the cart page finds it as the server holds it.
        Object filled = sessionManager.getCart();
        sessionManager.requestCart("CheckoutTestSupport.fillCart");
        ShopTestSupport.waitUntil("the filled cart", () -> sessionManager.getCart() != filled
                && pieces.entrySet().stream().allMatch(e -> holds(sessionManager, e.getKey(), e.getValue())));
    }

    private static boolean holds(SessionManager sessionManager, String productId, int pieces) {
        return sessionManager.getCart() != null && sessionManager.getCart().findItemByProductId(productId) != null
                && sessionManager.getCart().findItemByProductId(productId).getAmount() == pieces;
    }

    /** Starts the app and opens the cart page (drawer page 1) once it shows the cart's lines. */
    public static MainActivity openCartPage(String lineText) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        activity.navigateToPage(1);
        ShopTestSupport.waitUntil("the cart page", () -> ClubTestSupport.showsText(activity.findViewById(R.id.recycler_shopping_cart), lineText));
        return activity;
    }

    /** The screen the activity started next, started as the app asked, or fails when it started none of that class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Waits until the activity starts its next screen and checks its class; returns the intent. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        ShopTestSupport.waitUntil("a screen started from " + from, () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands the finished child's result back to the activity that started it. */
    public static void deliverResult(Activity parent, Activity child) {
        ShadowActivity shadowChild = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadowChild.getResultCode(), shadowChild.getResultIntent());
        ShopTestSupport.waitUntil("the result handled", () -> true);
    }

    /** Waits for the dialog with the message, and returns it. */
    public static AlertDialog dialogWith(String message) {
        ShopTestSupport.waitUntil("a dialog saying \"" + message + "\"", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            return text != null && text.getText().toString().contains(message);
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the shown dialog (AlertDialog.BUTTON_POSITIVE, ...). */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShopTestSupport.waitUntil("the dialog closed", () -> true);
    }

    /** The row of the list that shows the text (to tap it as a user would). */
    public static View row(View list, String text) {
        View view = ClubTestSupport.findText(list, text);
        assertNotNull("no row shows " + text, view);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shipping step the address step started: an Omniva parcel terminal (the first offered), confirmed; returns the review. */
    public static ReviewCartActivity parcelTerminal(Activity address) {
        CheckoutShippingActivity shipping = next(address, CheckoutShippingActivity.class);
        View options = shipping.findViewById(R.id.recycler_shipping);
        ShopTestSupport.waitUntil("the shipping options", () -> ClubTestSupport.showsText(options, "Omniva pakiautomaat"));
        row(options, "Omniva pakiautomaat").performClick();
        ShopTestSupport.waitUntil("the parcel terminals", () -> ClubTestSupport.showsText(options, "Tallinna Kristiine pakiautomaat"));
        shipping.findViewById(R.id.button_shipping_confirm).performClick();
        return next(shipping, ReviewCartActivity.class);
    }

    /** Adds a card from the review screen, tapping the view that starts it, through the app's card form. */
    public static void enterCard(ReviewCartActivity review, int addCardView) {
        ShopTestSupport.waitUntil("the add-card view", () -> review.findViewById(addCardView) != null && review.findViewById(addCardView).isShown());
        review.findViewById(addCardView).performClick();
        CardEntryActivity form = next(review, CardEntryActivity.class);
        ((EditText) form.findViewById(R.id.input_card_name)).setText("Mari Maasikas");
        ((EditText) form.findViewById(R.id.input_card_number)).setText("4111111111111111");
        ((EditText) form.findViewById(R.id.input_card_check)).setText("123");
        ((Spinner) form.findViewById(R.id.spinner_card_year)).setSelection(2);
        form.findViewById(R.id.button_card_save).performClick();
        assertTrue(form.isFinishing());
        deliverResult(review, form);
    }

    public static String euro(String amount) {
        return CurrencyFormatUtils.formatEuro(RuntimeEnvironment.getApplication(), new BigDecimal(amount));
    }
}
