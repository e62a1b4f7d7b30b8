/*
 * Shows the user's wish list in a RecyclerView and lets the user remove items, move them to the
 * shopping cart or open their details, with snackbar actions that undo a remove or an add-to-cart.
 * Each action shows a progress dialog under a request tag and asks SessionManager to do the work.
 * Results arrive later as Otto @Subscribe events (WishListResp, ShoppingCartResp, SessionResp,
 * ErrorResponse), and the handlers match the tag to dismiss the right dialog and show follow-up
 * UI. Loading is gated by drawer-page visibility, an in-flight flag and whether SessionManager
 * reports a valid wish list. The success handlers end in updateList, which builds or refreshes the
 * adapter from the last received wish list and cart and toggles the empty state.
 */
package ee.syrenor.fragment;

import app.logging.Logger;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import ee.syrenor.R;
import ee.syrenor.activity.DetailsActivity;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.adapter.WishListAdapter;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.decoration.FirstItemSpacingDecoration;
import ee.syrenor.dto.DrawerPageVisibilitySubscriber;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.SessionResp;
import ee.syrenor.network.api.magento.dto.ShoppingCartData;
import ee.syrenor.network.api.magento.dto.ShoppingCartItem;
import ee.syrenor.network.api.magento.dto.ShoppingCartResp;
import ee.syrenor.network.api.magento.dto.WishListData;
import ee.syrenor.network.api.magento.dto.WishListItem;
import ee.syrenor.network.api.magento.dto.WishListResp;
import ee.syrenor.util.AppUtil;

