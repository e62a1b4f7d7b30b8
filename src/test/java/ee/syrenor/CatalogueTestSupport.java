package ee.syrenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ee.syrenor.activity.DetailsActivity;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.util.PrefsHelper;

/** Test helper for the catalogue screens: starting the app, finding texts and following the screens it opens. */
public final class CatalogueTestSupport {

    private CatalogueTestSupport() {
    }

    /** Starts the stand-in server and the app (in English) and waits for the store home's products. */
    public static MainActivity startMain() {
        ShopTestSupport.startServer();
        PrefsHelper.setLanguage(RuntimeEnvironment.getApplication(), "en");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopTestSupport.waitUntil("the store home", () -> find(main, R.id.text_store_item_1_main, null) != null);
        return main;
    }

    /** Starts the stand-in server and a product's details (in English) as the app starts them, and waits for them. */
    public static DetailsActivity openDetails(String productId, String title) {
        ShopTestSupport.startServer();
        PrefsHelper.setLanguage(RuntimeEnvironment.getApplication(), "en");
        return showDetails(productId, title);
    }

    /** Opens one more details screen in the running app, as the app starts it, and waits for the details. */
    public static DetailsActivity showDetails(String productId, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("ee.syrenor.EXTRA_PRODUCT_ID", productId)
                .putExtra("ee.syrenor.EXTRA_PRODUCT_TITLE", title);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        waitForText(details, "Shipping");
        return details;
    }

    /** Taps the store tab with the given title. */
    public static void openStoreTab(MainActivity main, String tab) {
        TabLayout tabs = main.findViewById(R.id.tab_store);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tab.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
    }

    /** The first shown view with the id (any id when 0) whose text contains the text (any text when null). */
    public static TextView find(Activity activity, int id, String text) {
        return find(activity.getWindow().getDecorView(), id, text);
    }

    private static TextView find(View view, int id, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && (id == 0 || view.getId() == id) && ((TextView) view).length() > 0
                && (text == null || ((TextView) view).getText().toString().contains(text))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView waitForText(Activity activity, String text) {
        ShopTestSupport.waitUntil("\"" + text + "\" on the screen", () -> find(activity, 0, text) != null);
        return find(activity, 0, text);
    }

    /** Taps the text (in a view with the id, any when 0) as a user would: the nearest view that takes clicks gets it. */
    public static void tapText(Activity activity, int id, String text) {
        ShopTestSupport.waitUntil("\"" + text + "\" to tap", () -> find(activity, id, text) != null);
        View view = find(activity, id, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShopTestSupport.waitUntil("the tap", () -> true);
    }

    /** The screen the activity started last, which must be of the class; it is built and shown. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a started screen", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }
}
