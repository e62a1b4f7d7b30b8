/*
 * Hosts the drawer-based main screen and switches its content among page fragments keyed by the
 * integer pageId. onCreate works out the starting page from saved state or intent extras. onStart
 * either asks for a language through a dialog or calls initPage, which sets up the toolbar and
 * drawer, applies setPage and then acts on product-details and profile intent extras. setPage
 * builds one fragment transaction in which each show helper finds its fragment by tag, adds it on
 * first show or toggles it, and then commits. Drawer picks, back presses, session changes and
 * activity results all lead back to setPage, and the toolbar and the current category bar slide
 * together through a shared animator.
 */
package ee.syrenor.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import ee.syrenor.R;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.dto.DrawerPageVisibilitySubscriber;
import ee.syrenor.fragment.AccountFragment;
import ee.syrenor.fragment.ClubTermsFragment;
import ee.syrenor.fragment.DrawerFragment;
import ee.syrenor.fragment.EmptyStateFragment;
import ee.syrenor.fragment.LoginFragment;
import ee.syrenor.fragment.NewsFragment;
import ee.syrenor.fragment.PlayServicesFragment;
import ee.syrenor.fragment.SettingsFragment;
import ee.syrenor.fragment.ShoppingCartFragment;
import ee.syrenor.fragment.ShopsCinemasFragment;
import ee.syrenor.fragment.StorePagerFragment;
import ee.syrenor.fragment.WishListFragment;
import ee.syrenor.checkout.dialog.LanguageDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.SessionResp;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.LanguageManager;
import ee.syrenor.util.PlayServicesUtils;
import ee.syrenor.util.PrefsHelper;

/**
 * Both drawer listeners are implemented here. DrawerFragment.DrawerListener delivers page picks to
 * onPageSelected, and DrawerLayout.DrawerListener receives the layout's drawer events, which are
 * passed on to drawerToggle.
 */
public class MainActivity extends BaseActivity implements DrawerFragment.DrawerListener, DrawerLayout.DrawerListener {

    private DrawerLayout drawerLayout;
    /**
     * Built anew on every setupToolbar call. It gets its drawer events only through this
     * activity's DrawerLayout.DrawerListener methods, so those methods rely on it being set.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Category bar most recently handed in through setCategoryBar; it moves together with the
     * toolbar. When null, getCategoryBar looks up the layout's own container instead.
     */
    @Nullable
    private ViewGroup categoryBar;
    /**
     * Filled lazily by getToolbarContainer on first use.
     */
    private ViewGroup toolbarContainer;
    private TabLayout tabLayout;
    // State
    private int pageId;
    /**
     * Toolbar animation currently running, if any. Each hide or show cancels it first, so two
     * animators never drive translationY on the same views at once.
     */
    private AnimatorSet toolbarAnimator;


