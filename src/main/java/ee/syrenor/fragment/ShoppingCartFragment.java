/*
 * Runs the shopping cart screen. Cart loads and edits go out through SessionManager, and their
 * results come back as Otto bus events: cart, wish list, session, error and dialog events. Each
 * handler matches the request tag it sent, then redraws the list, the bottom totals overlay and
 * the empty-state views from the cached cartData, wishListData and session. Plus and minus taps
 * are debounced per item id in two Runnable maps posted on the RecyclerView, and discount and
 * checkout actions are refused while any of them is queued. showProgress and removeProgress share
 * a counter, so overlapping requests keep a single progress dialog open.
 */
package ee.syrenor.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import app.logging.Logger;
import ee.syrenor.R;
import ee.syrenor.activity.AddDiscountsActivity;
import ee.syrenor.activity.CheckoutAddressActivity;
import ee.syrenor.activity.DetailsActivity;
import ee.syrenor.activity.LoginActivity;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.activity.BaseAuthActivity;
import ee.syrenor.adapter.ShoppingCartAdapter;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.loyalty.Discount;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.decoration.FirstItemSpacingDecoration;
import ee.syrenor.dto.DrawerPageVisibilitySubscriber;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.ProductDetailsBase;
import ee.syrenor.network.api.magento.dto.SessionMagento;
import ee.syrenor.network.api.magento.dto.SessionResp;
import ee.syrenor.network.api.magento.dto.ShoppingCartData;
import ee.syrenor.network.api.magento.dto.ShoppingCartItem;
import ee.syrenor.network.api.magento.dto.ShoppingCartResp;
import ee.syrenor.network.api.magento.dto.Voucher;
import ee.syrenor.network.api.magento.dto.WishListData;
import ee.syrenor.network.api.magento.dto.WishListItem;
import ee.syrenor.network.api.magento.dto.WishListResp;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.CurrencyFormatUtils;
import ee.syrenor.util.ViewAnimations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Shopping cart fragment.
 *
 * Keeps the shopping cart data from the last model response and listens to bus notifications (updates fragment data,
 * shows progress if needed).
 *
 * Shopping cart list scroll and bottom overlay.
 * Shopping cart voucher interaction.
 * Shopping cart item amount in cart interactions:
 * <ul>
 *       <li>adding item to cart (or increasing in adapter)</li>
 *       <li>removing item from cart (or decreasing in adapter)</li>
 * </ul>
 *
 * Shows progress:
 * <ul>
 *       <li>when modifying shopping cart items (add or remove from cart)</li>
 *       <li>when loading a shopping cart</li>
 * </ul>
 * The progressCounter member variable counts the progresses. Use {@code showProgress}
 * and {@code removeProgress} methods to do that. Rapid callbacks from the adapter ('+' or '-' button clicks)
 * are delayed with Runnables so that only the last one per item is executed.
 */
public class ShoppingCartFragment extends EmptyStateFragment implements ShoppingCartAdapter.CartListener, DrawerPageVisibilitySubscriber {

    /**
     * Request tags are passed into SessionManager calls and come back on the matching response or
     * ErrorResponse, which is how the bus handlers tell results apart. Several of them also name
     * the progress dialog shown for that request, so the same string later dismisses it. The
     * *_FAILED tags only name the error dialogs.
     */
    private static final String TAG_REQUEST_UPDATE_CART = "ee.syrenor.ShoppingCartFragment.TAG_REQUEST_UPDATE_CART";
    private static final String TAG_REQUEST_REMOVE_FROM_WISHLIST_FAILED = "ee.syrenor.ShoppingCartFragment.TAG_REQUEST_REMOVE_FROM_WISHLIST";
    private static final String TAG_ITEMS_OUT_OF_STOCK = "ee.syrenor.ShoppingCartFragment.TAG_ITEMS_OUT_OF_STOCK";
    private static final String TAG_REQUEST_CONFIRM_REMOVE_DISCOUNT = "ee.syrenor.ShoppingCartFragment.TAG_REQUEST_CONFIRM_REMOVE_DISCOUNT";
    private static final String TAG_PROGRESS_CHANGE_ITEM = "ee.syrenor.ShoppingCartFragment.TAG_PROGRESS_CHANGE_ITEM";
    private static final String TAG_REMOVE_DISCOUNT_FAILED = "ee.syrenor.ShoppingCartFragment.TAG_REMOVE_DISCOUNT_FAILED";
    private static final String TAG_ADD_ITEM_FAILED = "ee.syrenor.ShoppingCartFragment.TAG_ADD_ITEM_FAILED";
    private static final String TAG_REMOVE_ITEM_FAILED = "ee.syrenor.ShoppingCartFragment.TAG_REMOVE_ITEM_FAILED";
    private static final String TAG_REQUEST_ADD_TO_WISHLIST_FAILED = "ee.syrenor.ShoppingCartFragment.TAG_REQUEST_ADD_TO_WISHLIST_FAILED";
    private static final String TAG_REQUEST_ADD_ITEM = "ee.syrenor.TAG_REQUEST_ADD_ITEM";
    private static final String TAG_REQUEST_REMOVE_ITEM = "ee.syrenor.TAG_REQUEST_REMOVE_ITEM";
    private static final String TAG_REQUEST_REMOVE_ITEM_LAST_ONE = "ee.syrenor.TAG_REQUEST_REMOVE_ITEM_LAST_ONE";
    private static final String TAG_REQUEST_ADD_DISCOUNT = "ee.syrenor.TAG_REQUEST_ADD_DISCOUNT";
    private static final String TAG_REQUEST_REMOVE_DISCOUNT = "ee.syrenor.TAG_REQUEST_REMOVE_DISCOUNT";
    private static final String TAG_REQUEST_ADD_TO_WISHLIST = "ee.syrenor.TAG_REQUEST_ADD_TO_WISHLIST";
    private static final String TAG_REQUEST_REMOVE_FROM_WISHLIST = "ee.syrenor.TAG_REQUEST_REMOVE_FROM_WISHLIST";
    /**
     * Serializable and int keys: the discount key carries a Voucher through the confirm dialog's
     * bundle, and the selected-discounts, page and e-book keys are read back from activity
     * results.
     */
    private static final String EXTRA_SHOPPING_CART_DISCOUNT = "ee.syrenor.EXTRA_SHOPPING_CART_DISCOUNT";
    private static final String EXTRA_SELECTED_DISCOUNTS = "ee.syrenor.EXTRA_SELECTED_DISCOUNTS";
    private static final String EXTRA_STATE_PAGE = "ee.syrenor.STATE_PAGE";
    private static final String EXTRA_E_BOOK_DOWNLOAD_ORDERS = "ee.syrenor.EXTRA_E_BOOK_DOWNLOAD_ORDERS";
    /**
     * Bundle keys written in onSaveInstanceState and read in onCreate.
     */
    private final static String STATE_PROGRESS_COUNTER = "ee.syrenor.STATE_PROGRESS_COUNTER";
    private final static String STATE_TARGET_ITEM = "ee.syrenor.TAG_TARGET_ITEM";
    private static final String STATE_IS_REFRESHING = "com.apollo.STATE_IS_REFRESHING";
    /**
     * Request codes for activities started for result; onActivityResult dispatches on them.
     */
    private static final int REQUEST_SELECT_DISCOUNTS = 14;
    private static final int REQUEST_CHECKOUT_FLOW = 15;
    private static final int REQUEST_LOGIN_DEVICE = 16;
    private static final int REQUEST_LOGIN_PAYMENT = 17;
    private static final int REQUEST_LOGIN_FOR_WISH_LIST = 18;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ShoppingCartAdapter adapter;

