package ee.syrenor.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.util.PrefsHelper;
import shopserver.ShopServer;

/** Steps the account tests share: a fresh shop, the main screen, the drawer, the demo customer. */
final class AccountScreens {

    static final String EMAIL = "mari@example.com";
    static final String PASSWORD = "Parool123";

    private AccountScreens() {
    }

    /** Starts the main screen (English) against a stand-in shop fresh from its data file. */
    static MainActivity startMain() {
        ShopServer.stop();
        ShopTestSupport.startServer();
        PrefsHelper.setLanguage(RuntimeEnvironment.getApplication(), "en");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Lets the main looper run the posted and delayed work of the last step. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks a drawer row (R.id.layout_my_profile, R.id.layout_wishlist, ...). */
    static void openDrawerItem(MainActivity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        settle();
    }

    /** Logs the demo customer in through the app's own login call, as the login screen does. */
    static void logIn(MainActivity activity) {
        SessionManager sessionManager = SessionManager.getInstance(activity);
        sessionManager.requestAddressUpdate(EMAIL, PASSWORD, "test-login");
        ShopTestSupport.waitUntil("login", sessionManager::isLoggedIn);
        settle();
    }

    /** The text of the message dialog shown under the tag, or null when none is shown. */
    static String dialogMessage(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog == null || dialog.getDialog() == null) {
            return null;
        }
        TextView message = (TextView) dialog.getDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static String text(int stringId) {
        return RuntimeEnvironment.getApplication().getString(stringId);
    }
}