    /**
     * Runs from initPage, and initPage runs on every onStart that already has a language. The
     * listener and drawer-fragment handling below is therefore written so that repeated runs do
     * not stack up duplicates.
     */
    private void setupToolbar() {
        setSupportActionBar(getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Set up the drawer toggle
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(), R.string.text_drawer_open, R.string.text_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        // Set this Activity as the DrawerListener, it forwards the events to the drawer toggle
        drawerLayout.removeDrawerListener(this);
        // The removal just above makes this call register the activity once, however many times
        // setupToolbar runs.
        drawerLayout.addDrawerListener(this);
        // Posting waits until the drawer layout has its views attached and laid out, so the toggle
        // icon then matches the drawer's real open or closed state.
        drawerLayout.post(() -> drawerToggle.syncState());
        // addDrawerFragment checks by tag first, so repeated setup adds the drawer fragment only
        // once.
        addDrawerFragment();
    }

    private void refreshDrawerFragment() {
        // The drawer fragment is added in a transaction that commits asynchronously, so this
        // lookup can come back null right after setup; in that case nothing is refreshed.
        DrawerFragment drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentByTag("ee.syrenor.TAG_FRAGMENT_DRAWER");
        if (drawerFragment == null) {
            return;
        }
        drawerFragment.refreshSelectedState();
    }

    private void refreshProfileFragment() {
        // Only the profile page uses this. setPage calls it instead of setting the primary toolbar
        // color, so the profile fragment decides how the toolbar looks.
        AccountFragment profileFragment = (AccountFragment) getSupportFragmentManager().findFragmentByTag("ee.syrenor.TAG_FRAGMENT_PROFILE");
        if (profileFragment != null) {
            profileFragment.refreshToolbar();
        }
    }

    /**
     * Runs both animators together and returns the set so the caller can keep it for cancelling.
     * With animate false the duration is 0, so the views jump straight to their final translation.
     */
    private AnimatorSet playToolbarAnimation(boolean animate, ObjectAnimator toolbarAnim, ObjectAnimator categoryBarAnim) {
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(toolbarAnim, categoryBarAnim);
        animator.setDuration(animate ? 300 : 0);
        animator.start();
        return animator;
    }

    /**
     * When transaction is null, a transaction is opened here and committed immediately, unless the
     * manager's state is already saved. Otherwise
     * the caller owns the commit.
     */
    private void showFragment(FragmentManager fm, FragmentTransaction transaction, EmptyStateFragment f, boolean show) {
        boolean commit = false;
        if (transaction == null) {
            commit = true;
            transaction = fm.beginTransaction();
        }
        // Activate
        if (show) {
            transaction.show(f);
        } else {
            transaction.hide(f);
        }
        if (commit && !fm.isStateSaved()) {
            transaction.commit();
        }
        // Notify Fragment
        if (f instanceof DrawerPageVisibilitySubscriber) {
            // The visibility callback is posted to the decor view, so the subscriber hears about
            // it after the current call chain has finished, not in the middle of it.
            if (getWindow().getDecorView() != null) {
                getWindow().getDecorView().post(() -> ((DrawerPageVisibilitySubscriber) f).onDrawerPageVisibilityChanged(show));
            }
        }
    }

    /**
     * Pattern shared by the show helpers: look up the fragment by tag, and if it exists, toggle it
     * through showFragment with a null transaction. That opens and commits a separate transaction
     * for it, apart from setPage's own. A fragment that does not exist is created only when it
     * must be shown; hiding a missing one does nothing.
     */
    private void showClubFragment(boolean show, FragmentTransaction transaction) {
        final String fTag = "ee.syrenor.TAG_FRAGMENT_CLUB";
        FragmentManager fm = getSupportFragmentManager();
        ClubTermsFragment f = (ClubTermsFragment) fm.findFragmentByTag(fTag);
        if (f != null) {
            showFragment(fm, null, f, show);
            return;
        }
        if (!show) {
            return;
        }
        f = ClubTermsFragment.newInstance();
        // A new fragment is added through the caller's transaction, so it is attached when setPage
        // commits.
        transaction.add(R.id.layout_fragment_container, f, fTag);
        showFragment(fm, null, f, show);
    }

    /**
     * Unlike the other helpers, the login fragment is removed on hide rather than hidden. It is
     * rebuilt whenever the exit mode for the requested page differs from the one it was created
     * with.
     */
    private void setupLoginFragment(boolean show, FragmentTransaction transaction, int pageId) {
        final String fTag = "ee.syrenor.TAG_FRAGMENT_LOGIN";
        final int exitMode;
        // Exit mode comes from the page: 9 gives 1, 10 gives 2, and every other page gives 1. For
        // example, going from page 9 to page 10 while login is showing finds mode 1 against the
        // wanted 2, so the old instance is swapped for a new one.
        if (pageId == 9) {
            exitMode = 1;
        } else if (pageId == 10) {
            exitMode = 2;
        } else {
            exitMode = 1;
        }
        FragmentManager fm = getSupportFragmentManager();
        LoginFragment loginFragment = (LoginFragment) fm.findFragmentByTag(fTag);
        // Hiding a login fragment that was never added needs no work.
        if (loginFragment == null && !show) {
            return;
        }
        if (loginFragment != null && !show) {
            transaction.remove(loginFragment);
            return;
        }
        // If fragment exists AND show is true AND the transition types are different
        if (loginFragment != null && show && loginFragment.getExitMode() != exitMode) {
            // The removal and the following add sit in the same transaction, so the swap takes
            // effect in a single commit.
            logger.debug("setupLoginFragment: Spec changed, swapping for a new instance ..");
            transaction.remove(loginFragment);
        } else if (loginFragment != null && show && loginFragment.getExitMode() == exitMode) { // If already showing (specific page)
            logger.debug("setupLoginFragment: Already showing ..");
            return;
        }
        // Reached when no login fragment exists or when the old one was just removed for a
        // different exit mode.
        loginFragment = LoginFragment.newInstance(false, null, 1, exitMode);
        transaction.add(R.id.layout_fragment_container, loginFragment, fTag);
    }

    /**
     * Opens product details when the intent carries a non-empty product id. The title may be null;
     * it is passed along as it is.
     */
    private void handleProductDetailsIntent(Intent intent) {
        if ((intent != null) && (intent.getExtras() != null)) {
            Bundle args = intent.getExtras();
            String productId = args.getString("apollo.ee.EXTRA_PRODUCT_ID");
            String productTitle = args.getString("apollo.ee.EXTRA_PRODUCT_TITLE");
            if (TextUtils.isEmpty(productId)) {
                logger.debug("handleOpenProductDetailsIntent - no need, no productId (Intent handling)");
                return;
            }
            logger.debug("handleOpenProductDetailsIntent - productId: " + productId + ", productTitle: " + productTitle + " (Intent handling)");
            // Remove from Activity getIntent()
            getIntent().removeExtra("apollo.ee.EXTRA_PRODUCT_TITLE");
            // The extras are removed from the activity's current intent. A later onStart runs
            // initPage, which reads getIntent() again, and it then finds no product id, so details
            // are not opened a second time.
            getIntent().removeExtra("apollo.ee.EXTRA_PRODUCT_ID");
            // Launch product details
            DetailsActivity.start(this, productId, productTitle);
            return;
        }
        logger.debug("handleOpenProductDetailsIntent - no need, no data (Intent handling)");
    }

    private void showNewsFragment(boolean show, FragmentTransaction transaction) {
        final String fTag = "ee.syrenor.TAG_FRAGMENT_NEWS";
        FragmentManager fm = getSupportFragmentManager();
        NewsFragment f = (NewsFragment) fm.findFragmentByTag(fTag);
        if (f != null) {
            showFragment(fm, null, f, show);
            return;
        }
        if (!show) {
            return;
        }
        f = NewsFragment.newInstance("News");
        transaction.add(R.id.layout_fragment_container, f, fTag);
        showFragment(fm, null, f, show);
    }

    /**
     * Saves the chosen language first, then checks whether the running UI locale already matches
     * it. If it does not, the activity restarts itself; if it does, the page is set up in place.
     */
    private void onLanguagePicked(String languageCode) {
        logger.debug("onLanguagePicked: " + languageCode);
        // Save the language
        PrefsHelper.setLanguage(this, languageCode);
        // Check if the new locale is correct
        if (!LanguageManager.isUiLocaleCorrect(this)) { // Restart required
            logger.debug("onLanguagePicked: " + languageCode + ". System language is different, restarting ..");
            // Cached data was loaded under the old language, so it is cleared before the restart.
            getDataHolder().clearCache();
            // And restart using the new language
            final Intent intent = new Intent(this, MainActivity.class);
            // onCreate reads this extra so the restarted activity skips the early-finish path even
            // when it is not the task root.
            intent.putExtra("ee.syrenor.EXTRA_LANGUAGE_CHANGED", true);
            startActivity(intent);
            finish();
            return;
        }
        logger.debug("onLanguagePicked: " + languageCode + ". System language is the same, continuing ..");
        // Continue normally
        initPage();
    }

    private void showPlayServicesFragment(boolean show, FragmentTransaction transaction) {
        final String fTag = "ee.syrenor.TAG_PLAY_SERVICES_FRAGMENT";
        FragmentManager fm = getSupportFragmentManager();
        PlayServicesFragment f = (PlayServicesFragment) fm.findFragmentByTag(fTag);
        if (f != null) {
            showFragment(fm, null, f, show);
            return;
        }
        if (!show) {
            return;
        }
        f = PlayServicesFragment.newInstance();
        transaction.add(R.id.layout_fragment_container, f, fTag);
        showFragment(fm, null, f, show);
    }

    private boolean isShoppingCartIntent(Intent intent) {
        if ((intent != null) && (intent.getExtras() != null)) {
            // Bundle.getInt returns 0 when the key is missing, so an intent without PAGE_ID never
            // counts as a cart intent.
            int selectPageID = intent.getExtras().getInt("ee.syrenor.PAGE_ID");
            if (selectPageID == 1) {
                logger.debug("handleOpenProductShoppingCart - shoppingCart (Intent handling) pageID " + selectPageID);
                return true;
            }
        }
        return false;
    }

    private boolean isVoucherNotificationIntent(@Nullable Intent intent) {
        return intent != null && ("ee.syrenor.NOTIFICATION_NEW_VOUCHER_ACTION".equals(intent.getAction())
                || "ee.syrenor.NOTIFICATION_EXPIRATION_VOUCHER_ACTION".equals(intent.getAction()));
    }

    /**
     * Does nothing unless the intent matches and the user is logged in. In that case the intent
     * keeps its extra and action.
     */
    private void handleProfileIntent(@Nullable Intent intent) {
        // This acts for a cart Intent, PAGE_ID 1, and for a voucher notification's Intent, when the
        // user is logged in. It opens Profile, page 6, and selects its first tab, the club. The tab
        // is selected after navigateToPage has committed the profile fragment, so the lookup can
        // find it.
        if ((isShoppingCartIntent(intent) || isVoucherNotificationIntent(intent)) && getDataHolder().isLoggedIn()) {
            // Clearing the page extra and the action means this same intent object no longer
            // matches either check when handled again.
            intent.removeExtra("ee.syrenor.PAGE_ID");
            intent.setAction(null);
            navigateToPage(6);
            closeDrawer();
            AccountFragment accountFragment = (AccountFragment) getSupportFragmentManager().findFragmentByTag("ee.syrenor.TAG_FRAGMENT_PROFILE");
            if (accountFragment != null) {
                accountFragment.selectTab(0);
            }
        }
    }

    private void showProfileFragment(boolean show, FragmentTransaction transaction) {
        final String fTag = "ee.syrenor.TAG_FRAGMENT_PROFILE";
        FragmentManager fm = getSupportFragmentManager();
        AccountFragment f = (AccountFragment) fm.findFragmentByTag(fTag);
        if (f != null) {
            showFragment(fm, null, f, show);
            return;
        }
        if (!show) {
            return;
        }
        f = AccountFragment.newInstance();
        transaction.add(R.id.layout_fragment_container, f, fTag);
        showFragment(fm, null, f, show);
    }

    /**
     * Called when the drawer picks the page already on screen. Page 1 asks the session manager for
     * a fresh cart, page 2 for a fresh wish list, and other pages do nothing.
     */
    private void onPageReselected(int pageID) {
        logger.debug("onPageReSelect: " + pageID);
        if (pageID == 1) {
            SessionManager.getInstance(this).requestCart("ee.syrenor.TAG_REQUEST_BASE_UPDATE_CART");
        } else if (pageID == 2) {
            SessionManager.getInstance(this).requestWishList("ee.syrenor.TAG_REQUEST_BASE_UPDATE_WISH_LIST");
        }
    }

    private void showSettingsFragment(boolean show, FragmentTransaction transaction) {
        final String fTag = "ee.syrenor.TAG_FRAGMENT_SETTINGS";
        FragmentManager fm = getSupportFragmentManager();
        SettingsFragment f = (SettingsFragment) fm.findFragmentByTag(fTag);
        if (f != null) {
            showFragment(fm, null, f, show);
            return;
        }
        if (!show) {
            return;
        }
        f = SettingsFragment.newInstance();
        transaction.add(R.id.layout_fragment_container, f, fTag);
        showFragment(fm, null, f, show);

    }

    /**
     * Shows exactly one page: every page helper is called with show true for the page asked for
     * and false for all the rest, all sharing one transaction. Page ids handled: 0 store, 1
     * shopping, 2 wish list, 3 news, 4 shops and cinemas, 6 profile, 7 settings, 9 and 10 login,
     * 11 Play Services problem, 12 club terms.
     */
    private void setPage(int pageID) {
        int pageOld = this.pageId;
        // pageId is written before updateToolbarTitle runs because getPageTitle reads the field,
        // not the argument.
        pageId = pageID;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // showStoreFragment also switches the tab strip, so every branch sets the tabs' visibility
        // through it.
        if (pageID == 0) { // Store
            updateToolbarTitle(pageID);
            showStoreFragment(true, transaction);
            showShoppingFragment(false, transaction);
            showWishlistFragment(false, transaction);
            showNewsFragment(false, transaction);
            showShopsCinemasFragment(false, transaction);
            showPlayServicesFragment(false, transaction);
            showProfileFragment(false, transaction);
            showSettingsFragment(false, transaction);
            setupLoginFragment(false, transaction, pageID);
            showClubFragment(false, transaction);
        } else if (pageID == 1) { // Shopping
            updateToolbarTitle(pageID);
            showStoreFragment(false, transaction);
            showShoppingFragment(true, transaction);
            showWishlistFragment(false, transaction);
            showNewsFragment(false, transaction);
            showShopsCinemasFragment(false, transaction);
            showPlayServicesFragment(false, transaction);
            showProfileFragment(false, transaction);
            showSettingsFragment(false, transaction);
            setupLoginFragment(false, transaction, pageID);
            showClubFragment(false, transaction);
        } else if (pageID == 2) { // Wish list
            updateToolbarTitle(pageID);
            showStoreFragment(false, transaction);
            showShoppingFragment(false, transaction);
            showWishlistFragment(true, transaction);
            showNewsFragment(false, transaction);
            showShopsCinemasFragment(false, transaction);
            showPlayServicesFragment(false, transaction);
            showProfileFragment(false, transaction);
            showSettingsFragment(false, transaction);
            setupLoginFragment(false, transaction, pageID);
            showClubFragment(false, transaction);
        } else if (pageID == 3) { // News
            updateToolbarTitle(pageID);
            showStoreFragment(false, transaction);
            showShoppingFragment(false, transaction);
            showWishlistFragment(false, transaction);
            showNewsFragment(true, transaction);
            showShopsCinemasFragment(false, transaction);
            showPlayServicesFragment(false, transaction);
            showProfileFragment(false, transaction);
            showSettingsFragment(false, transaction);
            setupLoginFragment(false, transaction, pageID);
            showClubFragment(false, transaction);
        } else if (pageID == 4) { // Shops and cinemas
            updateToolbarTitle(pageID);
            showStoreFragment(false, transaction);
            showShoppingFragment(false, transaction);
            showWishlistFragment(false, transaction);
            showNewsFragment(false, transaction);
            showShopsCinemasFragment(true, transaction);
            showPlayServicesFragment(false, transaction);
            showProfileFragment(false, transaction);
            showSettingsFragment(false, transaction);
            setupLoginFragment(false, transaction, pageID);
            showClubFragment(false, transaction);
        } else if (pageID == 11) { // Play Services problem
            updateToolbarTitle(pageID);
            showStoreFragment(false, transaction);
            showShoppingFragment(false, transaction);
            showWishlistFragment(false, transaction);
            showNewsFragment(false, transaction);
            showShopsCinemasFragment(false, transaction);
            showPlayServicesFragment(true, transaction);
            showProfileFragment(false, transaction);
            showSettingsFragment(false, transaction);
            setupLoginFragment(false, transaction, pageID);
            showClubFragment(false, transaction);
        } else if (pageID == 6) { // Profile
            updateToolbarTitle(pageID);
            showProfileFragment(true, transaction);
            showStoreFragment(false, transaction);
            showShoppingFragment(false, transaction);
            showWishlistFragment(false, transaction);
            showNewsFragment(false, transaction);
            showShopsCinemasFragment(false, transaction);
            showPlayServicesFragment(false, transaction);
            showSettingsFragment(false, transaction);
            setupLoginFragment(false, transaction, pageID);
            showClubFragment(false, transaction);
        } else if (pageID == 7) { // Settings
            updateToolbarTitle(pageID);
            showStoreFragment(false, transaction);
            showShoppingFragment(false, transaction);
            showWishlistFragment(false, transaction);
            showNewsFragment(false, transaction);
            showShopsCinemasFragment(false, transaction);
            showPlayServicesFragment(false, transaction);
            showProfileFragment(false, transaction);
            showSettingsFragment(true, transaction);
            setupLoginFragment(false, transaction, pageID);
            showClubFragment(false, transaction);
        } else if ((pageID == 9) || (pageID == 10)) { // Login via profile / via wish list
            updateToolbarTitle(pageID);
            showStoreFragment(false, transaction);
            showShoppingFragment(false, transaction);
            showWishlistFragment(false, transaction);
            showNewsFragment(false, transaction);
            showShopsCinemasFragment(false, transaction);
            showPlayServicesFragment(false, transaction);
            showProfileFragment(false, transaction);
            showSettingsFragment(false, transaction);
            setupLoginFragment(true, transaction, pageID);
            showClubFragment(false, transaction);
        } else if (pageID == 12) { // Club terms
            updateToolbarTitle(pageID);
            showStoreFragment(false, transaction);
            showShoppingFragment(false, transaction);
            showWishlistFragment(false, transaction);
            showNewsFragment(false, transaction);
            showShopsCinemasFragment(false, transaction);
            showPlayServicesFragment(false, transaction);
            showProfileFragment(false, transaction);
            showSettingsFragment(false, transaction);
            setupLoginFragment(false, transaction, pageID);
            showClubFragment(true, transaction);
        } else { // else, selection not allowed, show Toast
            // For any id outside the list above, for example 5 or 8, only a toast is shown and the
            // earlier page id is restored. The empty transaction is still committed below.
            Toast.makeText(this, getString(R.string.text_na), Toast.LENGTH_SHORT).show();
            pageId = pageOld;
        }
        // The page transaction is committed only while the manager reports false from isStateSaved(). Any
        // exception is logged, so a failed commit leaves the previous fragments visible.
        if (!fm.isStateSaved()) {
            try {
                // Page switches stay off the back stack. Back navigation is handled by
                // onBackPressed, which returns to the store page.
                transaction.disallowAddToBackStack();
                transaction.commit();
                // Running pending transactions right away makes newly added fragments findable by
                // tag as soon as setPage returns; handleProfileIntent depends on this.
                fm.executePendingTransactions();
            } catch (Exception f) {
                logger.error("setPage", f);
            }
        }
        // Non-colored toolbar for profile
        if (pageID != 6) {
            // This color choice reads the argument, not pageId, so a rejected id also resets the
            // toolbar color.
            getToolbarContainer().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            refreshProfileFragment();
        }
    }

    private void showShoppingFragment(boolean show, FragmentTransaction transaction) {
        final String fTag = "ee.syrenor.TAG_FRAGMENT_SHOPPING";
        FragmentManager fm = getSupportFragmentManager();
        ShoppingCartFragment f = (ShoppingCartFragment) fm.findFragmentByTag(fTag);
        if (f != null) {
            showFragment(fm, null, f, show);
            return;
        }
        if (!show) {
            return;
        }
        f = ShoppingCartFragment.newInstance();
        transaction.add(R.id.layout_fragment_container, f, fTag);
        showFragment(fm, null, f, show);
    }

    /**
     * The store page shows the logo and no title. Every other page shows the title from
     * getPageTitle and no logo; that title is null for page 11.
     */
    private void updateToolbarTitle(int pageID) {
        Toolbar toolbar = this.toolbar;
        if (pageID == 0) {
            this.toolbar.setTitle("");
            toolbar.setLogo(ContextCompat.getDrawable(this, R.drawable.ic_logo_apollo_med_2));
        } else {
            this.toolbar.setTitle(getPageTitle());
            toolbar.setLogo(null);
        }
    }

    private void showShopsCinemasFragment(boolean show, FragmentTransaction transaction) {
        final String fTag = "ee.syrenor.TAG_FRAGMENT_SHOPS_CINEMAS";
        FragmentManager fm = getSupportFragmentManager();
        ShopsCinemasFragment f = (ShopsCinemasFragment) fm.findFragmentByTag(fTag);
        if (f != null) {
            showFragment(fm, null, f, show);
            return;
        }
        if (!show) {
            return;
        }
        f = ShopsCinemasFragment.newInstance();
        transaction.add(R.id.layout_fragment_container, f, fTag);
        showFragment(fm, null, f, show);
    }

    /**
     * Tab visibility is set before the lookup, so it follows show even when the fragment has not
     * been created yet.
     */
    private void showStoreFragment(boolean show, FragmentTransaction transaction) {
        // The only place that has the tabs
        tabLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        final String fTag = "ee.syrenor.TAG_FRAGMENT_STORE";
        FragmentManager fm = getSupportFragmentManager();
        StorePagerFragment f = (StorePagerFragment) fm.findFragmentByTag(fTag);
        if (f != null) {
            // Unlike the other helpers, an existing store fragment is toggled inside the caller's
            // transaction, so its show or hide takes effect when setPage commits.
            showFragment(fm, transaction, f, show);
            return;
        }
        if (!show) {
            return;
        }
        f = StorePagerFragment.newInstance();
        transaction.add(R.id.layout_fragment_container, f, fTag);
        showFragment(fm, null, f, show);
    }

    private void showWishlistFragment(boolean show, FragmentTransaction transaction) {
        final String fTag = "ee.syrenor.TAG_FRAGMENT_WISHLIST";
        FragmentManager fm = getSupportFragmentManager();
        WishListFragment f = (WishListFragment) fm.findFragmentByTag(fTag);
        if (f != null) {
            showFragment(fm, null, f, show);
            return;
        }
        if (!show) {
            return;
        }
        f = WishListFragment.newInstance();
        transaction.add(R.id.layout_fragment_container, f, fTag);
        showFragment(fm, null, f, show);
    }

    /**
     * A local copy of the field is read once, so the null check and the return see the same value.
     */
    private ViewGroup getCategoryBar() {
        ViewGroup categoryBar = this.categoryBar;
        // Falls back to the layout's own category bar without remembering it
        return categoryBar == null ? (ViewGroup) findViewById(R.id.layout_category_container) : categoryBar;
    }

    // Inits all the Activity objects only after it's been determined that language is correctly set
    private void initPage() {
        // initPage runs from onStart when a language is already saved, and from onLanguagePicked
        // when no restart is needed.
        logger.debug("Init current pageID " + pageId);
        // Reset app title
        setAppTitle("");
        setupToolbar();
        // Set the active page
        setPage(pageId);
        // .. and apply the Intent
        handleProductDetailsIntent(getIntent());
        // Runs after setPage so the profile fragment lookup inside sees the committed page
        // fragments.
        handleProfileIntent(getIntent());
    }

    /**
     * Guarded by tag so repeated setupToolbar calls never add a second drawer fragment.
     */
    private void addDrawerFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("ee.syrenor.TAG_FRAGMENT_DRAWER");
        if (f != null) { // Fragment is already added. No further work required.
            return;
        }
        f = DrawerFragment.newInstance();
        FragmentTransaction fragmentManager = fm.beginTransaction();
        // Add the fragment
        fragmentManager.add(R.id.drawer_left_content, f, "ee.syrenor.TAG_FRAGMENT_DRAWER");
        // commit is asynchronous, so refreshDrawerFragment may not find the fragment until the
        // main thread has run it.
        fragmentManager.commit();
    }