    private ViewGroup overlayLayout;
    private TextView itemCountText;
    private TextView totalText;
    /**
     * Distance in pixels that the overlay is translated down when it is hidden.
     */
    private int floatingBarHeight;
    /**
     * Flag whether or not a animation is pending.
     */
    private boolean animationPending;
    /**
     * Last known visibility state of the bottom overlay.
     */
    private boolean overlayVisible = true;
    /**
     * Counter how much external progress are we showing.
     */
    private volatile int progressCounter;
    /**
     * Shown by setViewsVisibility when a loaded cart has no items.
     */
    private ViewGroup noItemsLayout;
    private TextView loginText;
    private TextView separatorText;
    /**
     * Null means a guest; set from every SessionResp and passed to the adapter as session != null.
     */
    private SessionMagento session;
    private WishListData wishListData;
    /**
     * Replaced by every ShoppingCartResp and null until the first one arrives; displayCart and
     * updateTotals read it.
     */
    private ShoppingCartData cartData;
    /**
     * Item the user tried to add to the wish list as a guest, kept across the login round trip and
     * across recreation.
     */
    private ShoppingCartItem targetItem;
    /**
     * Flag whether the shopping cart is currently being loaded.
     */
    private boolean refreshing;
    /**
     * Flag to indicate whether or not this fragment is currently visible to the user.
     */
    private boolean visible;
    /**
     * Pending delayed add to cart actions, by item id.
     */
    private HashMap<String, Runnable> addRunnables = new HashMap<>();

    /**
     * Pending delayed remove from cart actions, by item id.
     */
    private HashMap<String, Runnable> removeRunnables = new HashMap<>();

    /**
     * Factory method to create new fragment instance.
     *
     * @return new fragment instance
     */
    public static ShoppingCartFragment newInstance() {
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        return fragment;
    }

    /**
     * Handles only request codes 2000 to 2003. For those it copies the result onto the fragment's
     * activity, including the Intent when one is given. It returns true for RESULT_OK, for
     * RESULT_FIRST_USER, or whenever the code is 2000, whatever the result. Any other code, a null
     * fragment or a detached fragment is only logged and yields false. Example: request 2001 with
     * RESULT_CANCELED sets the activity result and returns false; request 2000 with the same
     * result returns true.
     */
    public static boolean handleActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {

        if (fragment != null && fragment.getActivity() != null) {
            switch (requestCode) {
                case 2000:
                case 2001:
                case 2002:
                case 2003: {
                    Activity a = fragment.getActivity();
                    if (data != null) {
                        Logger.getLogger(ShoppingCartFragment.class).debug("handleOnActivityResult - copying data for " + fragment.getClass().getSimpleName() + " ..");
                        a.setResult(resultCode, data);
                    } else {
                        Logger.getLogger(ShoppingCartFragment.class).debug("handleOnActivityResult - no data for " + fragment.getClass().getSimpleName());
                        a.setResult(resultCode);
                    }
                    return resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_FIRST_USER || requestCode == 2000;
                }
                default:
                    Logger.getLogger(ShoppingCartFragment.class).debug("handleOnActivityResult - unknown request code: " + requestCode + " for " + fragment.getClass().getSimpleName());
            }
        } else {
            Logger.getLogger(ShoppingCartFragment.class).warn("handleOnActivityResult - Call with callingFragment = " + fragment + ", callingFragment.getActivity(): " + (fragment != null ? fragment.getActivity() : null));
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the counter and refresh flag so that a load or edit still in flight stays
        // counted after recreation, and loadDataIfNeeded does not post a second update while
        // refreshing is true.
        if (savedInstanceState != null) {
            progressCounter = savedInstanceState.getInt(STATE_PROGRESS_COUNTER);
            refreshing = savedInstanceState.getBoolean(STATE_IS_REFRESHING);
            targetItem = (ShoppingCartItem) savedInstanceState.getSerializable(STATE_TARGET_ITEM);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater i, @Nullable ViewGroup c, @Nullable Bundle b) {
        View v = i.inflate(R.layout.shopping_cart_fragment_layout, c, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_shopping_cart);
        // Rows are laid out vertically in a LinearLayoutManager. The first item is spaced by the
        // action bar height so it starts below the bar.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new FirstItemSpacingDecoration(AppUtil.getActionBarHeight(getActivity())));
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Each scroll re-checks whether the footer is the last visible row, which decides if the
        // totals overlay should be shown.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView r, int dx, int dy) {
                super.onScrolled(r, dx, dy);
                onListScrolled(dx, dy);
            }
        });
        overlayLayout = (ViewGroup) v.findViewById(R.id.layout_shopping_cart_overlay);
        itemCountText = (TextView) v.findViewById(R.id.text_shopping_cart_overlay_count);
        totalText = (TextView) v.findViewById(R.id.text_shopping_cart_overlay_total);
        floatingBarHeight = getResources().getDimensionPixelSize(R.dimen.shopping_cart_floating_bar_height);
        noItemsLayout = (ViewGroup) v.findViewById(R.id.layout_shopping_cart_no_items);

