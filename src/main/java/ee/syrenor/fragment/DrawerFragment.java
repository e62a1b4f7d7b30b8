/*
 * Builds the navigation drawer. Each row is tagged with a DrawerItem that lists the page ids it
 * stands for. A tap picks a page id, reroutes it when needed, reports it to the DrawerListener and
 * then re-highlights the rows. The header shows either the signed-in customer's name with a logout
 * row, or a login prompt. Logout goes through SessionManager with a progress dialog, and its
 * result comes back through the otto subscriber methods, which stay registered from onCreateView
 * until onDestroyView.
 */
package ee.syrenor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ee.syrenor.R;
import ee.syrenor.activity.LoginActivity;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.SessionMagento;
import ee.syrenor.network.api.magento.dto.SessionResp;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.PlayServicesUtils;

import java.util.ArrayList;

/**
 * Fragment for displaying drawer elements
 */
public class DrawerFragment extends EmptyStateFragment {

    /**
     * Page ids are sent to DrawerListener.onPageSelected and compared with MainActivity.getPageId.
     * One row can match several ids: the wishlist row matches both 2 and 10.
     */
    private static final int PAGE_APOLLO_SHOP = 0;
    private static final int PAGE_SHOPPING_CART = 1;
    private static final int PAGE_WISHLIST = 2;
    private static final int PAGE_NEWS = 3;
    private static final int PAGE_SHOPS_CINEMAS = 4;
    private static final int PAGE_PROFILE = 6;
    private static final int PAGE_ABOUT_SETTINGS = 7;
    /**
     * The SKIP_ANON ids replace PAGE_PROFILE and PAGE_WISHLIST when a tap happens with no session.
     */
    private static final int PAGE_PROFILE_SKIP_ANON = 9;
    private static final int PAGE_WISHLIST_SKIP_ANON = 10;
    /**
     * This id is sent instead of PAGE_SHOPS_CINEMAS when Play Services is unavailable. No row
     * lists it, so selecting it leaves every row unhighlighted.
     */
    private static final int PAGE_SDK_ERROR = 11;
    private static final int PAGE_TERMS_CONDITIONS = 12;

    /**
     * TAG_LOGOUT is the request tag given to requestLogout. Session events are matched with isFor
     * so that responses to other requests are ignored. The other two tags name the progress and
     * failure dialogs.
     */
    private static final String TAG_LOGOUT = "ee.syrenor.DrawerFragment.TAG_LOGOUT";
    private static final String TAG_LOGOUT_PROGRESS = "ee.syrenor.DrawerFragment.TAG_LOGOUT_PROGRESS";
    private static final String TAG_LOGOUT_FAILED = "ee.syrenor.DrawerFragment.TAG_LOGOUT_FAILED";

    private TextView loginTitle;
    private View logoutView;
    /**
     * Holds the latest session from onSessionState, and null means signed out. Until an event sets
     * it, updateHeader shows the login prompt.
     */
    private SessionMagento session;
    /**
     * Filled by bindDrawerItem during onCreateView and cleared in onDestroyView, so it only holds
     * the rows of the current view.
     */
    private ArrayList<View> itemViews = new ArrayList<>();

    /**
     * Interface for receiving notifications about selected page from drawer
     */
    public interface DrawerListener {

        /**
         * Called when a page has been selected
         *
         * @param item selected page id
         */
        void onPageSelected(int item);
    }

    public static Fragment newInstance() {
        return new DrawerFragment();
    }

