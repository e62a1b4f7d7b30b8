/*
 * Robolectric tests that take a logged-in customer, or a guest, through address, shipping and
 * review, then pay. The review helpers drive the address screen, pick a shipping row and follow
 * each started intent into the next screen. The sessionManager field is set by checkoutOf and is
 * later used to call the shop's API directly, to apply a gift card or read an order's status.
 * Bank-link payment goes through a dialog of payment options into a browser screen, whose result
 * is handed back to the review before paying again. The gateway's paid flag is shared static
 * state, so it is reset after each test.
 */
package ee.syrenor.activity;

import static ee.syrenor.CheckoutTestSupport.deliverResult;
import static ee.syrenor.CheckoutTestSupport.dialogWith;
import static ee.syrenor.CheckoutTestSupport.next;
import static ee.syrenor.CheckoutTestSupport.press;
import static ee.syrenor.CheckoutTestSupport.row;
import static ee.syrenor.ClubTestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.everypay.sdk.Gateway;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ee.syrenor.CheckoutTestSupport;
import ee.syrenor.ClubTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.dto.DiscountCode;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.DiscountInput;
import ee.syrenor.network.api.magento.dto.OrderIdInput;

/** Paying on the review screen: a free order, a bank link left or unpaid and its cart paid again, a new card; a guest's login for member prices. */
@RunWith(RobolectricTestRunner.class)
public class ReviewCartActivityTest {

    /**
     * Assigned only in checkoutOf; the guest test never sets it, since it fills the cart from a
     * fresh server without a login.
     */
    private SessionManager sessionManager;

    /**
     * Card tests set the gateway to accept payments, and the flag would otherwise carry over into
     * later tests, which expect a first card to be declined.
     */
    @After
    public void declineCardsAgain() {
        Gateway.setPaid(false);
    }