public class WishListFragment extends EmptyStateFragment implements
        DrawerPageVisibilitySubscriber,
        WishListAdapter.WishListItemListener {

    // constants
    private static final String TAG_REQUEST_UPDATE_WISH_LIST = "ee.syrenor..WishListFragment.TAG_REQUEST_UPDATE_WISH_LIST";
    /**
     * Each request tag is also the fragment tag of the progress dialog shown for that request, so
     * the handler that receives a response or error carrying the tag can dismiss exactly that
     * dialog.
     */
    private static final String TAG_REQUEST_REMOVE_FROM_WISHLIST_FROM_WISHLIST = "ee.syrenor..WishListFragment.TAG_REQUEST_REMOVE_FROM_WISHLIST_FROM_WISHLIST";
    private static final String TAG_REQUEST_REMOVE_FROM_WISHLIST_FAILED_FROM_WISHLIST = "ee.syrenor.WishListFragment.TAG_REQUEST_REMOVE_FROM_WISHLIST_FAILED_FROM_WISHLIST";
    private static final String TAG_REQUEST_ADD_TO_WISHLIST_FROM_WISHLIST = "ee.syrenor..WishListFragment.TAG_REQUEST_ADD_TO_WISHLIST_FROM_WISHLIST";
    private static final String TAG_REQUEST_ADD_TO_WISHLIST_FAILED_FROM_WISHLIST = "ee.syrenor..WishListFragment.TAG_REQUEST_ADD_TO_WISHLIST_FAILED_FROM_WISHLIST";
    /**
     * Used only as the dialog tag for the out-of-stock message when adding a wish list item to the
     * cart fails, despite the wish list wording in its name.
     */
    private static final String TAG_REQUEST_ADD_TO_WISHLIST_FAILED_FROM_WISHLIST_OOS = "ee.syrenor..WishListFragment.TAG_REQUEST_ADD_TO_WISHLIST_FAILED_FROM_WISHLIST_OOS";
    private static final String TAG_REQUEST_ADD_TO_SHOPPINGCART_FROM_WISHLIST = "ee.syrenor..WishListFragment.TAG_REQUEST_ADD_TO_SHOPPINGCART_FROM_WISHLIST";
    private static final String TAG_REQUEST_ADD_TO_SHOPPINGCART_FAILED_FROM_WISHLIST = "ee.syrenor..WishListFragment.TAG_REQUEST_ADD_TO_SHOPPINGCART_FAILED_FROM_WISHLIST";
    /**
     * Tag of the cart removal started from the add-to-cart undo snackbar.
     */
    private static final String TAG_REQUEST_REMOVE_FROM_SHOPPINGCART = "ee.syrenor..WishListFragment.TAG_REQUEST_REMOVE_FROM_SHOPPINGCART";

    // ui
    @Nullable private RecyclerView recyclerView;
    /**
     * showEmptyState dereferences this and recyclerView without null checks, so it may only run
     * after onCreateView has assigned both.
     */
    @Nullable private ViewGroup noItemsLayout;
    // ui helpers
    @Nullable private WishListAdapter adapter;

    // others
    private boolean isVisible;
    /**
     * Set when a wish list request is sent and cleared only by a success or error event carrying
     * TAG_REQUEST_UPDATE_WISH_LIST; while it is set, loadDataIfNeeded sends nothing, which keeps
     * requests from being duplicated.
     */
    private boolean isRefreshing;    
    /**
     * Last wish list from any WishListResp; null before the first load and after logout, and a
     * null value forces a fetch even when SessionManager reports valid data.
     */
    @Nullable private WishListData wishListData;
    /**
     * Latest cart from any ShoppingCartResp, handed to the adapter together with the wish list.
     */
    @Nullable private ShoppingCartData shoppingCartData;

    public static WishListFragment newInstance() {
        return new WishListFragment();
    }

    // WishListItemListener ------------------------------------------------------------------------

    @Override
    public void onRemoveClicked(WishListItem wishListItem) {
        Logger.debug("onWishListRemoveItem: " + wishListItem);
        // The dialog is shown under the same tag as the request so that onWishListUpdated or
        // onRequestFailed can dismiss it.
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_REMOVE_FROM_WISHLIST_FROM_WISHLIST);
        SessionManager.getInstanceFromActivity(this).removeFromWishList(wishListItem, TAG_REQUEST_REMOVE_FROM_WISHLIST_FROM_WISHLIST);
    }

    @Override
    public void onAddToCartClicked(WishListItem wishListItem) {
        Logger.debug("AddItemToShoppingCart: " + wishListItem.getProductId());
        // The stock check and the null check happen in startAddToCart.
        startAddToCart(wishListItem);
    }

    @Override
    public void onItemClicked(WishListItem wishListItem) {
        Logger.debug("onWishListItemNameClicked: " + wishListItem);
        DetailsActivity.start(getActivity(), wishListItem);
    }

    // general -------------------------------------------------------------------------------------

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.wish_list_fragment_layout, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_wish_list);
        // Row changes do not resize the RecyclerView itself, which lets it skip a full relayout
        // when the adapter data changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new FirstItemSpacingDecoration(AppUtil.getActionBarHeight(getActivity())));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        noItemsLayout = (ViewGroup) root.findViewById(R.id.layout_wish_list_no_items);
        
        ((TextView) root.findViewById(R.id.text_wish_list_no_items_buy)).setOnClickListener(v -> selectMainPage(0));

        // Hides the no-items layout and shows the list until data has arrived; the data-driven
        // choice is made later in updateList.
        showEmptyState(false);

        bindEmptyView(root);

        // subscribe to activity events
        SessionManager.subscribeActivity(this);

        return root;
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing here pairs with subscribing in onCreateView, so events arriving after the
        // view is gone do not reach handlers that touch views.
        super.onDestroyView();
        // unsubscribe from activity events
        SessionManager.unsubscribeActivity(this);
    }

    @Override
    public void onDrawerPageVisibilityChanged(boolean visible) {
        Logger.debug("onDrawerPageVisibilityChanged " + visible);
        // Stored before the early return so that later calls from onResume, login or retry also
        // honour visibility.
        isVisible = visible;
        if (!visible) {
            return;
        }
        loadDataIfNeeded(false);
    }

    // events & notifications ----------------------------------------------------------------------

    @Subscribe
    public void onRequestFailed(final ErrorResponse errorResponse) {
        Logger.error("onRequestFailed: " + errorResponse.getTag());

        // request sent from this fragment (loading wish list)?
        if (errorResponse.isFor(TAG_REQUEST_UPDATE_WISH_LIST)) {
            // Clearing the flag lets the next resume, visibility change or retry send a new
            // request.
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_UPDATE_WISH_LIST);
            isRefreshing = false;

            // The retry snackbar appears only when there is no list at all; with older data still
            // shown, the failure only dismisses the dialog. Its action, which showSnackbar labels
            // with the undo text, forces a reload that skips the cache check.
            if (wishListData == null) {
                showSnackbar(getString(R.string.err_failed_to_fetch_the_wish_list),
                        v -> loadDataIfNeeded(true));
            }
        } else if (errorResponse.isFor(TAG_REQUEST_ADD_TO_SHOPPINGCART_FROM_WISHLIST)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_ADD_TO_SHOPPINGCART_FROM_WISHLIST);
            // Out-of-stock failures get a fixed message; other failures get a message built by the
            // model provider from the error response, with the generic add-to-cart text passed
            // along.
            if (errorResponse.isOutStockError()) {
                DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
                        getString(R.string.title_failed_to_add),
                        getString(R.string.err_failed_to_add_to_shopping_cart_oos),
                        getString(R.string.btn_ok)), TAG_REQUEST_ADD_TO_WISHLIST_FAILED_FROM_WISHLIST_OOS);
            } else {
                DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
                        getString(R.string.title_failed_to_add),
                        getModelProvider().getErrorMessage(getActivity(), getString(R.string.err_failed_to_add_to_shopping_cart), errorResponse),
                        getString(R.string.btn_ok)), TAG_REQUEST_ADD_TO_SHOPPINGCART_FAILED_FROM_WISHLIST);
            }
        } else if (errorResponse.isFor(TAG_REQUEST_REMOVE_FROM_WISHLIST_FROM_WISHLIST)) {
            // oops remove failed
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_REMOVE_FROM_WISHLIST_FROM_WISHLIST);
            DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
                    getString(R.string.title_failed_to_remove),
                    getModelProvider().getErrorMessage(getActivity(), getString(R.string.err_failed_to_remove_from_wishlist), errorResponse),
                    getString(R.string.btn_ok)), TAG_REQUEST_REMOVE_FROM_WISHLIST_FAILED_FROM_WISHLIST);
        } else if (errorResponse.isFor(TAG_REQUEST_ADD_TO_WISHLIST_FROM_WISHLIST)) {
            // oops add to wish failed
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_ADD_TO_WISHLIST_FROM_WISHLIST);
            DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
                    getString(R.string.title_failed_to_add),
                    getModelProvider().getErrorMessage(getActivity(), getString(R.string.err_failed_to_add_to_wishlist), errorResponse),
                    getString(R.string.btn_ok)), TAG_REQUEST_ADD_TO_WISHLIST_FAILED_FROM_WISHLIST);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only if the page is visible and there is no valid, already received wish list.
        loadDataIfNeeded(false);
    }

    @Subscribe
    public void onShoppingCartUpdated(ShoppingCartResp shoppingCartResp) {
        // Any cart response, whichever screen sent it, replaces the cached cart and redraws the
        // rows.
        Logger.debug("onNotifyShoppingCartUpdated: " + shoppingCartResp);

        // remember
        shoppingCartData = shoppingCartResp.getShoppingCart();

        // update list to show amounts
        updateList();

        // request sent from this fragment (adding an item to shopping cart)?
        if (shoppingCartResp.isFor(TAG_REQUEST_ADD_TO_SHOPPINGCART_FROM_WISHLIST)) {
            // done
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_ADD_TO_SHOPPINGCART_FROM_WISHLIST);

            // update list
            updateList();

            // show undo snackbar
            ShoppingCartItem shoppingCartItem = shoppingCartResp.getTargetItem() instanceof ShoppingCartItem
                    ? (ShoppingCartItem) shoppingCartResp.getTargetItem()
                    : null;
            // The undo snackbar appears only when the response names the added item as a
            // ShoppingCartItem; its action removes one unit of that item from the cart.
            if (shoppingCartItem != null) {
                showSnackbar(getString(R.string.text_added_to_cart), v -> {
                    Logger.debug("startRemoveFromCart: " + shoppingCartResp.getTargetItem());
                    // remove item from shopping cart
                    removeFromShoppingCart(shoppingCartItem);
                });
            }
        } else if (shoppingCartResp.isFor(TAG_REQUEST_REMOVE_FROM_SHOPPINGCART)) {
            // done
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_REMOVE_FROM_SHOPPINGCART);

            // update list
            updateList();
        }
    }

    @Subscribe
    public void onUserSessionUpdated(SessionResp sessionResp) {
        Logger.debug("onUserSessionUpdated");

        // A response without a session is treated as a logout.
        final Boolean isSessionLogout = sessionResp.getSession() == null;
        if (isSessionLogout) {
            wishListData = null;
        }
        // On logout the adapter is emptied at once; the updateList call at the end then finds
        // wishListData null, detaches the adapter, nulls it and hides the empty-state layout.
        if (isSessionLogout && adapter != null) {
            Logger.debug("onUserSessionUpdated - user has logged out");
            // immediate update of the list
            adapter.setData(null, null, true);
        } else if (sessionResp.isLogInEvent()) {
            // A login forces a fetch that bypasses the cache check, and the response then rebuilds
            // the adapter through updateList.
            loadDataIfNeeded(true);
        }

        // sync model
        updateList();
    }

    @Subscribe
    public void onWishListUpdated(WishListResp wishListResp) {
        Logger.debug("onWishListUpdated: " + wishListResp);
        // Every WishListResp replaces the cached list, whatever its tag, so changes made on other
        // screens show up here too.
        wishListData = wishListResp.getWhishListData();

        // request sent from this fragment (updating wish list)?
        if (wishListResp.isFor(TAG_REQUEST_UPDATE_WISH_LIST)) {
            // done
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_UPDATE_WISH_LIST);
            isRefreshing = false;
        } else if (wishListResp.isFor(TAG_REQUEST_REMOVE_FROM_WISHLIST_FROM_WISHLIST)) {
            // remove done
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_REMOVE_FROM_WISHLIST_FROM_WISHLIST);
            // let the user undo remove item action
            WishListItem wishListItem = wishListResp.getTargetitem();
            // The undo action re-adds the removed item through restoreToWishList, which runs under
            // its own tag and dialog.
            if (wishListItem != null) {
                showSnackbar(getString(R.string.text_removed_from_wish_list), v -> restoreToWishList(wishListItem));
            }

        } else if (wishListResp.isFor(TAG_REQUEST_ADD_TO_WISHLIST_FROM_WISHLIST)) {
            // adding the item back to wish list done
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_ADD_TO_WISHLIST_FROM_WISHLIST);
        }
        // Redraws for every tag, including responses to requests sent from elsewhere.
        updateList();
    }


    // helpers -------------------------------------------------------------------------------------

    private void showSnackbar(String title, View.OnClickListener actionClickListener) {
        // Skips silently when onCreateView has not yet assigned the list.
        if (recyclerView == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(recyclerView, title, Snackbar.LENGTH_SHORT);
        // Every snackbar from this helper carries the undo label, including the retry snackbar for
        // a failed load.
        snackbar.setAction(R.string.text_undo, actionClickListener);
        snackbar.show();
    }

    /**
     * Example: items.size() == 0 gives the no-items layout VISIBLE and the list GONE; any other
     * value gives the reverse.
     */
    private void showEmptyState(boolean showEmpty) {
        noItemsLayout.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
    }
    
    /**
     * Checks run in order: in-flight, not visible, then cache. Example: visible, not refreshing,
     * hasValidWishList(true) true, forceUpdate false and wishListData present returns without a
     * request; the same state with forceUpdate true sends one.
     */
    private void loadDataIfNeeded(boolean forceUpdate) {
        if (isRefreshing) {
            Logger.debug("startDataLoadIfNeeded - no need, already refreshing ..");
            return;
        }
        if (!isVisible) {
            Logger.debug("startDataLoadIfNeeded - no need, not visible ..");
            return;
        }
        // check if Model already has up to date data
        if (SessionManager.getInstance(getActivity()).hasValidWishList(true) && !forceUpdate && wishListData != null) {
            // no need to make a new request
            Logger.debug("startDataLoadIfNeeded - no need, we have up to date in Model ..");
            return;
        }

        // we use this flag to prevent duplicate requests
        isRefreshing = true;

        // start data fetch
        Logger.debug("startDataLoadIfNeeded - loading data for wish list, forceUpdate: " + forceUpdate);
        // The dialog tag matches the request tag so that onWishListUpdated or onRequestFailed can
        // dismiss it.
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_UPDATE_WISH_LIST);
        SessionManager.getInstance(getActivity()).requestWishList(TAG_REQUEST_UPDATE_WISH_LIST);
    }

    /**
     * Called with page 0 from the empty-state link; when the host activity is not a MainActivity
     * nothing happens.
     */
    private void selectMainPage(int mainPage) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).navigateToPage(mainPage);
        }
    }

    private void startAddToCart(@Nullable WishListItem wishListItem) {
        // Items that isSellable(99) rejects get a toast and no request, so no progress dialog is
        // left to dismiss.
        if (wishListItem != null && !wishListItem.isSellable(99)) {
            Logger.warn("startAddToCart: " + wishListItem.getId() + " failed, not in stock!");
            Toast.makeText(getActivity(), getString(R.string.title_out_of_stock), Toast.LENGTH_LONG).show();
            return;
        }
        Logger.debug("startAddToCart: " + (wishListItem == null ? null : wishListItem.getProductId()));
        // A null item passes the stock check, is logged, then stops here.
        if (wishListItem == null) {
            return;
        }
        // show progress while adding the item to the cart
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_ADD_TO_SHOPPINGCART_FROM_WISHLIST);
        // Adds one unit by item id; the response is handled in onShoppingCartUpdated and a failure
        // in onRequestFailed.
        SessionManager.getInstanceFromActivity(this).addToCart(wishListItem.getId(), 1, TAG_REQUEST_ADD_TO_SHOPPINGCART_FROM_WISHLIST, null);
    }

    /**
     * Reached from the add-to-cart undo snackbar and removes one unit of the given cart item; the
     * response comes back through onShoppingCartUpdated.
     */
    public void removeFromShoppingCart(ShoppingCartItem shoppingCartItem) {
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_REMOVE_FROM_SHOPPINGCART);
        SessionManager.getInstanceFromActivity(this).removeFromCart(shoppingCartItem, 1, TAG_REQUEST_REMOVE_FROM_SHOPPINGCART);
    }

    /**
     * Reached from the remove undo snackbar and adds the removed item back to the wish list; the
     * response arrives in onWishListUpdated under TAG_REQUEST_ADD_TO_WISHLIST_FROM_WISHLIST.
     */
    public void restoreToWishList(WishListItem wishListItem) {
        if (wishListItem == null) {
            return;
        }
        Logger.debug("onstartUndoRemoveFromWishList: " + wishListItem.getId());
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_ADD_TO_WISHLIST_FROM_WISHLIST);
        SessionManager.getInstanceFromActivity(this).addToWishList(wishListItem, TAG_REQUEST_ADD_TO_WISHLIST_FROM_WISHLIST, null);
    }

    private void updateList() {
        // nothing to show?
        if (recyclerView == null || wishListData == null || wishListData.getItems() == null) {
            // With nothing to show, neither the empty state nor the adapter stays on screen: an
            // attached adapter is detached and dropped so the next data builds a new one.
            showEmptyState(false);
            if (adapter != null && recyclerView != null) {
                recyclerView.setAdapter(null);
                adapter = null;
            }
            return;
        }
        setNoItemsVisible(false);

        Logger.debug("display");
        // A new adapter is built when there is none or the RecyclerView holds a different one;
        // otherwise the existing adapter gets the new wish list and cart.
        if (adapter == null || recyclerView.getAdapter() != adapter) {
            adapter = new WishListAdapter(getActivity(), wishListData, shoppingCartData, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(wishListData, shoppingCartData, true);
        }
        // Runs after the adapter is set, so an empty list shows the no-items layout while a
        // non-empty one shows the rows.
        showEmptyState(wishListData.getItems().size() == 0);
    }
}
