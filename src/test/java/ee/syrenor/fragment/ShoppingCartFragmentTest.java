package ee.syrenor.fragment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.util.CurrencyFormatUtils;
import ee.syrenor.util.PrefsHelper;

import java.math.BigDecimal;

import static ee.syrenor.ClubTestSupport.findText;
import static ee.syrenor.ClubTestSupport.showsText;

/** The cart page: the server's lines and totals, change a quantity, remove a line and undo it. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartFragmentTest {

    @Test
    public void cartPageChangesQuantityRemovesAndUndoes() {
        ShopTestSupport.startServer();
        PrefsHelper.setLanguage(RuntimeEnvironment.getApplication(), "en");
        SessionManager sessionManager = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        sessionManager.addToCart("104", 2, "test", null);
        ShopTestSupport.waitUntil("the guest cart", () -> sessionManager.getCart() != null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        activity.navigateToPage(1);
        View page = activity.findViewById(R.id.recycler_shopping_cart);
        ShopTestSupport.waitUntil("the cart lines", () -> showsText(page, "Sipsik") && showsText(activity.findViewById(R.id.text_shopping_cart_overlay_total), euro("25.80")));

        activity.findViewById(R.id.image_amount_widget_increment).performClick();
        ShopTestSupport.waitUntil("the new total", () -> showsText(activity.findViewById(R.id.text_shopping_cart_overlay_total), euro("38.70")));

        activity.findViewById(R.id.layout_shopping_cart_popup).performClick();
        ListView popupList = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        clickRow(popupList, activity.getString(R.string.text_shopping_cart_remove));
        ShopTestSupport.waitUntil("the empty cart", () -> activity.findViewById(R.id.layout_shopping_cart_no_items).isShown());

        TextView undo = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertNotNull(undo);
        undo.performClick();
        ShopTestSupport.waitUntil("the line back", () -> showsText(page, "Sipsik") && showsText(activity.findViewById(R.id.text_shopping_cart_overlay_count), "3"));
    }

    private static String euro(String amount) {
        return CurrencyFormatUtils.formatEuro(RuntimeEnvironment.getApplication(), new BigDecimal(amount));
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