    /**
     * Called by the drawer fragment when a page is picked. The drawer starts closing after 200 ms
     * and the page changes after 600 ms.
     */
    @Override
    public void onPageSelected(int pageID) {
        logger.debug("onItemClicked - id: " + pageID);
        drawerLayout.postDelayed(this::closeDrawer, 200);
        // The page id is compared before and after setPage. If it is unchanged, the pick counts as
        // a reselect; for example, picking page 2 while on page 2 requests a fresh wish list.
        drawerLayout.postDelayed(() -> {
            int oldPage = this.pageId;
            setPage(pageID);
            int newPage = this.pageId;
            // Handle page if pageId is the same
            if (oldPage == newPage) { // On this section
                onPageReselected(newPage);
            }
        }, 600);
    }

    /**
     * Records the category bar that moves with the toolbar from now on.
     */
    public void setCategoryBar(ViewGroup categoryBar, String categoryId) {
        if (isToolbarHidden() && (this.categoryBar != null && this.categoryBar != categoryBar)) {
            // showToolbar runs before the field is replaced, so it moves the old bar back to
            // translationY 0; without this the old bar would be left shifted off screen.
            showToolbar(false);
            logger.debug("setCurrentCategoryBar - categoryId: " + categoryId + ". Different bar. And old one was hidden. Putting it back");
        } else {
            logger.debug("setCurrentCategoryBar - categoryId: " + categoryId);
        }
        this.categoryBar = categoryBar;
    }