    @Test
    public void freeOrderIsCreatedAndConfirmed() throws IOException {
        checkoutOf("105");
        // The customer's gift card covers the book; picked up from a shop, nothing is left to pay.
        sessionManager.getMagentoApi().applyGiftCardToCart(new DiscountInput(new DiscountCode("GIFT10"))).execute();
        ReviewCartActivity review = review("Kauplusest");
        // The free-commit button only shows once the review has worked out that nothing is left to
        // pay.
        ShopTestSupport.waitUntil("the free order", () -> review.findViewById(R.id.button_review_cart_commit_free).isShown());

        review.findViewById(R.id.button_review_cart_commit_free).performClick();
        // The review closes itself once the order is confirmed, so finishing marks the end of the
        // flow.
        ShopTestSupport.waitUntil("the confirmed order", review::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        // Reads the created order back from the shop to check its status, not just the screen's
        // result code.
        assertEquals("free", sessionManager.getMagentoApi().getOrder(new OrderIdInput(review.getOrderId())).execute().body().getOrder().getStatus());
    }

    @Test
    public void bankLinkLeftOrUnpaidLetsTheCartPayAgain() throws IOException {
        // reviewWithCourier logs in, fills the cart with this product and waits for the review
        // total before returning.
        ReviewCartActivity review = reviewWithCourier("104");
        // The user backs out of the bank's page: paying again opens a new order and gives the first one up.
        ActivityController<PaymentBrowserActivity> left = payByBankLink(review);
        String leftId = orderId(bankPage(left.get()));
        // Backing out, then destroying the controller, leaves the bank page unpaid the way a user
        // leaving it would.
        left.get().onBackPressed();
        left.destroy();
        // The review learns that the payment screen closed only through this result, so it must
        // come before the second payment.
        deliverResult(review, left.get());
        ActivityController<PaymentBrowserActivity> controller = payByBankLink(review);
        PaymentBrowserActivity browser = controller.get();
        String bankPage = bankPage(browser);
        String orderId = orderId(bankPage);
        // The retry must open a new order, not reuse the one that was left.
        assertNotEquals(leftId, orderId);
        // The abandoned order is marked failed on the shop's side once the cart is paid again.
        assertEquals("order_failed", sessionManager.getMagentoApi().getOrder(new OrderIdInput(leftId)).execute().body().getOrder().getStatus());

        // This time the bank answers unpaid.
        assertTrue(bankPage, bankPage.startsWith(browser.getString(R.string.api_base_url) + "index.php/swedbank/redirect/sendapp"));
        String html;
        // Fetches the bank page itself over HTTP to confirm that this time it answers unpaid.
        try (InputStream in = new URL(bankPage).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("unpaid"));
        // The user follows the page's "Payment done" link.
        WebView webView = (WebView) ((ViewGroup) browser.findViewById(R.id.layout_payment_browser_container)).getChildAt(0);
        ((ShadowWebView) shadowOf(webView)).getWebViewClient().shouldOverrideUrlLoading(webView,
                browser.getString(R.string.api_base_url) + "swedbank/redirect/successapp?order_id=" + orderId);

        // Following the success link on an unpaid order makes the browser show the payment-failed
        // dialog, and confirming it closes the screen.
        press(dialogWith(browser.getString(R.string.err_payment_failed)), AlertDialog.BUTTON_POSITIVE);
        ShopTestSupport.waitUntil("the payment closed", browser::isFinishing);

        // Back on the review screen the same cart is paid again: a new order, while the first stays failed.
        controller.destroy();
        // The browser's result goes back to the review, just as after the first attempt, before
        // the cart is paid a third time.
        deliverResult(review, browser);
        assertNotEquals(orderId, orderId(bankPage(payByBankLink(review).get())));
        // The order that was answered unpaid stays failed even after a new order replaces it.
        assertEquals("order_failed", sessionManager.getMagentoApi().getOrder(new OrderIdInput(orderId)).execute().body().getOrder().getStatus());
    }

    /** "Pay with bank link", then Swedbank from the payment options; returns the bank's browser screen. */
    private static ActivityController<PaymentBrowserActivity> payByBankLink(ReviewCartActivity review) {
        // The bank button opens a dialog whose list holds the payment options.
        review.findViewById(R.id.button_review_cart_commit_bank).performClick();
        // Waits until the latest dialog is an AlertDialog with a list view, since other dialogs
        // may show earlier.
        ShopTestSupport.waitUntil("the payment options", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks every row whose label is exactly "Swedbank"; the loop does not stop after a
        // match.
        for (int i = 0; i < options.getListView().getAdapter().getCount(); i++) {
            if ("Swedbank".equals(String.valueOf(options.getListView().getAdapter().getItem(i)))) {
                options.getListView().performItemClick(null, i, i);
            }
        }
        // Builds the browser screen from the intent the review started and takes it through setup,
        // so its web view exists before the bank page is read.
        return Robolectric.buildActivity(PaymentBrowserActivity.class, CheckoutTestSupport.started(review, PaymentBrowserActivity.class)).setup();
    }

    /**
     * Returns everything after "order_id=", whose 9 characters are skipped, so the id must be the
     * address's last parameter; for example "…sendapp?order_id=42" gives "42".
     */
    private static String orderId(String bankPage) {
        return bankPage.substring(bankPage.indexOf("order_id=") + 9);
    }

    /** The bank page address the browser screen loads. */
    private static String bankPage(PaymentBrowserActivity browser) {
        // The web view is the first child of the container, and the bank address is read from what
        // it last loaded.
        WebView webView = (WebView) ((ViewGroup) browser.findViewById(R.id.layout_payment_browser_container)).getChildAt(0);
        // The browser loads the address asynchronously, so the last loaded URL stays null until
        // then.
        ShopTestSupport.waitUntil("the bank's page", () -> ((ShadowWebView) shadowOf(webView)).getLastLoadedUrl() != null);
        return ((ShadowWebView) shadowOf(webView)).getLastLoadedUrl();
    }

    @Test
    public void newCardIsDeclinedThenPaysWhenTheGatewayTakesIt() {
        ReviewCartActivity review = reviewWithCourier("104");
        // The gateway is still unpaid here, so adding the card fails with a declined message in
        // the dialog.
        CheckoutTestSupport.enterCard(review, R.id.layout_review_card_add_card);
        // dialogWith waits for the dialog with exactly this text, so a different failure message
        // stops the test.
        dialogWith(review.getString(R.string.text_failed_to_add_a_card_generic_x, "declined"));
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);

        // With the gateway set to accept, the same card entry now pays and the review closes.
        Gateway.setPaid(true);
        CheckoutTestSupport.enterCard(review, R.id.layout_review_card_add_card);
        ShopTestSupport.waitUntil("the paid order", review::isFinishing);
        // RESULT_OK tells the caller that the order was paid.
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
    }

    @Test
    public void guestLogsInForMemberPricesAndKeepsTheCart() {
        // A guest cart with two books, filled without logging in, so the review shows what a
        // member would save.
        CheckoutTestSupport.fillCart(CheckoutTestSupport.freshServer(), "101", "105");
        ReviewCartActivity review = Robolectric.buildActivity(ReviewCartActivity.class).setup().get();

        View savings = review.findViewById(R.id.layout_review_cart_client_savings);
        ShopTestSupport.waitUntil("the member savings bar", savings::isShown);
        // The bar shows 1.40, the difference between the guest total 29.80 and the member total
        // 28.40.
        assertTrue(showsText(savings, CheckoutTestSupport.euro("1.40")));
        savings.performClick();
        LoginActivity login = next(review, LoginActivity.class);
        ((EditText) login.findViewById(R.id.input_login_username)).setText("mari@example.com");
        ((EditText) login.findViewById(R.id.input_login_password)).setText("Parool123");
        login.findViewById(R.id.button_login).performClick();
        ShopTestSupport.waitUntil("the login", login::isFinishing);
        // Passing the login result back makes the review reload the cart for the logged-in
        // customer.
        deliverResult(review, login);
        // The guest's two books, now at member prices (18.90 and 9.50) and 28.40 in all, not 29.80.
        View list = review.findViewById(R.id.recycler_review_cart);
        // 18.90 + 9.50 = 28.40, and all three amounts must show together before the wait ends.
        ShopTestSupport.waitUntil("the member prices", () -> showsText(list, CheckoutTestSupport.euro("18.90"))
                && showsText(list, CheckoutTestSupport.euro("9.50")) && showsText(list, CheckoutTestSupport.euro("28.40")));
    }

    /**
     * Starts from a fresh server, logs in, and keeps the session in the field for the direct API
     * calls the tests make.
     */
    private void checkoutOf(String productId) {
        CheckoutTestSupport.freshServer();
        sessionManager = ClubTestSupport.logIn();
        CheckoutTestSupport.fillCart(sessionManager, productId);
    }

    /** The customer's saved address, courier delivery, then the review. */
    private ReviewCartActivity reviewWithCourier(String productId) {
        checkoutOf(productId);
        ReviewCartActivity review = review("Kuller");
        // 16.80 in the review list shows that the cart and the courier option have loaded.
        ShopTestSupport.waitUntil("the review", () -> showsText(review.findViewById(R.id.recycler_review_cart), CheckoutTestSupport.euro("16.80")));
        return review;
    }

    /** The customer's saved address, the shipping option, then the review. */
    private static ReviewCartActivity review(String shippingOption) {
        // Opens the address screen with its mode extra set to 1 and drives it through setup.
        CheckoutAddressActivity address = Robolectric.buildActivity(CheckoutAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckoutAddressActivity.class).putExtra("ee.syrenor.EXTRA_MODE", 1)).setup().get();
        // Saving before the saved address lines show would send an empty form.
        ShopTestSupport.waitUntil("the saved address", () -> address.findViewById(R.id.container_account_info_lines).isShown());
        address.findViewById(R.id.button_account_info_save).performClick();
        CheckoutShippingActivity shipping = next(address, CheckoutShippingActivity.class);
        View options = shipping.findViewById(R.id.recycler_shipping);
        ShopTestSupport.waitUntil("the shipping options", () -> showsText(options, shippingOption));
        // Picks the shipping row by its visible text, then confirms it.
        row(options, shippingOption).performClick();
        shipping.findViewById(R.id.button_shipping_confirm).performClick();
        // Follows the intent started by the shipping screen into the review screen.
        return next(shipping, ReviewCartActivity.class);
    }
}