        TextView button = (TextView) v.findViewById(R.id.text_shopping_cart_empty_buy);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the empty state, the buy button switches the host MainActivity to page 0.
                navigateToPage(0);
            }
        });

        loginText = (TextView) v.findViewById(R.id.text_shopping_cart_login);
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });

        separatorText = (TextView) v.findViewById(R.id.text_shopping_cart_separator_word);

        // Starts with the list visible and the empty-state views hidden until displayCart knows
        // whether the cart has items.
        setViewsVisibility(false, false);

        bindEmptyView(v);

        // Pairs with unsubscribeActivity in onDestroyView, so the subscription lasts exactly as
        // long as this view.
        SessionManager.subscribeActivity(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SessionManager.unsubscribeActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels every debounced edit still waiting on the RecyclerView and empties both maps
        // through the iterator, which avoids modifying the key set while looping. A tap made under
        // 400 ms before pausing is therefore dropped, and hasMoreActionsQueued is false again on
        // return.
        Iterator<String> i = addRunnables.keySet().iterator();
        while (i.hasNext()) {
            recyclerView.removeCallbacks(addRunnables.get(i.next()));
            i.remove();
        }
        i = removeRunnables.keySet().iterator();
        while (i.hasNext()) {
            recyclerView.removeCallbacks(removeRunnables.get(i.next()));
            i.remove();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only if this drawer page is visible and not already refreshing; see
        // loadDataIfNeeded.
        loadDataIfNeeded(false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle o) {
        super.onSaveInstanceState(o);
        o.putInt(STATE_PROGRESS_COUNTER, progressCounter);
        o.putBoolean(STATE_IS_REFRESHING, refreshing);
        o.putSerializable(STATE_TARGET_ITEM, targetItem);
    }

    @Override
    public void onDrawerPageVisibilityChanged(boolean visible) {
        logger.debug("onDrawerPageVisibilityChanged " + visible);
        this.visible = visible;
        if (!visible) {
            return;
        }
        loadDataIfNeeded(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Discounts chosen in AddDiscountsActivity are applied at once under
        // TAG_REQUEST_ADD_DISCOUNT.
        if (requestCode == REQUEST_SELECT_DISCOUNTS && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Discount> selectedDiscounts = (ArrayList<Discount>) data.getSerializableExtra(EXTRA_SELECTED_DISCOUNTS);
            requestAddDiscounts(selectedDiscounts);

        } else if (requestCode == REQUEST_CHECKOUT_FLOW || requestCode == REQUEST_LOGIN_DEVICE) {
            logger.debug("onActivityResult handleOnActivityResult: Checkout flow returned, result: " + (resultCode == Activity.RESULT_OK ? "OK" : "Cancel"));
            if (resultCode == Activity.RESULT_OK) {
                handleIntent(data);
            }
        } else if (requestCode == REQUEST_LOGIN_PAYMENT && resultCode == Activity.RESULT_OK) {
            AddDiscountsActivity.startForResult(this, REQUEST_SELECT_DISCOUNTS, getDiscountsList());
        }

        // A separate check, not part of the chain above: after a login started from
        // onWishListToggled, the remembered item is added to the wish list.
        if (requestCode == REQUEST_LOGIN_FOR_WISH_LIST && resultCode == Activity.RESULT_OK && targetItem != null) {
            addToWishList(targetItem);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onRequestFailed(final ErrorResponse response) {
        MessageDialogFragment ddf;
        String tag;
        // A failed cart load ends the refresh and releases its progress count. The retry snackbar
        // appears only when no cart was ever loaded, and its action forces a reload past the
        // up-to-date check.
        if (response.isFor(TAG_REQUEST_UPDATE_CART)) {
            removeProgress();
            refreshing = false;
            if (cartData == null) {
                showUndoSnackbar(getString(R.string.err_failed_to_fetch_the_shopping_cart), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadDataIfNeeded(true);
                    }
                });
            }
        } else if (response.isFor(TAG_REQUEST_REMOVE_DISCOUNT)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_REMOVE_DISCOUNT);
            ddf = MessageDialogFragment.newInstance(
                    getString(R.string.title_failed_to_remove),
                    getModelProvider().getErrorMessage(getActivity(),
                            getString(R.string.err_failed_to_remove_the_discount), response),
                    getString(R.string.btn_ok));
            tag = TAG_REMOVE_DISCOUNT_FAILED;
            DialogUtil.showDialogFragment(this, ddf, tag);
        } else if (response.isFor(TAG_REQUEST_ADD_ITEM)) {
            // Redraws from cartData, which this failure did not change, before releasing the
            // progress count taken when the edit ran.
            displayCart();
            removeProgress();
            ddf = MessageDialogFragment.newInstance(
                    getString(R.string.title_failed_to_add),
                    getModelProvider().getErrorMessage(getActivity(),
                            getString(R.string.err_failed_to_change_item), response),
                    getString(R.string.btn_ok));
            tag = TAG_ADD_ITEM_FAILED;
            DialogUtil.showDialogFragment(this, ddf, tag);
        } else if (response.isFor(TAG_REQUEST_REMOVE_ITEM) || response.isFor(TAG_REQUEST_REMOVE_ITEM_LAST_ONE)) {
            displayCart();
            removeProgress();
            ddf = MessageDialogFragment.newInstance(
                    getString(R.string.title_failed_to_remove),
                    getModelProvider().getErrorMessage(getActivity(),
                            getString(R.string.err_failed_to_change_item), response),
                    getString(R.string.btn_ok));
            tag = TAG_REMOVE_ITEM_FAILED;
            DialogUtil.showDialogFragment(this, ddf, tag);
        } else if (response.isFor(TAG_REQUEST_ADD_TO_WISHLIST)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_ADD_TO_WISHLIST);
            ddf = MessageDialogFragment.newInstance(
                    getString(R.string.title_failed_to_add),
                    getModelProvider().getErrorMessage(getActivity(),
                            getString(R.string.err_failed_to_add_to_wishlist), response),
                    getString(R.string.btn_ok));
            tag = TAG_REQUEST_ADD_TO_WISHLIST_FAILED;
            DialogUtil.showDialogFragment(this, ddf, tag);
        } else if (response.isFor(TAG_REQUEST_REMOVE_FROM_WISHLIST)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_REMOVE_FROM_WISHLIST);
            ddf = MessageDialogFragment.newInstance(
                    getString(R.string.title_failed_to_remove),
                    getModelProvider().getErrorMessage(getActivity(),
                            getString(R.string.err_failed_to_remove_from_wishlist), response),
                    getString(R.string.btn_ok));
            tag = TAG_REQUEST_REMOVE_FROM_WISHLIST_FAILED;
            DialogUtil.showDialogFragment(this, ddf, tag);
        }
        if (response.isFor(TAG_REQUEST_ADD_DISCOUNT)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_ADD_DISCOUNT);
            DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(getString(R.string.title_discounts),
                            getString(R.string.err_failed_to_fetch_the_shopping_cart),
                            getString(R.string.btn_ok)),
                    "TAG_REQUEST_ADD_DISCOUNT_CART_FAIL");
        }
    }

    @Subscribe
    public void onUserSessionUpdated(final SessionResp r) {
        logger.debug("onUserSessionUpdated");
        // A logout is a change from a known session to none. session starts null, so the first
        // SessionResp never counts as one.
        final boolean userHasLoggedOut = session != null && r.getSession() == null;

        session = r.getSession();

        // adapter != null means a cart was already shown, so it is reloaded for the guest state.
        if (userHasLoggedOut && adapter != null) {
            logger.debug("onUserSessionUpdated - user has logged out");
            loadDataIfNeeded(true);
        }

        displayCart();
    }

    @Subscribe
    public void onShoppingCartUpdated(final ShoppingCartResp r) {
        logger.debug("onNotifyShoppingCartUpdated: " + r);
        // cartData is replaced for every response, whatever its tag, before the branches decide
        // whether and how to redraw.
        cartData = r.getShoppingCart();

        if (r.isFor(TAG_REQUEST_REMOVE_DISCOUNT)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_REMOVE_DISCOUNT);
            displayCart();
        } else if (r.isFor(TAG_REQUEST_REMOVE_ITEM) || r.isFor(TAG_REQUEST_REMOVE_ITEM_LAST_ONE)) {
            // While more taps are queued, the redraw is skipped so the list does not jump to a
            // server amount the user is about to change again. The progress count is still
            // released below.
            if (!hasMoreActionsQueued()) {
                // execute when no queued actions
                displayCart();
            } else {
                logger.debug("onNotifyShoppingCartUpdated - skipping update, more actions pending ..");
            }
            removeProgress();
            // LAST_ONE is chosen in onQuantityChanged when the item's amount minus the requested
            // amount is zero. Undo re-adds the target amount with async true, so it is posted with
            // no delay.
            if (r.isFor(TAG_REQUEST_REMOVE_ITEM_LAST_ONE) && r.getTargetItem() instanceof ShoppingCartItem) {
                showUndoSnackbar(getString(R.string.text_removed_from_cart), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onQuantityIncreased((ShoppingCartItem) r.getTargetItem(), r.getTargetAmount(), true);
                    }
                });
            }

        } else if (r.isFor(TAG_REQUEST_ADD_ITEM)) {
            if (!hasMoreActionsQueued()) {
                // execute when no queued actions
                displayCart();
            } else {
                logger.debug("onNotifyShoppingCartUpdated - skipping update, more actions pending ..");
            }

            removeProgress();
        } else if (r.isFor(TAG_REQUEST_ADD_DISCOUNT)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_ADD_DISCOUNT);
            // Builds one message for the vouchers that failed, e.g. a heading, then each voucher
            // code on its own line, followed by its Magento message in the R.string.text_p_x_p
            // format when there is one. The list is redrawn whether or not any voucher failed.
            HashMap<String, ErrorResponse> discountAddError = r.getDiscountAddErrorResps();
            if (discountAddError != null && discountAddError.size() > 0) {
                Set<String> discounts = discountAddError.keySet();

                StringBuilder message = new StringBuilder(
                        getString(R.string.err_failed_to_add_the_following_discounts));
                message.append("\n");
                for (String voucherCode : discounts) {
                    AppUtil.appendWithSeparator(message, voucherCode, "\n");
                    final ErrorResponse err = discountAddError.get(voucherCode);
                    if (err != null && err.getMagentoError() != null && !TextUtils.isEmpty(err.getMagentoError().getMessage())) {
                        AppUtil.appendWithSeparator(message, getString(R.string.text_p_x_p,
                                        err.getMagentoError().getMessage()), " ");
                    }
                }
                MessageDialogFragment ddf = MessageDialogFragment.newInstance(
                        getString(R.string.title_discounts),
                        message.toString(),
                        getString(R.string.btn_ok));
                DialogUtil.showDialogFragment(this, ddf, "TAG_REQUEST_ADD_DISCOUNT_PARTIAL_FAIL");
            }
            displayCart();
        } else {
            displayCart();
        }

        // Checked after the chain, so an update-cart response is first redrawn by the final else,
        // then ends the refresh and releases its progress count.
        if (r.isFor(TAG_REQUEST_UPDATE_CART)) {
            removeProgress();
            refreshing = false;
        }
    }

    @Subscribe
    public void onWishListUpdated(final WishListResp r) {
        logger.debug("onWishListUpdated: " + (r.getWhishListData() != null && r.getWhishListData().getItems() != null ?
                AppUtil.sizeAsString(r.getWhishListData().getItems()) : "0"));
        // Cached so the next displayCart passes the latest wish list to the adapter.
        wishListData = r.getWhishListData();
        if (r.isFor(TAG_REQUEST_ADD_TO_WISHLIST)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_ADD_TO_WISHLIST);
            // The undo action removes the same item again under TAG_REQUEST_REMOVE_FROM_WISHLIST.
            if (r.getTargetitem() != null) {
                showUndoSnackbar(getString(R.string.text_added_to_wish_list), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeFromWishList(r.getTargetitem());
                    }
                });
            }
        } else if (r.isFor(TAG_REQUEST_REMOVE_FROM_WISHLIST)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_REMOVE_FROM_WISHLIST);
        }
        displayCart();
    }

    @Subscribe
    public void onDialogEvent(DialogEvent e) {
        // Only the positive button of the confirmation dialog acts. It reads back the Voucher
        // stored in onVoucherClicked, shows a progress dialog under the remove tag and calls
        // applyVoucher with that tag; onShoppingCartUpdated or onRequestFailed dismisses it.
        if (e.isFor(TAG_REQUEST_CONFIRM_REMOVE_DISCOUNT, DialogEvent.BUTTON_POSITIVE) && e.getBundle() != null) {
            Voucher voucher = (Voucher) e.getBundle().getSerializable(EXTRA_SHOPPING_CART_DISCOUNT);
            DialogUtil.showDialogFragment(ShoppingCartFragment.this, ProgressDialogFragment.newInstance(), TAG_REQUEST_REMOVE_DISCOUNT);
            SessionManager.getInstanceFromActivity(this).applyVoucher(voucher, TAG_REQUEST_REMOVE_DISCOUNT);
        } else if (e.isFor(TAG_PROGRESS_CHANGE_ITEM) && !SessionManager.getInstance(getActivity()).isCartUpToDate(true)) {
            navigateToPage(0);
        }
    }

    /**
     * Called when user taps the + sign to increase amount.
     *
     * @param item product details object
     * @param amount amount to increase to
     * @param async true to execute without delay
     */
    @Override
    public void onQuantityIncreased(final ProductDetailsBase item, final int amount, boolean async) {
        logger.debug("onShoppingCartAddItemClicked: " + amount);

        // An increase cancels a pending decrease for the same item, so the last tap wins whichever
        // button it was.
        if (removeRunnables.get(item.getId()) != null) {
            recyclerView.removeCallbacks(removeRunnables.get(item.getId()));
            removeRunnables.remove(item.getId());
        }
        if (addRunnables.get(item.getId()) != null) {
            // if previous runnable is in queue try to cancel
            recyclerView.removeCallbacks(addRunnables.get(item.getId()));
        }

        // Debounce: each tap replaces the item's queued runnable. Taps at 0 and 200 ms leave only
        // the second one, which runs at 600 ms with the latest amount. The runnable removes its
        // own map entry first, so hasMoreActionsQueued turns false as soon as the last one runs.
        addRunnables.put(item.getId(), new Runnable() {
            @Override
            public void run() {
                logger.debug("onShoppingCartAddItemClicked: exec");
                if (addRunnables != null) {
                    addRunnables.remove(item.getId());
                }

                showProgress();
                SessionManager.getInstanceFromActivity(ShoppingCartFragment.
                                this).
                        addToCart(item.getId(), amount, TAG_REQUEST_ADD_ITEM,
                                null);
            }
        });
        // With async the delay is 0, but the call is still posted and runs on a later main-loop
        // pass, not inline.
        recyclerView.postDelayed(addRunnables.get(item.getId()), async ? 0 : 400);
    }

    @Override
    public void onAmountModeChanged(final ShoppingCartItem item) {
        // Switching amount mode cancels the posted callbacks and drops their map entries, so
        // hasMoreActionsQueued holds only actions still to run.
        if (addRunnables.get(item.getId()) != null) {
            recyclerView.removeCallbacks(addRunnables.get(item.getId()));
            addRunnables.remove(item.getId());
        }
        if (removeRunnables.get(item.getId()) != null) {
            recyclerView.removeCallbacks(removeRunnables.get(item.getId()));
            removeRunnables.remove(item.getId());
        }
    }

    @Override
    public void onItemClicked(final ShoppingCartItem item) {
        logger.debug("onShoppingCartItemNameClicked: " + item);
        DetailsActivity.start(getActivity(), item);
    }

    @Override
    public void onAmountDenied(@NonNull final ShoppingCartItem item, int amount) {
        // The limit in the log and toast comes from getSellableQuantity(99) on the item, so the
        // message shows the same number the limit check reports.
        logger.warn("onShoppingCartAddItemOverLimitAmountEntryDenied: " + item.getProductId()
                + " failed, " + amount + " over max " + item.getSellableQuantity(99));
        Toast.makeText(getActivity(), getString(R.string.err_max_n_allowed, String.valueOf(item.getSellableQuantity(99))), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onQuantityChanged(final ShoppingCartItem item, final int amount, final boolean async) {
        logger.debug("onShoppingCartRemoveItemClicked: " + amount);

        // Mirrors onQuantityIncreased: a pending increase for this item is cancelled and dropped,
        // and a pending decrease is replaced by the new one.
        if (addRunnables.get(item.getId()) != null) {
            // if previous runnable is in queue try to cancel
            recyclerView.removeCallbacks(addRunnables.get(item.getId()));
            addRunnables.remove(item.getId());
        }
        if (removeRunnables.get(item.getId()) != null) {
            // if previous runnable is in queue try to cancel
            recyclerView.removeCallbacks(removeRunnables.get(item.getId()));
        }

        removeRunnables.put(item.getId(), new Runnable() {
            @Override
            public void run() {
                logger.debug("onShoppingCartRemoveItemClicked: exec");
                if (removeRunnables != null) {
                    removeRunnables.remove(item.getId());
                }

                showProgress();
                SessionManager.getInstanceFromActivity(ShoppingCartFragment.
                                this).
                        removeFromCart(item, amount,
                                item.getAmount() - amount == 0 ? TAG_REQUEST_REMOVE_ITEM_LAST_ONE : TAG_REQUEST_REMOVE_ITEM);
            }
        });
        recyclerView.postDelayed(removeRunnables.get(item.getId()), async ? 0 : 400);
    }

    @Override
    public void onWishListToggled(final ShoppingCartItem item) {
        // A guest is sent to login first, and the item is kept in targetItem so onActivityResult
        // can finish the add.
        if (!SessionManager.getInstanceFromActivity(this).isLoggedIn2()) {
            targetItem = item;
            LoginActivity.startForResult(this, 4,
                    1, REQUEST_LOGIN_FOR_WISH_LIST);
        } else {
            addToWishList(item);
        }
    }

    /**
     * Method to add an item to a wish list.
     *
     * @param item item to add to a wish list
     */
    public void addToWishList(final ShoppingCartItem item) {
        logger.debug("onShoppingCartAddItemToWishList: " + item.getId());

        // The progress dialog uses the request tag, so onWishListUpdated or onRequestFailed can
        // dismiss it by the same tag.
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_ADD_TO_WISHLIST);
        SessionManager.getInstanceFromActivity(this).addToWishList(item, TAG_REQUEST_ADD_TO_WISHLIST, null);
    }

    /**
     * Method to remove an item from a wish list.
     *
     * @param item item to remove from a wish list
     */
    public void removeFromWishList(final WishListItem item) {
        logger.debug("onShoppingCartRemoveItemFromWishList: " + item.getId());

        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_REMOVE_FROM_WISHLIST);
        SessionManager.getInstanceFromActivity(this).removeFromWishList(item, TAG_REQUEST_REMOVE_FROM_WISHLIST);
    }

    @Override
    public void onVoucherClicked(final Voucher discount) {
        // Ignored while taps are queued. Otherwise it asks for confirmation and puts the voucher
        // in the dialog bundle for onDialogEvent to read back.
        if (hasMoreActionsQueued()) {
            logger.debug("onShoppingCartAddDiscountClicked - skipping, action pending ..");
            return;
        }

        logger.debug("onShoppingCartAddDiscountClicked");
        final Bundle data = new Bundle();
        data.putSerializable(EXTRA_SHOPPING_CART_DISCOUNT, discount);

        DialogUtil.showDialogFragment(ShoppingCartFragment.this,
                MessageDialogFragment.newInstance(getString(R.string.title_confirm_remove_discount),
                        getString(R.string.text_confirm_remove_discount_x, discount.getDiscountCode()), getString(R.string.btn_yes),
                        getString(R.string.btn_cancel),
                        null, data), TAG_REQUEST_CONFIRM_REMOVE_DISCOUNT);
    }

    /**
     * Opens discount selection, starting login first if the user is not logged in.
     */
    @Override
    public void onDiscountHeaderClicked() {
        // Ignored while taps are queued. A guest logs in with REQUEST_LOGIN_PAYMENT, and
        // onActivityResult then opens discount selection.
        if (hasMoreActionsQueued()) {
            logger.debug("onShoppingCartAddDiscountClicked - skipping, action pending ..");
            return;
        }

        if (!SessionManager.getInstanceFromActivity(this).isLoggedIn2()) {
            logger.debug("onShoppingCartAddDiscountClicked - starting login");
            LoginActivity.startForResult(this, 6,
                    1, REQUEST_LOGIN_PAYMENT);
        } else {
            logger.debug("onShoppingCartAddDiscountClicked - starting Discounts");
            AddDiscountsActivity.startForResult(this, REQUEST_SELECT_DISCOUNTS, getDiscountsList());
        }
    }

    @Override
    public void onProceedToCheckout() {
        if (hasMoreActionsQueued()) {
            logger.debug("onShoppingCartProceedToCheckoutClicked - skipping, action pending ..");
            return;
        }

        // Checkout is blocked when any item lacks stock; the stock dialog is shown instead and no
        // login starts.
        if (showOutOfStockDialog()) {
            logger.debug("onShoppingCartProceedToCheckoutClicked - skipping, some items out of stock ..");
            return;
        }

        logger.debug("onShoppingCartProceedToCheckoutClicked");

        // Checkout type 2 when the cart holds only virtual products, otherwise 1; the same value
        // goes to login or to the address step.
        int type = cartData.containsOnlyVirtualProducts() ? 2 :
                1;

        if (!SessionManager.getInstanceFromActivity(this).isLoggedIn2()) {
            LoginActivity.startForResult(this, 5,
                    type, REQUEST_LOGIN_DEVICE);
        } else {
            CheckoutAddressActivity.startForResult(this, type, REQUEST_CHECKOUT_FLOW);
        }
    }

    private void showUndoSnackbar(String text, final View.OnClickListener listener) {
        // Nothing to anchor the snackbar to before the view is created.
        if (recyclerView == null) {
            return;
        }
        Snackbar undoSnackbar = Snackbar.make(recyclerView, text, Snackbar.LENGTH_SHORT);
        undoSnackbar.setAction(R.string.text_undo, listener);
        undoSnackbar.show();
    }

    private void requestAddDiscounts(ArrayList<Discount> selectedDiscounts) {
        // The progress dialog carries the request tag, so the add-discount response or failure
        // dismisses it.
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(),
                TAG_REQUEST_ADD_DISCOUNT);
        SessionManager.getInstanceFromActivity(this).applyDiscounts(selectedDiscounts, TAG_REQUEST_ADD_DISCOUNT);
    }

    /**
     * Method which responds to adapter list scrolled.
     *
     * @param dx scroll delta
     * @param dy scroll delta
     */
    private void onListScrolled(int dx, int dy) {
        // The scroll deltas are not used; only the last visible position matters. animationPending
        // is set true by the first animateOverlay call and never cleared, so only that first
        // overlay change is instant.
        updateOverlay(animationPending);
    }

    /**
     * Method to show or hide the no items overlay.
     *
     * @param show whether or not to show
     * @param isGuest whether to show the login views as well
     */
    private void setViewsVisibility(boolean show, boolean isGuest) {
        // Example: show and isGuest both true show the no-items layout, the login link and the
        // separator, and hide the list. show false hides all three and shows the list, whatever
        // isGuest is.
        noItemsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        loginText.setVisibility(show && isGuest ? View.VISIBLE : View.GONE);
        separatorText.setVisibility(show && isGuest ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }


    /**
     * Method to load. It checks if loading has not been started or
     * something needs to be loaded.
     *
     * @param forceReload whether force loading whether or not
     * we have data loaded (if there are loaded data)
     */
    private void loadDataIfNeeded(boolean forceReload) {
        // Guards in order: a load already in flight, a hidden page, then a cart that is up to date
        // and cached, which forceReload overrides.
        if (refreshing) {
            logger.debug("startDataLoadIfNeeded - no need, already refreshing ..");
            return;
        }

        if (!visible) {
            logger.debug("startDataLoadIfNeeded - no need, not visible ..");
            return;
        }

        if (SessionManager.getInstance(getActivity()).isCartUpToDate(true) && !forceReload & cartData != null) {
            logger.debug("startDataLoadIfNeeded - no need, we have up to date in Model ..");
            return;
        }

        logger.debug("startDataLoadIfNeeded - loading data for shopping cart");
        // refreshing is set before posting, so calls from onResume and visibility changes made
        // before the response arrives return early. It is cleared only by the update-cart response
        // or its failure.
        refreshing = true;
        showProgress();
        SessionManager.getInstanceFromActivity(this).postUpdateTag(TAG_REQUEST_UPDATE_CART);
    }

    private void navigateToPage(final int page) {
        // Does nothing when hosted by an activity other than MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).navigateToPage(page);
        }
    }

    private void handleIntent(final Intent data) {
        // With no data or no page extra, the user lands on page 0.
        final int page = data != null ? data.getIntExtra(EXTRA_STATE_PAGE, 0) : 0;
        navigateToPage(page);

        if (data != null && data.hasExtra(EXTRA_E_BOOK_DOWNLOAD_ORDERS)) {
            ArrayList orders = (ArrayList) data.getSerializableExtra(EXTRA_E_BOOK_DOWNLOAD_ORDERS);
            // A non-empty order list is handed to the host activity, which is cast to
            // BaseAuthActivity for the download.
            if (orders != null && orders.size() > 0 && getActivity() != null) {
                ((BaseAuthActivity) getActivity()).downloadEBooks(orders);
            }
        }
        if (getActivity() != null) {
            // The session refresh is posted on the decor view, so it runs after the current
            // navigation work on the main thread.
            getActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    SessionManager.getInstanceFromActivity(ShoppingCartFragment.this).refreshSession();
                }
            });
        }
    }

    /**
     * Method to display cart.
     */
    private void displayCart() {
        // Three cases: a cart with items, a cart with a null item list, and no cart yet. Only the
        // last one drops the adapter.
        if (recyclerView != null && cartData != null) {
            setNoItemsVisible(false);

            logger.debug("display");
            if (cartData.getItems() != null) {
                // The adapter is created on the first display and only updated afterwards. session
                // != null tells it whether the user is logged in.
                if (adapter == null) {
                    // new adapter
                    adapter = new ShoppingCartAdapter(getActivity(), cartData, this, wishListData, session != null);
                    recyclerView.setAdapter(adapter);
                } else {
                    // notify data changed
                    adapter.setData(cartData, true, wishListData, session != null);
                }
                updateTotals();
                // The overlay check is posted so it runs after the new data is laid out, when
                // findLastVisibleItemPosition reflects it.
                if (cartData.getItems().size() != 0) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            updateOverlay(animationPending);
                        }
                    });
                } else {
                    animateOverlay(false, false, animationPending);
                }
            } else {
                animateOverlay(false, false, animationPending);
            }

            // Example: a guest with zero items sees the empty state with the login link; a
            // logged-in user sees it without.
            setViewsVisibility(cartData.getItemCount() == 0, session == null); // show and have header if guest
        } else {
            // With no cart, the overlay is force-hidden and the adapter detached, so the next
            // display builds a fresh one.
            animateOverlay(false, true, animationPending);
            setViewsVisibility(false, session == null); // show and have header if guest

            if (adapter != null) {
                recyclerView.setAdapter(null);
                adapter = null;
            }
        }
    }

    /**
     * Method to decide whether or not to update bottom overlay by the adapter scroll state.
     *
     * @param animate whether or not to do animation
     */
    private void updateOverlay(boolean animate) {
        // -1 means no row is laid out yet, so nothing changes. Otherwise the overlay hides only
        // when the footer is the last visible row. Example: footer at 5 and last visible 5 hides
        // it; last visible 4 shows it.
        final int topPosition = layoutManager.findLastVisibleItemPosition();
        if (topPosition == -1) {
            return;
        }
        final boolean show = !(adapter != null && topPosition == adapter.findFooterPosition());
        animateOverlay(show, false, animate);
    }

    /**
     * Shows or hides the bottom overlay panel.
     * Caches last status in a flag.
     *
     * @param show whether to hide or to show panel
     * @param force whether to animate even if the cached status is the same
     * @param animate whether or not to execute an animation
     */
    private void animateOverlay(boolean show, boolean force, boolean animate) {
        // Returns early when the overlay already matches the request, unless forced.
        // overlayVisible is updated by the listeners: a show sets it at the end, a hide sets it at
        // the start, and a cancelled animation sets the opposite value.
        if (overlayLayout == null || (!force && overlayVisible == show)) {
            return;
        }

        animationPending = true;

        if (show) {
            // Showing moves the overlay to translation 0 and hiding moves it down by
            // floatingBarHeight, over 400 ms when animated, otherwise 0.
            ViewAnimations.animateTranslationFade(overlayLayout, animate ? 400 : 0, 0, false,
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            overlayVisible = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            overlayVisible = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
        } else {
            ViewAnimations.animateTranslationFade(overlayLayout, animate ? 400 : 0, floatingBarHeight, true,
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            overlayVisible = false;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            overlayVisible = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
        }
    }

    /**
     * Method to show a out of stock dialog if needed.
     *
     * @return true if the dialog was shown
     */
    private boolean showOutOfStockDialog() {
        // No dialog for a missing or empty cart. Otherwise every item that fails either stock
        // check adds one line, separated by a blank line, and one dialog lists them all. Example:
        // two short items give two paragraphs and a return of true.
        if (cartData == null || cartData.getItemCount() < 1) {
            return false;
        }
        int amountOutOfStock = 0;
        final StringBuilder msg = new StringBuilder();
        for (final ShoppingCartItem item : cartData.getItems()) {
            if (!item.isSellable(99)
                    || !item.isAmountCoveredByStock(99)) {
                AppUtil.appendWithSeparator(msg, getString(R.string.text_item_x_out_of_stock_only_have_y,
                        item.getTitle(), String.valueOf(item.isAvailableQty(99))), "\n\n");
                amountOutOfStock++;
            }
        }
        if (amountOutOfStock > 0) {
            DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
                            getString(R.string.title_out_of_stock),
                            msg.toString(),
                            getString(R.string.btn_ok)),
                    TAG_ITEMS_OUT_OF_STOCK);
            return true;
        }
        return false;
    }

    /**
     * Method to return discounts list.
     *
     * @return discounts
     */
    private ArrayList<Discount> getDiscountsList() {
        // Always returns a new list, empty when the cart has no discounts, for
        // AddDiscountsActivity.
        ArrayList<Discount> discounts = new ArrayList<>();
        if (cartData != null && cartData.getDiscounts() != null && cartData.getDiscounts().size() > 0) {
            discounts.addAll(cartData.getDiscounts());
        }
        return discounts;
    }

    /**
     * Returns true if any of adapter items removing for adding to cart actions are in queue.
     * Used to block discount and checkout actions while cart changes are pending.
     * @return true if any of adapter items removing for adding to cart actions are in queue
     */
    private boolean hasMoreActionsQueued() {
        // A non-empty map means a debounced tap has not run yet. Entries leave the map when their
        // runnable runs or is cancelled.
        if (addRunnables != null && addRunnables.size() > 0) {
            logger.debug("hasMoreShoppingCartActionsQueued: true, for lastItemAddRunnables");
            return true;
        }
        if (removeRunnables != null && removeRunnables.size() > 0) {
            logger.debug("hasMoreShoppingCartActionsQueued: true, for lastItemRemoveRunnables");
            return true;
        }
        logger.debug("hasMoreShoppingCartActionsQueued: false");
        return false;
    }

    /**
     * Removes progress and update progress counter.
     * Removes progress only if this is the last progress to remove (equals to counter 0).
     */
    private void removeProgress() {
        // Example with two overlapping edits: showProgress goes 0 to 1 and shows the dialog, then
        // 1 to 2. The responses take the counter 2 to 1, then 1 to 0, and only the second one
        // dismisses it. Any value of 0 or below dismisses.
        synchronized (TAG_PROGRESS_CHANGE_ITEM) {
            progressCounter--;
            if (progressCounter <= 0) {
                DialogUtil.dismissDialogFragment(this, TAG_PROGRESS_CHANGE_ITEM);
                logger.debug("removeProgressWithCounter - dismiss");
            } else {
                logger.debug("removeProgressWithCounter - noop");
            }
        }
    }

    /**
     * Shows progress and update progress counter.
     * Shows progress only if this is the first progress to show (equals to counter 0).
     */
    private void showProgress() {
        synchronized (TAG_PROGRESS_CHANGE_ITEM) {
            // Only the transition away from zero shows a dialog; every call increments, so each
            // show needs one removeProgress.
            if (progressCounter == 0) {
                DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_PROGRESS_CHANGE_ITEM);
                logger.debug("showProgressWithCounter - show");
            } else {
                logger.debug("showProgressWithCounter - noop");
            }
            progressCounter++;
        }
    }

    /**
     * Method to start login activity from an "Log in" button from an empty view
     */
    private void startLogin() {
        logger.debug("startLogin");
        // Started with startActivity, not for result, so onActivityResult does not run for this
        // login.
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Method to show total sum and item count in the overlay.
     */
    private void updateTotals() {
        // Returns early when the fragment is detached, the view is not created or no cart is
        // loaded.
        if (getActivity() == null || overlayLayout == null || cartData == null) {
            return;
        }
        itemCountText.setText(getString(R.string.text_products_x, String.valueOf(cartData.getItemCount())));

        // The total is formatted with CurrencyFormatUtils.formatEuro and inserted into the
        // localized total string.
        final String total = CurrencyFormatUtils.formatEuro(getActivity(), cartData.getTotalSum());
        SpannableStringBuilder spannableTotal = new SpannableStringBuilder(getString(R.string.text_total_sum_x, total));
        // The colour span covers the last total.length() characters, which assumes the formatted
        // sum is at the end of the localized string. For "Total: 12,00 €" with total "12,00 €", it
        // colours the final 7 characters.
        spannableTotal.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_generic_1)), spannableTotal.length() - total.length(), spannableTotal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalText.setText(spannableTotal);
    }
}