    /**
     * Does nothing until toolbarLayout exists. The toolbar and the category bar move up together
     * by toolbarHeight.
     */
    @Override
    public void hideToolbar(boolean animate) {
        if (toolbarLayout == null) {
            return;
        }
        logger.debug("hideToolbar");
        if (toolbarAnimator != null) {
            toolbarAnimator.cancel();
            toolbarAnimator = null;
        }
        // The same offset is used for both views, so the category bar keeps its place relative to
        // the toolbar while it slides.
        final ObjectAnimator hideToolBar = ObjectAnimator.ofFloat(toolbarLayout, "translationY", -toolbarHeight);
        hideToolBar.setInterpolator(new AccelerateInterpolator());
        final ObjectAnimator hideCategoryBar = ObjectAnimator.ofFloat(getCategoryBar(), "translationY", -toolbarHeight);
        hideCategoryBar.setInterpolator(new AccelerateInterpolator());
        toolbarAnimator = playToolbarAnimation(animate, hideToolBar, hideCategoryBar);
        // The hidden flag is set at once, not when the animation ends, so isToolbarHidden reads
        // true while the views are still moving.
        toolbarHidden = true;
    }

    /**
     * Counts as valid once a language preference is saved, or when the device language is not
     * supported at all, in which case no choice is waited for.
     */
    public boolean isLanguageValid(Context context) { // Checks if app is using correct language
        return PrefsHelper.hasLanguage(context) || !LanguageManager.isDeviceLanguageSupported();
    }

