/*
 * Exercises MainActivity's drawer, store tabs, settings, logout and Play services check. Each test
 * builds the activity the way the launcher does, after starting the local test server. Helpers set
 * the language preference before the activity is created and log in through SessionManager,
 * waiting for the result. Another helper advances the main looper past the drawer's delayed page
 * switch, and assertPage checks the page id, the visible fragment tag and the toolbar title
 * together. The Play services status is static state that the @After method resets to SUCCESS.
 */
package ee.syrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import ee.syrenor.ClubTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.dto.SearchHistory;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.util.PrefsHelper;
import ee.syrenor.util.SearchHistoryManager;

/**
 * The jobs of the main shell, each from MainActivity as the launcher starts it, against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Application context shared by the helpers for preferences and the SessionManager singleton.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void playServicesAvailableAgain() {
        // The status is static, so a value set by one Play services test would otherwise carry
        // into the next test.
        GoogleApiAvailability.setStatus(ConnectionResult.SUCCESS);
    }

    /**
     * A null language leaves the preference unset, which is the first-run case. Otherwise the
     * language is stored before setup so that onCreate already reads it.
     */
    private MainActivity start(String language) {
        ShopTestSupport.startServer();
        if (language != null) {
            PrefsHelper.setLanguage(app, language);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void logIn() {
        // Calls requestAddressUpdate with the credentials and the login tag. The login finishes
        // asynchronously, so the wait polls isLoggedIn2 until it is true.
        SessionManager.getInstance(app).requestAddressUpdate("mari@example.com", "Parool123", "test.TAG_LOGIN");
        ShopTestSupport.waitUntil("the login", () -> SessionManager.getInstance(app).isLoggedIn2());
    }

    /** A drawer row switches the page 600 ms after the tap. */
    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling for 700 ms covers the 600 ms delay, so the page has switched by the time the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private static void assertPage(MainActivity activity, int pageId, String fragmentTag) {
        assertEquals(pageId, activity.getPageId());
        assertTrue(fragmentTag + " shown", activity.getSupportFragmentManager().findFragmentByTag(fragmentTag).isVisible());
        // The store page, id 0, keeps an empty toolbar title, and every other page shows
        // getPageTitle. String.valueOf turns a null title into "null", which fails either
        // comparison.
        assertEquals(pageId == 0 ? "" : activity.getPageTitle(), String.valueOf(activity.getToolbar().getTitle()));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean showsProducts(MainActivity activity) {
        View list = activity.findViewById(R.id.viewpager_store);
        // The store pager counts as filled once any text with a euro sign appears in it.
        return list != null && ClubTestSupport.findText(list, "€") != null;
    }

    @Test
    public void firstRunAsksForTheLanguageAndRestartsInIt() {
        MainActivity activity = start(null);
        // With no language stored, the first screen is the language chooser, recognised by its
        // title.
        assertEquals(activity.getString(R.string.text_choose_language), ((TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString());

        shadowOf(latestDialog().getListView()).performItemClick(0); // Eesti
        // Idling runs the work posted by the choice: storing the language and starting the restart
        // intent.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("et", PrefsHelper.getLanguage(app, null));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("ee.syrenor.EXTRA_LANGUAGE_CHANGED", false));
        assertTrue(activity.isFinishing());
        // The restart intent is replayed into a new activity, so the chosen locale and the
        // settings label in that language are checked on it.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("et", restarted.getResources().getConfiguration().locale.getLanguage());
        assertPage(restarted, 0, "ee.syrenor.TAG_FRAGMENT_STORE");
        assertEquals("Seaded", ((TextView) restarted.findViewById(R.id.text_settings)).getText().toString());
    }

    @Test
    public void drawerOpensEveryPage() {
        MainActivity activity = start("en");
        assertPage(activity, 0, "ee.syrenor.TAG_FRAGMENT_STORE");

        // The wish list without a login shows the login fragment under page id 10. My profile
        // later shows the same tag under id 9, so the id tells the two login pages apart.
        tap(activity, R.id.layout_shopping);
        assertPage(activity, 1, "ee.syrenor.TAG_FRAGMENT_SHOPPING");
        tap(activity, R.id.layout_wishlist);
        assertPage(activity, 10, "ee.syrenor.TAG_FRAGMENT_LOGIN");
        tap(activity, R.id.layout_news);
        assertPage(activity, 3, "ee.syrenor.TAG_FRAGMENT_NEWS");
        tap(activity, R.id.layout_shops_cinemas);
        assertPage(activity, 4, "ee.syrenor.TAG_FRAGMENT_SHOPS_CINEMAS");
        // Settings and club terms need no login, and the club page must also show its terms text.
        tap(activity, R.id.layout_settings);
        assertPage(activity, 7, "ee.syrenor.TAG_FRAGMENT_SETTINGS");
        tap(activity, R.id.layout_club_terms);
        assertPage(activity, 12, "ee.syrenor.TAG_FRAGMENT_CLUB");
        assertTrue(activity.findViewById(R.id.text_terms_conditions).isShown());
        tap(activity, R.id.layout_my_profile);
        assertPage(activity, 9, "ee.syrenor.TAG_FRAGMENT_LOGIN");

        // Logging in on the profile's login page opens the profile; the wish list then opens too.
        logIn();
        // Idling lets the login result reach the activity, which replaces the profile's login page
        // with the profile page, id 6.
        shadowOf(Looper.getMainLooper()).idle();
        assertPage(activity, 6, "ee.syrenor.TAG_FRAGMENT_PROFILE");
        tap(activity, R.id.layout_wishlist);
        assertPage(activity, 2, "ee.syrenor.TAG_FRAGMENT_WISHLIST");
        tap(activity, R.id.layout_shop);
        assertPage(activity, 0, "ee.syrenor.TAG_FRAGMENT_STORE");
    }

    @Test
    public void storeHomeTabsShowProductsAndBanners() {
        MainActivity activity = start("en");
        TabLayout tabs = activity.getTabLayout();
        assertEquals(10, tabs.getTabCount());
        assertEquals(activity.getString(R.string.title_main_page), String.valueOf(tabs.getTabAt(0).getText()));

        ShopTestSupport.waitUntil("the home tab's products", () -> showsProducts(activity));
        ViewPager banners = activity.findViewById(R.id.pager_ads);
        assertTrue(banners.isShown());
        assertTrue(banners.getAdapter().getCount() > 0);
        int firstBanner = banners.getCurrentItem();
        // The banner pager moves on by itself, so the wait only needs the current item to differ
        // from the one first seen.
        ShopTestSupport.waitUntil("the next banner after the Ticker's interval", () -> banners.getCurrentItem() != firstBanner);

        tabs.getTabAt(2).select();
        ViewPager pager = activity.findViewById(R.id.viewpager_store);
        // Selecting tab 2 moves the store pager to the same index.
        assertEquals(2, pager.getCurrentItem());
        ShopTestSupport.waitUntil("the books tab's products", () -> ClubTestSupport.findText(pager, activity.getString(R.string.title_books)) != null
                && showsProducts(activity));
        // The books tab shows its page's banner, which opens product 101.
        View booksTab = activity.getStoreFragment().getChildFragmentManager().getFragments().stream()
                .filter(Fragment::isMenuVisible).findFirst().get().getView();
        ((ViewPager) booksTab.findViewById(R.id.pager_ads)).getChildAt(0).performClick();
        assertEquals("101", shadowOf(activity).getNextStartedActivity().getStringExtra("ee.syrenor.EXTRA_PRODUCT_ID"));
    }

    @Test
    public void settingsChangeTheLanguageAndRestartTheApp() {
        MainActivity activity = start("en");
        tap(activity, R.id.layout_settings);

        activity.findViewById(R.id.settings_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 of the language list is chosen. The assertions that follow expect the ru code
        // and the matching settings label after the restart.
        shadowOf(latestDialog().getListView()).performItemClick(2); // Русский
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ru", PrefsHelper.getLanguage(app, null));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("ee.syrenor.EXTRA_LANGUAGE_CHANGED", false));
        assertTrue(activity.isFinishing());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("ru", restarted.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Настройки", ((TextView) restarted.findViewById(R.id.text_settings)).getText().toString());
    }

    @Test
    public void settingsOpenPrivacyPolicyStorePageAndFeedbackMail() {
        MainActivity activity = start("en");
        tap(activity, R.id.layout_settings);

        activity.findViewById(R.id.settings_privacy_terms).performClick();
        // Privacy policy and feedback go through a chooser, so their target intent is read from
        // EXTRA_INTENT. The version row starts the store-page intent directly.
        Intent browser = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.link_privacy_policy), browser.getDataString());

        activity.findViewById(R.id.settings_version).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        activity.findViewById(R.id.settings_help_feedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the prefix is checked, so any subject or body in the mailto URI is left free.
        assertTrue(mail.getDataString().startsWith("mailto:feedback@bookshop.example"));
    }

    @Test
    public void settingsClearTheSearchHistory() {
        MainActivity activity = start("en");
        AtomicBoolean saved = new AtomicBoolean();
        // Saving is asynchronous. The callback sets the flag that the wait polls, so the history
        // exists before it is cleared.
        SearchHistoryManager.getInstance(app).addSearchHistory(new SearchHistory("tolkien"), history -> saved.set(true));
        ShopTestSupport.waitUntil("the saved search", saved::get);
        tap(activity, R.id.layout_settings);

        activity.findViewById(R.id.settings_search_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button confirms the clear, and the deleted message is then looked for
        // anywhere in the window.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShopTestSupport.waitUntil("the deleted message", () -> ClubTestSupport.findText(activity.getWindow().getDecorView(),
                activity.getString(R.string.text_local_history_deleted)) != null);

        AtomicReference<ArrayList<SearchHistory>> history = new AtomicReference<>();
        AtomicBoolean loaded = new AtomicBoolean();
        SearchHistoryManager.getInstance(app).loadSearchHistory(h -> {
            history.set(h);
            loaded.set(true);
        });
        ShopTestSupport.waitUntil("the history", loaded::get);
        // Loading is asynchronous too, and an empty history may come back as null or as an empty
        // list.
        assertTrue(history.get() == null || history.get().isEmpty());
    }

    @Test
    public void drawerHeaderLogsOut() {
        ShopTestSupport.startServer();
        // The login happens before the activity exists, so the drawer header is built for a
        // logged-in customer.
        logIn();
        MainActivity activity = start("en");
        TextView header = activity.findViewById(R.id.text_drawer_title_login);
        ShopTestSupport.waitUntil("the customer's name", () -> header.getText().toString().contains("Mari"));

        activity.findViewById(R.id.layout_help_logout).performClick();
        ShopTestSupport.waitUntil("the logout", () -> !SessionManager.getInstance(app).isLoggedIn2());
        // After logout the header falls back to the login title, and the logout row is hidden.
        assertEquals(activity.getString(R.string.text_title_login), header.getText().toString());
        assertFalse(activity.findViewById(R.id.layout_help_logout).isShown());
    }

    @Test
    public void shopsPageWithoutPlayServicesShowsTheProblemPage() {
        GoogleApiAvailability.setStatus(9); // SERVICE_INVALID: nothing the user can fix
        MainActivity activity = start("en");
        tap(activity, R.id.layout_shops_cinemas);

        // Page id 11 with the Play services fragment is the problem page, shown in place of shops.
        assertEquals(11, activity.getPageId());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ee.syrenor.TAG_PLAY_SERVICES_FRAGMENT").isVisible());
        TextView error = activity.findViewById(R.id.text_play_services_error);
        assertNotNull(error);
        assertTrue(error.isShown());
        // The error text names the status as UNKNOWN_ERROR_CODE(9), and the fix button stays
        // hidden for this status.
        assertEquals(activity.getString(R.string.text_play_services_missing, "UNKNOWN_ERROR_CODE(9)"), error.getText().toString());
        assertFalse(activity.findViewById(R.id.button_play_services_fix).isShown());
    }

    @Test
    public void fixingPlayServicesRechecksAndOpensTheShopsPage() {
        GoogleApiAvailability.setStatus(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
        MainActivity activity = start("en");
        tap(activity, R.id.layout_shops_cinemas);
        assertEquals(11, activity.getPageId());

        // Back from the store page with Play services still out of date: the problem page again.
        Intent storePage = acceptPlayServicesFix(activity);
        // A cancelled store page with the status unchanged leaves the problem page shown.
        shadowOf(activity).receiveResult(storePage, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, activity.getPageId());
        assertTrue(activity.findViewById(R.id.text_play_services_error).isShown());

        // Cancelling the dialog starts nothing; after the update the recheck opens Shops & cinemas.
        activity.findViewById(R.id.button_play_services_fix).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing was started for a result after the negative button.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        storePage = acceptPlayServicesFix(activity);
        // The status is switched to SUCCESS before the result arrives. The recheck on RESULT_OK
        // therefore finds Play services ready and opens page 4.
        GoogleApiAvailability.setStatus(ConnectionResult.SUCCESS);
        shadowOf(activity).receiveResult(storePage, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertPage(activity, 4, "ee.syrenor.TAG_FRAGMENT_SHOPS_CINEMAS");
    }

    /** Taps Fix and accepts the error dialog; returns the activity it started for request 1. */
    private static Intent acceptPlayServicesFix(MainActivity activity) {
        View fix = activity.findViewById(R.id.button_play_services_fix);
        assertTrue(fix.isShown());
        fix.performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // This is the platform AlertDialog, not the support one, and its message is the update
        // text from the Play services resources.
        assertEquals(activity.getString(R.string.common_google_play_services_update_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 ties the result to the recheck. The returned intent is the one later
        // passed to receiveResult.
        assertEquals(1, started.requestCode);
        return started.intent;
    }
}
