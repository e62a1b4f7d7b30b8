package ee.syrenor.fragment;

import static ee.syrenor.CheckoutTestSupport.euro;
import static ee.syrenor.ClubTestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.syrenor.CheckoutTestSupport;
import ee.syrenor.ClubTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.service.DownloaderService;

import java.util.ArrayList;


/**
 * The cart page: the server's lines and totals, change a quantity, remove a line and undo it, move it to
 * the wish list; after a purchase, the page and the e-book downloads the checkout hands back.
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
        ShopTestSupport.waitUntil("the cart total", () -> showsText(main.findViewById(R.id.text_shopping_cart_overlay_total), euro("25.80")));

        main.findViewById(R.id.image_amount_widget_increment).performClick();
        ShopTestSupport.waitUntil("the new total", () -> showsText(main.findViewById(R.id.text_shopping_cart_overlay_total), euro("38.70")));

        main.findViewById(R.id.layout_shopping_cart_popup).performClick();
        ListView popupList = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        clickRow(popupList, main.getString(R.string.text_shopping_cart_remove));
        ShopTestSupport.waitUntil("the empty cart", () -> main.findViewById(R.id.layout_shopping_cart_no_items).isShown());

        TextView undo = main.findViewById(android.support.design.R.id.snackbar_action);
        assertNotNull(undo);
        undo.performClick();
        ShopTestSupport.waitUntil("the line back", () -> showsText(list, "Sipsik")
                && showsText(main.findViewById(R.id.text_shopping_cart_overlay_total), euro("38.70")));

        main.findViewById(R.id.layout_shopping_cart_popup).performClick();
        popupList = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        clickRow(popupList, main.getString(R.string.text_shopping_cart_add_wish));
        ShopTestSupport.waitUntil("the line on the wish list", () -> showsText(main.findViewById(android.support.design.R.id.snackbar_text),
                main.getString(R.string.text_added_to_wish_list)));
    }

    @Test
    public void afterPurchaseOpensThePageAndDownloadsTheEBooks() {
        SessionManager sessionManager = CheckoutTestSupport.freshServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CheckoutTestSupport.fillCart(sessionManager, "201");
        MainActivity main = CheckoutTestSupport.openCartPage("Kevade");
        main.findViewById(R.id.button_shopping_cart_proceed_to_checkout).performClick();
        Intent checkout = shadowOf(main).peekNextStartedActivityForResult().intent;

        // What the checkout hands back when the order is done: the page to show and the e-books to fetch.
        ArrayList<DownloaderService.DownloadOrder> orders = new ArrayList<>();
        orders.add(new Gson().fromJson("{\"url\":\"" + main.getString(R.string.api_base_url)
                + "media/ebooks/201.epub\",\"name\":\"Kevade\",\"mimeType\":\"application/epub+zip\"}", DownloaderService.DownloadOrder.class));
        shadowOf(main).receiveResult(checkout, Activity.RESULT_OK, new Intent()
                .putExtra("ee.syrenor.STATE_PAGE", 3).putExtra("ee.syrenor.EXTRA_E_BOOK_DOWNLOAD_ORDERS", orders));
        ShopTestSupport.waitUntil("the news page", () -> main.findViewById(R.id.recycler_shopping_cart) == null
                || !main.findViewById(R.id.recycler_shopping_cart).isShown());

        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        Intent download = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(DownloaderService.class.getName(), download.getComponent().getClassName());
        assertEquals(orders.get(0).getUrl(), ((DownloaderService.DownloadOrder) download.getSerializableExtra("ee.syrenor.EXTRA_DOWNLOAD_ORDER")).getUrl());
    }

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