    /**
     * Mirror of hideToolbar: both views return to translationY 0 with a decelerating curve, and
     * the hidden flag is cleared at once.
     */
    @Override
    public void showToolbar(boolean animate) {
        if (toolbarLayout == null) {
            return;
        }
        logger.debug("showToolbar");
        if (toolbarAnimator != null) {
            toolbarAnimator.cancel();
            toolbarAnimator = null;
        }
        final ObjectAnimator showToolbar = ObjectAnimator.ofFloat(toolbarLayout, "translationY", 0f);
        showToolbar.setInterpolator(new DecelerateInterpolator());
        final ObjectAnimator showCategoryBar = ObjectAnimator.ofFloat(getCategoryBar(), "translationY", 0f);
        showCategoryBar.setInterpolator(new DecelerateInterpolator());
        toolbarAnimator = playToolbarAnimation(animate, showToolbar, showCategoryBar);
        toolbarHidden = false;
    }

    @Override
    public boolean isToolbarAllowed() {
        // The toolbar is allowed under the same rule as isLanguageValid.
        return isLanguageValid(this);
    }

    /**
     * Used for page changes made in code. Besides setPage, it snaps a hidden toolbar back without
     * animation and refreshes the drawer's selected state.
     */
    public void navigateToPage(int pageID) {
        setPage(pageID);
        if (isToolbarHidden()) {
            showToolbar(false);
        }
        onPageNavigated();
        refreshDrawerFragment();
    }

