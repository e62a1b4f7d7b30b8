package ee.syrenor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ee.syrenor.holder.SessionManager;
import ee.syrenor.util.PrefsHelper;

/** Test helper for the loyalty club jobs: the club customer's login and what a screen shows. */
public final class ClubTestSupport {

    private ClubTestSupport() {
    }

    /**
     * Starts the stand-in server and logs its customer (who holds loyalty voucher LV-1001) in through
     * the app's session core. The language is chosen, so MainActivity opens no language picker.
     */
    public static SessionManager logIn() {
        ShopTestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.setLanguage(context, "en");
        SessionManager sessionManager = SessionManager.getInstance(context);
        sessionManager.requestAddressUpdate("mari@example.com", "Parool123", "ClubTestSupport.logIn");
        ShopTestSupport.waitUntil("the login", sessionManager::isLoggedIn2);
        return sessionManager;
    }

    /** Lets a frame pass, so lists lay out their rows, then tells whether a shown TextView holds the text. */
    public static boolean showsText(View root, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return findText(root, text) != null;
    }

    /** The first shown TextView under root whose text contains the given text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