    /**
     * Starts process for logging user out
     */
    private void startLogout() {
        logger.debug("startLogout");
        // The progress dialog is shown before the request starts. It is dismissed by
        // onRequestFailed or onSessionState once a response tagged TAG_LOGOUT arrives.
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_LOGOUT_PROGRESS);
        SessionManager.getInstance(getActivity()).requestLogout(TAG_LOGOUT);
    }

    /**
     * Highlights every row whose DrawerItem contains the id and resets all the others. For
     * example, id 9 highlights the profile row, because that row lists both 6 and 9. Views without
     * a DrawerItem tag are skipped.
     */
    public void updateButtonStates(int selectedPageId) {
        logger.debug("updateButtonStates - selectedPageId: " + selectedPageId);
        for (View v : itemViews) {
            if (v.getTag() instanceof DrawerItem) {
                DrawerItem item = (DrawerItem) v.getTag();
                updateItemState(item, item.containsId(selectedPageId));
            }
        }
    }

    /**
     * Syncs the highlight with MainActivity's current page. Any other host leaves the rows in
     * their current state.
     */
    public void refreshSelectedState() {
        logger.debug("updateButtonStates");
        if (getActivity() instanceof MainActivity) {
            int selectedPageId = ((MainActivity) getActivity()).getPageId();
            updateButtonStates(selectedPageId);
        } else {
            // assume unselected state!
            logger.warn("updateButtonStates - unknowon state!");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.drawer_fragment_layout, container, false);

        // Each row is bound and then wired. The id array decides which selected pages highlight
        // the row, and the second argument is the page a tap requests before any rerouting.
        setItemClickListener(bindDrawerItem(rootView, R.id.layout_shop, R.id.image_apolloshop, R.id.text_shop, new int[]{PAGE_APOLLO_SHOP}), PAGE_APOLLO_SHOP);

        setItemClickListener(bindDrawerItem(rootView, R.id.layout_shopping, R.id.image_shopping, R.id.text_shopping, new int[]{PAGE_SHOPPING_CART}), PAGE_SHOPPING_CART);

        setItemClickListener(bindDrawerItem(rootView, R.id.layout_wishlist, R.id.image_wishlist, R.id.text_wishlist, new int[]{PAGE_WISHLIST, PAGE_WISHLIST_SKIP_ANON}), PAGE_WISHLIST);

        setItemClickListener(bindDrawerItem(rootView, R.id.layout_news, R.id.image_news, R.id.text_news, new int[]{PAGE_NEWS}), PAGE_NEWS);

        setItemClickListener(bindDrawerItem(rootView, R.id.layout_shops_cinemas, R.id.image_shops_cinemas,
                R.id.text_shops_cinemas, new int[]{PAGE_SHOPS_CINEMAS}), PAGE_SHOPS_CINEMAS);

        setItemClickListener(bindDrawerItem(rootView, R.id.layout_my_profile, R.id.image_my_profile,
                R.id.text_my_profile, new int[]{PAGE_PROFILE, PAGE_PROFILE_SKIP_ANON}), PAGE_PROFILE);

        // Passing 0 as imageId leaves iconView null. This is only safe because updateItemState
        // sets icons for none of the ids 7 or 12.
        setItemClickListener(bindDrawerItem(rootView, R.id.layout_settings, 0, R.id.text_settings, new int[]{PAGE_ABOUT_SETTINGS}), PAGE_ABOUT_SETTINGS);

        setItemClickListener(bindDrawerItem(rootView, R.id.layout_club_terms, 0, R.id.text_club_terms,
                new int[]{PAGE_TERMS_CONDITIONS}), PAGE_TERMS_CONDITIONS);

        loginTitle = (TextView) rootView.findViewById(R.id.text_drawer_title_login);
        logoutView = rootView.findViewById(R.id.layout_help_logout);

        // This must come after all rows are bound, since it walks itemViews. updateHeader must
        // come after loginTitle and logoutView are found, because it dereferences both.
        refreshSelectedState();
        updateHeader();
        // Registers for the @com.squareup.otto.Subscribe session callbacks; paired with the unsubscribe in
        // onDestroyView.
        SessionManager.subscribeActivity(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SessionManager.unsubscribeActivity(this);
        itemViews.clear();
    }

    @com.squareup.otto.Subscribe
    public void onRequestFailed(ErrorResponse response) {
        // Only logout failures are handled here. The progress dialog is closed, then a message
        // dialog shows the text the model provider builds from the response, with
        // err_failed_to_logout passed as the fallback.
        if (response.isFor(TAG_LOGOUT)) {
            DialogUtil.dismissDialogFragment(getActivity(), TAG_LOGOUT_PROGRESS);
            logger.debug("onRequestFailed" + response);
            String message = getModelProvider().getErrorMessage(getActivity(), getString(R.string.err_failed_to_logout), response);
            DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(getString(R.string.title_logout_failed),
                    message, getString(R.string.btn_ok)), TAG_LOGOUT_FAILED);
        }
        // not listening to login events
    }

    @com.squareup.otto.Subscribe
    public void onSessionState(SessionResp response) {
        logger.debug("onSessionState: " + response);
        // Every session event refreshes the header, login events included. A response without a
        // session clears it back to the signed-out header.
        session = response.hasSession() ? response.getSession() : null;
        updateHeader();

        // Only a completed logout closes the progress dialog and the drawer.
        if (response.isFor(TAG_LOGOUT)) {
            DialogUtil.dismissDialogFragment(getActivity(), TAG_LOGOUT_PROGRESS);
            openSelectedPage();
        } // not listening to login events
    }

    /**
     * Bind item view for using in this fragment
     *
     * @param rootView rootView containing item
     * @param itemId   item id
     * @return item view
     */
    private View bindDrawerItem(@Nullable View rootView, int itemId, int imageId, int titleTextId, int[] pageIds) {
        // A null root returns null, and setItemClickListener then skips that row.
        if (rootView == null) {
            return null;
        }
        View item = rootView.findViewById(itemId);
        // The DrawerItem is stored as the view's tag so that updateButtonStates can recover it
        // from itemViews. An imageId of 0 yields a null icon.
        DrawerItem tag = new DrawerItem(pageIds, item, (TextView) item.findViewById(titleTextId), imageId != 0 ? (ImageView) item.findViewById(imageId) : null);
        item.setTag(tag);
        itemViews.add(item);
        return item;
    }

    private void setItemClickListener(@Nullable View item, final int pageId) {
        if (item == null) {
            return;
        }
        // Reroutes the requested page, tells the listener first, then highlights using the page
        // actually chosen. Worked cases: tapping profile while signed out sends 9; tapping
        // wishlist sends 10; tapping shops without Play Services sends 11, which highlights
        // nothing.
        item.setOnClickListener(v -> {
            // check if we need to show alternative
            int actualPage = pageId;

            if ((actualPage == PAGE_PROFILE || actualPage == PAGE_WISHLIST) && !SessionManager.getInstance(getActivity()).isLoggedIn2()) {
                // we dont have a session, but user requested profile or wishlist, show login instead!
                if (actualPage == PAGE_PROFILE) {
                    actualPage = PAGE_PROFILE_SKIP_ANON;
                } else if (actualPage == PAGE_WISHLIST) {
                    actualPage = PAGE_WISHLIST_SKIP_ANON;
                }
                logger.debug("Profile requested, but not logged in. Directing to login instead.");

            } else if (actualPage == PAGE_SHOPS_CINEMAS && !PlayServicesUtils.isAvailable(getActivity())) {
                actualPage = PAGE_SDK_ERROR;
                logger.debug("Shops and Cinemas requested, but SDK not supported. Directing to error instead.");
            }

            if (getListener() != null) {
                getListener().onPageSelected(actualPage);
            }
            updateButtonStates(actualPage);
        });
    }

    @Nullable
    private DrawerListener getListener() {
        // A target fragment takes priority over the activity. With neither, a tap only updates the
        // highlight.
        if (getTargetFragment() instanceof DrawerListener) {
            return (DrawerListener) getTargetFragment();
        } else if (getActivity() instanceof DrawerListener) {
            return (DrawerListener) getActivity();
        } else {
            return null;
        }
    }

    private void updateItemState(DrawerItem item, boolean isSelected) {
        // getResources needs the fragment attached, so a detached fragment returns here.
        if (getActivity() == null || item == null) {
            return;
        }
        item.titleText.setTextColor(getResources().getColor(isSelected ? R.color.text_generic_1 : R.color.text_generic_5));
        // Only the first matching id in this chain picks the icon. Rows for ids 7 and 12 match
        // none of them, so their null iconView is never touched.
        if (item.containsId(PAGE_APOLLO_SHOP)) {
            item.iconView.setImageResource(isSelected ? R.drawable.ic_drawer_shop_selected : R.drawable.ic_drawer_shop);
        } else if (item.containsId(PAGE_SHOPPING_CART)) {
            item.iconView.setImageResource(isSelected ? R.drawable.ic_drawer_shopping_cart_selected : R.drawable.ic_drawer_shopping_cart);
        } else if (item.containsId(PAGE_WISHLIST)) {
            item.iconView.setImageResource(isSelected ? R.drawable.ic_drawer_wishlist_selected : R.drawable.ic_drawer_wishlist);
        } else if (item.containsId(PAGE_NEWS)) {
            item.iconView.setImageResource(isSelected ? R.drawable.ic_drawer_news_selected : R.drawable.ic_drawer_news);
        } else if (item.containsId(PAGE_SHOPS_CINEMAS)) {
            item.iconView.setImageResource(isSelected ? R.drawable.ic_drawer_shops_selected : R.drawable.ic_drawer_shops);
        } else if (item.containsId(PAGE_PROFILE)) {
            item.iconView.setImageResource(isSelected ? R.drawable.ic_drawer_account_selected : R.drawable.ic_drawer_account);
        }
    }

    /**
     * Closes the drawer of MainActivity
     */
    private void openSelectedPage() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).closeDrawer();
        }
    }

    /**
     * Updates login information header
     */
    private void updateHeader() {
        // Session events can arrive while detached, and getString needs an attached fragment.
        if (getActivity() == null) {
            return;
        }
        logger.debug("displayHeader");
        if (session != null) {
            // Builds the display name from first and last name, joined with
            // AppUtil.appendWithSeparator using text_separator_4. If both are empty it falls back
            // to the customer group name, then to text_na. For example, first name "A" with no
            // last name gives "A".
            StringBuilder nameBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(session.getFirstname())) {
                AppUtil.appendWithSeparator(nameBuilder, session.getFirstname(), getString(R.string.text_separator_4));
            }
            if (!TextUtils.isEmpty(session.getLastname())) {
                AppUtil.appendWithSeparator(nameBuilder, session.getLastname(), getString(R.string.text_separator_4));
            }
            // first and last name was not found, using group
            if (nameBuilder.length() < 1 && !TextUtils.isEmpty(session.getCustomerGroupName())) {
                nameBuilder.append(session.getCustomerGroupName());
            } else if (nameBuilder.length() < 1) {
                // no name or group available
                nameBuilder.append(getString(R.string.text_na));
            }
            loginTitle.setText(nameBuilder);
            // Signed in, the header behaves like the profile row, including its rerouting. This
            // replaces the login listener set in the signed-out branch.
            setItemClickListener(loginTitle, PAGE_PROFILE);
            loginTitle.setVisibility(View.VISIBLE);
            logoutView.setVisibility(View.VISIBLE);
            logoutView.setOnClickListener(v -> startLogout());
        } else {
            // show switch to login
            loginTitle.setText(getString(R.string.text_title_login));
            // If the current page is already an anonymous variant, that page is shown in place of
            // the profile or wishlist, so only the drawer is closed. Otherwise LoginActivity is
            // started. A result of -1 from getSelectedPageId takes the LoginActivity path.
            loginTitle.setOnClickListener(v -> {
                if (getSelectedPageId() == PAGE_PROFILE_SKIP_ANON || getSelectedPageId() == PAGE_WISHLIST_SKIP_ANON) {
                    openSelectedPage();
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            });
            logoutView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns ID of selected page
     *
     * @return ID of selected page or -1 if the activity is not MainActivity
     */
    private int getSelectedPageId() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getPageId();
        } else {
            return -1;
        }
    }

    /**
     * Describes one drawer row: the page ids that select it, its title, and an optional icon that
     * is null for rows bound with imageId 0.
     */
    private static class DrawerItem {
        private final int[] itemIds;
        public TextView titleText;
        public ImageView iconView;

        DrawerItem(int[] itemIds, View parent, TextView titleText, ImageView iconView) {
            this.itemIds = itemIds;
            this.titleText = titleText;
            this.iconView = iconView;
        }

        public boolean containsId(int id) {
            // A null or empty id list matches nothing, so such a row would never be highlighted.
            if (itemIds == null || itemIds.length == 0) {
                return false;
            }
            for (int i : itemIds) {
                if (i == id) {
                    return true;
                }
            }
            return false;
        }
    }

}