    @Override
    protected boolean isStorePageShown() {
        return pageId == 0;
    }

    @Override
    protected boolean isStoreOrWishListPageShown() {
        return (pageId == 0) || (pageId == 2);
    }

    /**
     * Safe to call before onCreate has found the drawer layout; it then does nothing.
     */
    public void closeDrawer() {
        if (drawerLayout == null) {
            return;
        }
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Request code 1 is the Play Services recheck.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) { // Recheck for Play Services
            logger.debug("onActivityResult for REQUEST_PLAY_SERVICES_PROBLEM");
            // If Play Services is now available the shops and cinemas page (4) is opened; if not,
            // the problem page (11) is shown.
            final int pageID = PlayServicesUtils.isAvailable(this) ? 4 : 11;
            setPage(pageID);
        } else {
            logger.debug("onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Back closes an open drawer first, then returns any other page to the store, and only leaves
     * the activity from the store page.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) { // If the menu is opened, just close it
            closeDrawer();
            return;
        }
        if (pageId != 0) { // If we are on whatever page than the Store, go to the Store
            navigateToPage(0);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        if (drawerToggle != null) {
            // The toggle is only built in setupToolbar, so before the first initPage there is
            // nothing to pass the change to.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Sets up views and works out which page to show; fragments are attached later, in onStart
     * through initPage.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Only the presence of the key matters; its value is not read.
        boolean languageChanged = (extras != null) && extras.containsKey("ee.syrenor.EXTRA_LANGUAGE_CHANGED");
        // Special case here - don't remove the !isTaskRoot() hack pls
        if ((savedInstanceState == null) && !isTaskRoot() && !isShoppingCartIntent(intent) && !isVoucherNotificationIntent(intent) && !languageChanged) {
            // On this path the activity never sets its content view. It passes the intent's
            // product details on and finishes, so the existing task is left as it was.
            logger.debug("Doing the !taskRoot hack at MainActivity! (Intent handling)");
            super.onCreate(null);
            handleProductDetailsIntent(getIntent());
            handleProfileIntent(getIntent());
            finish();
            return;
        }
        // After a restore, the language-changed extra is removed from the intent.
        if (languageChanged && savedInstanceState != null) {
            logger.debug("app restart LanguageChanged ");
            getIntent().removeExtra("ee.syrenor.EXTRA_LANGUAGE_CHANGED");
        }
        // Normal business
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_activity_layout);
        // Setup the drawer layout
        drawerLayout = (DrawerLayout) findViewById(R.id.layout_drawer);
        // Change tabs for store page
        tabLayout = (TabLayout) findViewById(R.id.tab_store);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Set the page ID to display
        if (savedInstanceState != null) {
            // Page id source, in order: saved state, 0 when the intent has no extras, otherwise
            // the PAGE_ID extra, which is 0 when missing.
            pageId = savedInstanceState.getInt("ee.syrenor.STATE_PAGE");
        } else if (extras == null) {
            pageId = 0;
        } else {
            pageId = extras.getInt("ee.syrenor.PAGE_ID");
        }
        SessionManager.getInstance(this).logError(this);
        // The session is refreshed only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            getDataHolder().refreshSession();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance(this).logEvent(this);
    }

    /**
     * Receives dialog results from the event bus. A positive button on the language dialog uses
     * the language the dialog sent; any other event from that dialog falls back to "et".
     */
    @com.squareup.otto.Subscribe
    public void onDialogEvent(DialogEvent event) {
        if (event.isFor("ee.syrenor.TAG_PICK_LANGUAGE_DIALOG", DialogEvent.BUTTON_POSITIVE)) {
            onLanguagePicked(event.getString1Extra());
        } else if (event.isFor("ee.syrenor.TAG_PICK_LANGUAGE_DIALOG")) {
            // Select EST / ET as default
            onLanguagePicked("et");
        }
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        // Forwards to the toggle, because registering this activity as the drawer listener means
        // the toggle gets no events directly.
        drawerToggle.onDrawerClosed(drawerView);
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        // Each time the drawer opens, the drawer fragment's selection is refreshed. On the login
        // pages the soft keyboard is also closed so it does not sit over the drawer.
        drawerToggle.onDrawerOpened(drawerView);
        // Force refresh on some pages
        refreshDrawerFragment();
        // Hide soft keyboard, if on this page
        if ((pageId == 9) || (pageId == 10)) {
            AppUtil.closeKeyboard(this, getWindow().getDecorView());
        }
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        // Forwarded so the toggle icon follows the slide.
        drawerToggle.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerStateChanged(int adjustedState) {
        // Any drawer state change brings a hidden toolbar back with animation, so the toolbar is
        // visible while the drawer is in use.
        drawerToggle.onDrawerStateChanged(adjustedState);
        // Adjust toolbar visibility value so it is properly visible (Force re-show, or at least according to logic)
        if (isToolbarHidden()) {
            showToolbar(true);
        }
    }

    /**
     * Handles intents delivered to the running activity in the same order as initPage: product
     * details first, then profile.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Product details
        handleProductDetailsIntent(intent);
        // Profile / shoppingCart is on
        handleProfileIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ActionBarDrawerToggle should handle this click
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // .. continue as usual
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync for the drawer toggle
        if (drawerToggle != null) {
            // The toggle exists here only if onStart has already run initPage.
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Update cart and wishlist info
        SessionManager.getInstance(this).updateBaseCartAndWishListData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, where it takes precedence over any intent extra.
        outState.putInt("ee.syrenor.STATE_PAGE", pageId);
    }

    /**
     * Moves the user between pages when the login state changes: logout on wish list (2) goes to
     * login page 10, logout on profile (6) goes to login page 9, and a login event on page 10 or 9
     * goes back to 2 or 6.
     */
    @com.squareup.otto.Subscribe
    public void onSessionState(SessionResp sessionResp) {
        logger.debug("onSessionState: " + sessionResp);
        if ((sessionResp != null) && (!sessionResp.hasSession()) && ((getPageId() == 2) || (getPageId() == 6))) { // logout detected
            logger.debug("onSessionState: logout detected, navigate away from a view that needs login .. ");
            // This will happen if the a wishlist / profile is on, but someone logs off.
            if (getPageId() == 2) {
                navigateToPage(10);
            } else if (getPageId() == 6) {
                navigateToPage(9);
            } else {
                navigateToPage(0);
            }
        } else if (sessionResp != null && sessionResp.hasSession() && sessionResp.isLogInEvent() && (((getPageId() == 10) || (getPageId() == 9)))) { // has session detected
            logger.debug("onSessionState: login detected, navigate away from a view specific login page .. ");
            // The page is read again when the posted task runs. If the user has already left both
            // login pages by then, the task returns without navigating.
            getWindow().getDecorView().post(() -> {
                int pageID;
                if (getPageId() == 10) {
                    pageID = 2;
                } else if (getPageId() == 9) {
                    pageID = 6;
                } else {
                    return;
                }
                navigateToPage(pageID);
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.debug("The onStart() event");
        // Without a saved language, page setup waits for the dialog result that arrives through
        // onDialogEvent.
        if (!PrefsHelper.hasLanguage(this)) { // If has not selected a preference
            DialogUtil.showDialogFragment(this, LanguageDialogFragment.newInstance(), "ee.syrenor.TAG_PICK_LANGUAGE_DIALOG");
        } else {
            initPage();
        }
    }

    public AccountFragment getProfileFragment() {
        return (AccountFragment) getSupportFragmentManager().findFragmentByTag("ee.syrenor.TAG_FRAGMENT_PROFILE");
    }

    public int getPageId() {
        return pageId;
    }

    /**
     * Maps the current pageId to a title string. Page 11 and any unknown id return null.
     */
    public String getPageTitle() {
        final int titleResID;
        switch (getPageId()) {
            case 12:
                titleResID = R.string.title_club_terms;
                break;
            case 9:
            case 10:
                titleResID = R.string.title_log_in;
                break;
            case 3:
                titleResID = R.string.text_news;
                break;
            case 6:
                titleResID = R.string.text_my_profile;
                break;
            case 7:
                titleResID = R.string.text_settings;
                break;
            case 1:
                titleResID = R.string.text_shopping;
                break;
            case 4:
                titleResID = R.string.text_shops_cinemas;
                break;
            case 0:
                titleResID = R.string.text_shop;
                break;
            case 2:
                titleResID = R.string.text_wishlist;
                break;
            default:
                return null;
        }
        return getString(titleResID);
    }

    public StorePagerFragment getStoreFragment() {
        return (StorePagerFragment) getSupportFragmentManager().findFragmentByTag("ee.syrenor.TAG_FRAGMENT_STORE");
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Looked up once and cached; later calls return the same view.
     */
    public ViewGroup getToolbarContainer() {
        if (toolbarContainer == null) {
            toolbarContainer = (ViewGroup) findViewById(R.id.layout_toolbar_container);
        }
        return toolbarContainer;
    }
}
