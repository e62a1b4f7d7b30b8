package ee.syrenor.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Scanner;

import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.util.PrefsHelper;

/** Steps the account tests share: the stand-in shop, the main screen, the drawer, the demo customer. */
final class AccountScreens {

    static final String EMAIL = "mari@example.com";
    static final String PASSWORD = "Parool123";

    private static String baseUrl;

    private AccountScreens() {
    }

    /** Starts the main screen (English) against the stand-in shop. */
    static MainActivity startMain() {
        baseUrl = ShopTestSupport.startServer();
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

    /** Ends the app's session on the shop's side (as the shop does when a session runs out). */
    static void expireSession() throws IOException {
        callShop("logout", "{}");
    }

    /** Calls the shop directly with the app's session, e.g. to prepare data another screen would make. */
    static void callShop(String method, String json) throws IOException {
        callShop(method, json, "Bearer " + PrefsHelper.getSessionToken(RuntimeEnvironment.getApplication()));
    }

    /** Calls the shop as the demo customer on another device: a session of its own, not the app's. */
    static void callShopFromOtherDevice(String method, String json) throws IOException {
        String login = callShop("login", "{}", "Basic " + Base64.getEncoder()
                .encodeToString((EMAIL + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)));
        String token = new JsonParser().parse(login).getAsJsonObject().get("access_token").getAsString();
        callShop(method, json, "Bearer " + token);
    }

    private static String callShop(String method, String json, String authorization) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "api/" + method).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", authorization);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        if (connection.getResponseCode() != 200) {
            throw new IOException(method + " answered " + connection.getResponseCode());
        }
        try (Scanner answer = new Scanner(connection.getInputStream(), "UTF-8")) {
            return answer.useDelimiter("\\A").hasNext() ? answer.next() : "";
        } finally {
            connection.disconnect();
        }
    }

    /** Opens the profile page (logged in) on the given tab and returns that tab's fragment. */
    static <T extends Fragment> T openProfileTab(MainActivity activity, int tab, Class<T> type) {
        openDrawerItem(activity, R.id.layout_my_profile);
        AccountFragment account = activity.getProfileFragment();
        account.selectTab(tab);
        settle();
        for (Fragment fragment : account.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " on the profile page");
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
