/*
 * Shows the shopping cart for review and runs checkout from it: it loads the cart and saved
 * EveryPay cards, takes the user's choice of card or bank payment, sets the payment option and
 * then creates the order. Each request goes through SessionManager with a string tag, and each
 * result comes back as an Otto event to one of the @Subscribe methods, which checks the tag to
 * decide the next step. A payment moves through onCommit, a payment-options request,
 * setCartPaymentOption and createCartOrder. The created order id is then either stored and
 * reported to ReviewCartActivity, or handed to the payment browser for a bank payment. Progress
 * and error dialogs are shown and dismissed under the same tags as the requests they belong to.
 */
package ee.syrenor.fragment;

import app.logging.Logger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import ee.syrenor.R;
import ee.syrenor.activity.LoginActivity;
import ee.syrenor.activity.PaymentBrowserActivity;
import ee.syrenor.activity.ReviewCartActivity;
import ee.syrenor.adapter.ReviewCartAdapter;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.decoration.FirstItemSpacingDecoration;
import ee.syrenor.dto.ShoppingCartCreateOrderResp;
import ee.syrenor.dto.ShoppingCartPaymentOptionsResp;
import ee.syrenor.dto.ShoppingCartSetPaymentOptionResp;
import ee.syrenor.checkout.dialog.ChoiceDialogFragment;
import ee.syrenor.checkout.dialog.PaymentOptionsDialogFragment;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.EveryPayToken;
import ee.syrenor.network.api.magento.dto.EveryPayTokenDataResp;
import ee.syrenor.network.api.magento.dto.PaymentOption;
import ee.syrenor.network.api.magento.dto.SessionResp;
import ee.syrenor.network.api.magento.dto.ShoppingCartData;
import ee.syrenor.network.api.magento.dto.ShoppingCartResp;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.CurrencyFormatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Extends EveryPayFragment, whose onPaymentSucceeded hook is overridden here, and implements the
 * adapter's listener so that actions in the cart list land in onCommit, onAddCard and onCancel.
 */
public class ReviewCartFragment extends EveryPayFragment implements ReviewCartAdapter.CartActionListener {

    /**
     * Each tag serves one request or dialog. The same string shows the progress dialog, labels the
     * request and picks out its response or error, so each tag must stay unique among the requests
     * this fragment sends.
     */
    private static final String TAG_REQUEST_UPDATE_CART_WITH_EVERYPAY    = "ee.syrenor.ReviewCartFragment.TAG_REQUEST_UPDATE_CART_WITH_EVERYPAY";
    private static final String TAG_REQUEST_GET_PAYMENT_OPTIONS_EVERYPAY = "ee.syrenor.ReviewCartFragment.TAG_REQUEST_GET_PAYMENT_OPTIONS_EVERYPAY";
    private static final String TAG_REQUEST_GET_PAYMENT_OPTIONS_FAILED = "ee.syrenor.ReviewCartFragment.TAG_REQUEST_GET_PAYMENT_OPTIONS_FAILED";
    private static final String TAG_REQUEST_GET_PAYMENT_OPTIONS_BANK     = "ee.syrenor.ReviewCartFragment.TAG_REQUEST_GET_PAYMENT_OPTIONS_BANK";
    private static final String TAG_REQUEST_SET_PAYMENT_OPTION           = "ee.syrenor.ReviewCartFragment.TAG_REQUEST_SET_PAYMENT_OPTION";
    private static final String TAG_REQUEST_CREATE_ORDER                 = "ee.syrenor.ReviewCartFragment.TAG_REQUEST_CREATE_ORDER";
    private static final String TAG_REQUEST_UPDATE_CART_FAILED           = "ee.syrenor.ReviewCartFragment.TAG_REQUEST_UPDATE_CART_FAILED";
    private static final String TAG_REQUEST_PAYMENT_FAILED               = "ee.syrenor.ReviewCartFragment.TAG_REQUEST_PAYMENT_FAILED";
    private static final String TAG_PICK_PAYMENT_OPTION                  = "ee.syrenor.ReviewCartFragment.TAG_PICK_PAYMENT_OPTION";
    private static final String TAG_PICK_EVERYPAY_CARD                   = "ee.syrenor.ReviewCartFragment.TAG_PICK_EVERYPAY_CARD";

    /**
     * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back.
     */
    private static final String KEY_IS_REFRESHING                        = "ee.syrenor.STATE_IS_REFRESHING";
    private static final String KEY_ORDER_ID                             = "ee.syrenor.STATE_ORDER_ID";

    private ReviewCartAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Stays null until the first cart response arrives. display, isFreeCart and the load-failure
     * handler all treat null as "no cart shown yet".
     */
    private ShoppingCartData shoppingCart;
    /**
     * Either null or the list from the latest cart or card response. onEveryPayCardsUpdated stores
     * a copy sorted by id.
     */
    private ArrayList<EveryPayToken> everyPayTokens;
    /**
     * True from the moment a load is sent until onShoppingCartUpdated or onRequestFailed sees that
     * load's tag.
     */
    private boolean refreshing;
    /**
     * Holds only the restored refreshing flag, for onResume to use once.
     */
    private boolean reloadOnResume;

    /**
     * Set only when an order is created for a free cart or an EveryPay payment. It is saved across
     * recreation so the host can still read it.
     */
    private String orderId;

    // Savings
    private View savingsLayout;
    private TextView savingsText;
    /**
     * Non-null exactly while the savings bar is shown. It reserves space above the first list item
     * for the bar, and it is tracked so it is added once and removed again.
     */
    private FirstItemSpacingDecoration savingsDecoration;

	public static ReviewCartFragment newInstance() {
        ReviewCartFragment fragment = new ReviewCartFragment();
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.review_cart_layout, container, false);
        recyclerView = (RecyclerView) (view.findViewById(R.id.recycler_review_cart));
        // The list's own size does not depend on its content, so item changes do not trigger a
        // relayout of the RecyclerView.
        recyclerView.setHasFixedSize(true);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        savingsLayout = view.findViewById(R.id.layout_review_cart_client_savings);
        savingsText = (TextView) view.findViewById(R.id.text_review_cart_client_savings);

        // The login screen is started for a result, and that result comes back through
        // onActivityResult.
        savingsLayout.setOnClickListener(v -> LoginActivity.startForResult(this, 7, 1, 2));

        // Bus events are delivered only between here and onDestroyView. Handlers that touch
        // recyclerView or savingsText depend on the views existing in that window.
        SessionManager.register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SessionManager.unregister(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Both values come back after the fragment is recreated. A reload that was in flight is
            // started again on resume, and a created order is not lost.
            reloadOnResume = savedInstanceState.getBoolean(KEY_IS_REFRESHING);
            orderId = savedInstanceState.getString(KEY_ORDER_ID);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The flag is restored into reloadOnResume rather than refreshing. A new instance
        // therefore starts with refreshing false, and the guard in startDataLoadIfNeeded does not
        // block the restarted load.
        outState.putBoolean(KEY_IS_REFRESHING, refreshing);
        outState.putString(KEY_ORDER_ID, orderId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes true only if a load was running when the state was saved. Otherwise it loads only
        // when the cached cart or cards are stale. Clearing the flag keeps later resumes from
        // forcing a reload again.
        startDataLoadIfNeeded(reloadOnResume);
        reloadOnResume = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A handled result closes the screen
        if (ShoppingCartFragment.handleActivityResult(this, requestCode, resultCode, data)) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            // When ShoppingCartFragment does not handle the result, a RESULT_OK for request code 2
            // forces a cart reload past the cache, and the superclass still receives the result.
            if (requestCode == 2
                    && resultCode == Activity.RESULT_OK) {
                startDataLoadIfNeeded(true);
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPaymentSucceeded(String cardId, String token) {
        startEveryPayCardPayment(cardId, token);
    }

    @Override
    public void onCommit(int paymentMethod) {
        Logger.log("onCommitCartClicked - paymentMethod: "+paymentMethod);

        switch (paymentMethod) {
            case 0:
                if (hasMultipleEveryPayTokens()) {
                    String title = getString(R.string.title_pick_a_card);
                    String positiveBtnText = getString(R.string.btn_pay);
                    String negativeBtnText = getString(R.string.btn_cancel);
                    int currentPick = AppUtil.getDefaultTokenIndex(everyPayTokens);
                    ChoiceDialogFragment fragment = ChoiceDialogFragment.newInstance(title, positiveBtnText, negativeBtnText,
                            everyPayTokens, currentPick, null);
                    DialogUtil.showDialogFragment(this, fragment, TAG_PICK_EVERYPAY_CARD);

                } else if (hasEveryPayTokens()) {
                    // A single saved card needs no chooser. Its id is sent with a null token.
                    EveryPayToken etoken = everyPayTokens.get(0);
                    startEveryPayCardPayment(etoken.getId(), null);

                } else {
                    startAddCard();
                }
                break;

            case 1:
            case 2:
                /* Start payment */
                startPaymentOptionsRequest(TAG_REQUEST_GET_PAYMENT_OPTIONS_BANK, null);
                break;
        }
    }

    @Override
    public void onAddCard() {
        startAddCard();
    }

    @Override
    public void onCancel() {
        Logger.log("onCancelCartClicked");
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_FIRST_USER);
            getActivity().finish();
        }
    }

    /**
     * The progress dialog opened here stays up through order creation. It is dismissed in
     * onPaymentCreateOrderDone or in onRequestFailed for the set-option or create-order tag. The
     * card id and token are read from data only for an EveryPay option, and data is sent along
     * with the request.
     */
    private void selectPaymentOption(PaymentOption option, Bundle data) {
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_SET_PAYMENT_OPTION);

        String eid = option.isEveryPayPayment() ? data.getString("ee.syrenor.EXTRA_EVERYPAY_CARD_ID") : null;
        String token = option.isEveryPayPayment() ? data.getString("ee.syrenor.EXTRA_EVERYPAY_TOKEN") : null;

        SessionManager.getInstanceFromActivity(this).setCartPaymentOption(option.getCode(), eid, token, data, TAG_REQUEST_SET_PAYMENT_OPTION);
    }

    /**
     * Only a ReviewCartActivity host is told about the new order. Any other host has to read it
     * through getOrderId.
     */
    private void setOrderId(String id) {
        orderId = id;
        if (getActivity() instanceof ReviewCartActivity) {
            ((ReviewCartActivity)getActivity()).onOrderCreated();
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isFreeCart() {
        // Returns false while no cart has loaded yet.
        return shoppingCart != null && shoppingCart.isFreeCart();
    }

    private void display() {
        // Check if fragment is not ready yet
        if (recyclerView == null || shoppingCart == null) {
            return;
        }

        Logger.log("display");

        updateClientSavingsBar();

        // The adapter is created once and reused. Later calls pass it the new cart, whether cards
        // exist, whether a session exists and the default card's last digits.
        if (adapter == null) {
            adapter = new ReviewCartAdapter(getActivity(), shoppingCart,
                    hasEveryPayTokens(), session != null, getDefaultCardDigits(), this);

            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(shoppingCart, hasEveryPayTokens(), session != null, getDefaultCardDigits(), true);
        }
    }

    @Subscribe
    public void onDialogEvent(DialogEvent event) {

        if (event.isFor(TAG_REQUEST_UPDATE_CART_FAILED)) {
            if (event.isForAction(DialogEvent.BUTTON_POSITIVE)) {
                startDataLoadIfNeeded(true);
                return;
            }

            if (getActivity() == null) {
                return;
            }

            getActivity().finish();
            return;
        }

        // Cancelling the load's progress dialog closes the screen only if no cart was ever loaded.
        // With a cart already on screen, the user keeps reviewing it.
        if (event.isFor(TAG_REQUEST_UPDATE_CART_WITH_EVERYPAY, DialogEvent.DIALOG_CANCELLED)) {
            if (shoppingCart == null && getActivity() != null) {
                getActivity().finish();
            }
        } else if (event.isFor(TAG_PICK_PAYMENT_OPTION, DialogEvent.BUTTON_POSITIVE)) {
            if (event.getSerializable1Extra() != null) {
                // An option picked from the general options dialog is set without extras.
                selectPaymentOption((PaymentOption)event.getSerializable1Extra(), null);
            }
        } else if (event.isFor(TAG_PICK_EVERYPAY_CARD, DialogEvent.BUTTON_POSITIVE)) {
            // The chooser was filled with everyPayTokens, so its selection is a token. Only the
            // card id is sent, with a null token, as for a single saved card.
            if (event.getSerializable1Extra() instanceof EveryPayToken) {

                EveryPayToken selectedToken = (EveryPayToken)event.getSerializable1Extra();

                startEveryPayCardPayment(selectedToken.getId(), null);
            }
        }
    }

    @Subscribe
    public void onPaymentCreateOrderDone(ShoppingCartCreateOrderResp result) {
        DialogUtil.dismissDialogFragment(this, TAG_REQUEST_SET_PAYMENT_OPTION);
        Logger.log("onPaymentCreateOrderDone: "+result);

        String paymentCode = result.getExtras().getString("ee.syrenor.EXTRA_PAYMENT_CODE");

        if (isFreeCart() && TextUtils.equals(paymentCode, "free")) {
            onFinalizeFreeCartFlow(result.getOrderId());
        }

        // Bank payment
        else if (!TextUtils.equals(paymentCode, "multon_everypay")) {
            onStartBankPayment(result.getOrderId(), paymentCode);

            // EveryPay payment
        } else {
            setOrderId(result.getOrderId());
        }
    }

    private void onStartBankPayment(String orderId, String paymentCode) {
        Logger.log("onStartBankPayment - orderId: "+orderId);
        // A bank order is paid in the browser screen, and its result comes back through
        // onActivityResult.
        PaymentBrowserActivity.startPayment(this, orderId, paymentCode, 2003);
    }

    private void onFinalizeFreeCartFlow(String orderId) {
        Logger.log("onFinalizeFreeCartFlow");
        setOrderId(orderId);
    }

    private void startPaymentOptionsRequest(String tag, Bundle data) {
        // The progress dialog uses the request's tag, so onPaymentOptionsUpdated and
        // onRequestFailed can dismiss it through result.getTag().
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), tag);

        SessionManager.getInstanceFromActivity(this).requestCartPaymentOptions(tag, data);
    }

    private void startEveryPayCardPayment(String cardId, String token) {
        Logger.log("startEveryPayCardPayment - cardId: "+cardId+", token: "+token);

        // The card id and token go in the request extras. onPaymentOptionsUpdated picks EveryPay
        // directly only when those extras come back non-null.
        Bundle extras = new Bundle();
        extras.putString("ee.syrenor.EXTRA_EVERYPAY_CARD_ID", cardId);
        extras.putString("ee.syrenor.EXTRA_EVERYPAY_TOKEN", token);
        startPaymentOptionsRequest(TAG_REQUEST_GET_PAYMENT_OPTIONS_EVERYPAY, extras);
    }

    private void startCreateOrder(String paymentOptionCode, Bundle data) {
        Logger.log("startCreateOrder - paymentOptionCode: "+paymentOptionCode+", extras: "+data);

        // Reuses the caller's bundle when one is given, so its card extras go with the order
        // request. The payment code is added for onPaymentCreateOrderDone to read.
        Bundle extra = data != null ? data : new Bundle();
        extra.putString("ee.syrenor.EXTRA_PAYMENT_CODE", paymentOptionCode);

        SessionManager.getInstanceFromActivity(this).createCartOrder(TAG_REQUEST_CREATE_ORDER, extra);
    }

    @Subscribe
    public void onPaymentOptionSet(ShoppingCartSetPaymentOptionResp result) {
        Logger.log("onPaymentOptionSet: "+result);
        startCreateOrder(result.getPaymentOptionCode(), result.getExtras());
    }

    @Subscribe
    public void onPaymentOptionsUpdated(ShoppingCartPaymentOptionsResp result) {
        // Only this fragment's two option requests are handled here. Responses for other tags are
        // ignored.
        if (result.isFor(TAG_REQUEST_GET_PAYMENT_OPTIONS_BANK) || result.isFor(TAG_REQUEST_GET_PAYMENT_OPTIONS_EVERYPAY)) {
            ArrayList<PaymentOption> options = result.getMobilePaymentOptions(false);
            Logger.log("onPaymentOptionsUpdated: "+result);

            DialogUtil.dismissDialogFragment(this, result.getTag());

            // A null or empty list on either tag shows the no-options dialog.
            if (options == null || options.size() == 0) {
                notifyNoPaymentOptionsFound();

            } else {
                Logger.log("onPaymentOptionsUpdated: free cart: " + isFreeCart() + ", totalSum: " +
                        CurrencyFormatUtils.formatAmount(getActivity(), shoppingCart.getTotalSum()));
                Logger.log("onPaymentOptionsUpdated: free payment is available: " + result.containsFreePaymentOption());

                // A free cart with a free option wins over every other path, even on the bank tag,
                // and no dialog is shown. Next, an EveryPay request with card extras goes straight
                // to EveryPay. Otherwise the user picks from the list.
                if (isFreeCart() && result.containsFreePaymentOption()) {
                    Logger.log("onPaymentOptionsUpdated: We don't need to pay!");
                    PaymentOption option = result.getPaymentOption("free");
                    selectPaymentOption(option, null);

                } else if (result.isFor(TAG_REQUEST_GET_PAYMENT_OPTIONS_EVERYPAY) && result.containsEveryPayPaymentOption() && result.getExtras() != null) {
                    Logger.log("onPaymentOptionsUpdated: Using EveryPay");
                    PaymentOption option = result.getPaymentOption("multon_everypay");
                    selectPaymentOption(option, result.getExtras());

                } else {
                    Logger.log("onPaymentOptionsUpdated: We need to pay!");
                    DialogUtil.showDialogFragment(this, PaymentOptionsDialogFragment.newInstance(options),
                            TAG_PICK_PAYMENT_OPTION);
                }
            }
        }
    }

    @Subscribe
    public void onSessionUpdated(SessionResp result) {

        boolean notifyNeeded = (session == null && result.getSession() != null) ||
                (session != null && result.getSession() == null) || result.isLogInEvent();
        session = result.getSession();

        if (notifyNeeded) {
            display();
        }
    }

    @Subscribe
    public void onShoppingCartUpdated(ShoppingCartResp result) {
        Logger.log("onShoppingCartUpdated: "+result);

        shoppingCart = result.getShoppingCart();
        everyPayTokens = (result.isFor(TAG_REQUEST_UPDATE_CART_WITH_EVERYPAY) || result.getEveryPayTokens() != null) ?
                result.getEveryPayTokens() : everyPayTokens;

        // Only this fragment's load clears the in-flight flag and its progress dialog. If that
        // load finds the cart empty, the screen closes through onCancel, and display still runs
        // afterwards.
        if (result.isFor(TAG_REQUEST_UPDATE_CART_WITH_EVERYPAY)) {
            refreshing = false;

            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_UPDATE_CART_WITH_EVERYPAY);

            if (shoppingCart != null && shoppingCart.isEmpty()) {
                Logger.log("onShoppingCartUpdated - cart is empty now, escape!");
                onCancel();
            }
        }

        // Shopping cart is newest now we can print it
        display();
    }

    @Subscribe
    public void onEveryPayCardsUpdated(EveryPayTokenDataResp result) {

        ArrayList<EveryPayToken> newList = null;

        if (result.getCards() != null) {
            // Sort the card list
            newList = new ArrayList<>(result.getCards());
            AppUtil.sortCardsById(newList);
        }

        // Redraws only for a non-null list that differs from the current one. A null card list
        // clears the tokens without a redraw.
        boolean update = everyPayTokens != newList && newList != null && !newList.equals(everyPayTokens);

        everyPayTokens = newList;

        if (update) {
            display();
        }
    }

    private void startDataLoadIfNeeded(boolean forceUpdate) {

        // The flag keeps a second load from starting while the first is still in flight. A
        // recreated fragment starts the reload again instead. It is cleared only by the reload's
        // success or failure handler.
        if (refreshing) {
            Logger.log("startDataLoadIfNeeded - no need, already refreshing ..");
            return;
        }

        // If shopping cart exists in the session manager and is valid current status we don't need to load it again
        if (!SessionManager.getInstance(getActivity()).hasValidCart(true) || forceUpdate ||
                (!SessionManager.getInstance(getActivity()).hasValidCards(true) && SessionManager.getInstanceFromActivity(this).isLoggedIn2())) {
            Logger.log("startDataLoadIfNeeded - loading data for review cart");

            // The flag is set before the request is sent. The progress dialog uses the load's tag,
            // so cancelling it reaches onDialogEvent and the result handlers can dismiss it.
            refreshing = true;
            DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(),
                    TAG_REQUEST_UPDATE_CART_WITH_EVERYPAY);

            SessionManager.getInstance(getActivity()).requestLocalization(TAG_REQUEST_UPDATE_CART_WITH_EVERYPAY);
        } else {
            Logger.log("startDataLoadIfNeeded - no need, we have up to date in Model ..");
        }
    }

    @Subscribe
    public void onRequestFailed(ErrorResponse result) {
        Logger.log("onRequestFailed: "+result);

        if (result.isFor(TAG_REQUEST_UPDATE_CART_WITH_EVERYPAY)) {
            refreshing = false;

            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_UPDATE_CART_WITH_EVERYPAY);
            if (shoppingCart != null) {
                return;
            }

            String message = getModelProvider().formatError(getActivity(), getString(R.string.err_failed_to_get_the_shopping_cart), result);
            MessageDialogFragment frag = MessageDialogFragment.newInstance(getString(R.string.title_failed_to_get_the_shopping_cart),
                    message, getString(R.string.btn_retry), getString(R.string.btn_cancel), null);

            DialogUtil.showDialogFragment(this, frag, TAG_REQUEST_UPDATE_CART_FAILED);

        } else if (result.isFor(TAG_REQUEST_GET_PAYMENT_OPTIONS_BANK) || result.isFor(TAG_REQUEST_GET_PAYMENT_OPTIONS_EVERYPAY)) {
            DialogUtil.dismissDialogFragment(this, result.getTag());

            notifyNoPaymentOptionsFound();

        } else if (result.isFor(TAG_REQUEST_SET_PAYMENT_OPTION) || result.isFor(TAG_REQUEST_CREATE_ORDER)) {
			DialogUtil.dismissDialogFragment(this, TAG_REQUEST_SET_PAYMENT_OPTION);
			handleRetrofitError(result.getError());
        }
    }

    private void handleRetrofitError(RetrofitError error) {
        // A null error gives a null message, so the generic failure text is shown alone.
        String msg = error != null ? error.getMessage() : null;
        notifyPaymentFailed(msg);
    }

	private void notifyPaymentFailed(String errMsg) {
		Logger.log("notifyPaymentFailed");

		// With a message such as "declined", the dialog shows the err_begin_payment_failed_2 text,
		// a blank line, then "declined". With a null or empty message it shows only
		// err_begin_payment_failed.
		boolean hasErrorMessage = !TextUtils.isEmpty(errMsg);

		StringBuilder sb = new StringBuilder(getString(hasErrorMessage ? R.string.err_begin_payment_failed_2 :
				R.string.err_begin_payment_failed));

		if (hasErrorMessage) {
			sb.append("\n\n");
			sb.append(errMsg);
		}

		DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
				getString(R.string.title_failed_to_load_data), sb.toString(),
				getString(R.string.btn_ok)), TAG_REQUEST_PAYMENT_FAILED);
    }

    private void notifyNoPaymentOptionsFound() {
        Logger.log("notifyNoPaymentOptionsFound");

        MessageDialogFragment frag = MessageDialogFragment.newInstance(getString(R.string.title_no_payment_options),
                getString(R.string.err_no_valid_payment_options_found), getString(R.string.btn_ok));

        // onDialogEvent has no branch for this tag, so the dialog only informs the user and
        // changes no state.
        DialogUtil.showDialogFragment(this, frag, TAG_REQUEST_GET_PAYMENT_OPTIONS_FAILED);
    }

    private boolean hasEveryPayTokens() {
        // False for both a null list and an empty list.
        return (everyPayTokens != null && everyPayTokens.size() > 0);
    }

    private boolean hasMultipleEveryPayTokens() {
        return hasEveryPayTokens() && everyPayTokens.size() > 1;
    }

    /**
     * Returns the last digits of the first card flagged as default. It returns null when there is
     * no list or no card is flagged.
     */
    private String getDefaultCardDigits() {
        String digits = null;

        if (everyPayTokens != null) {
            for (EveryPayToken token : everyPayTokens) {
                if (token.isDefault()) {
                    digits = token.getLastDigits();
                    break;
                }
            }
        }

        return digits;
    }

    private void updateClientSavingsBar() {
        // The bar shows only for a user who is not logged in and only when the savings are above
        // zero. For example, savings of 0.00 compare as equal to zero and hide the bar, while 1.50
        // shows it.
        boolean show = !SessionManager.getInstanceFromActivity(this).isLoggedIn2() && shoppingCart != null && shoppingCart.getClientSavings() != null &&
                shoppingCart.getClientSavings().compareTo(BigDecimal.ZERO) > 0;

        // The text is set when the decoration is first added. Hiding the bar removes the
        // decoration, so the list does not keep an empty gap at the top.
        if (show && savingsDecoration == null) {
            savingsDecoration = new FirstItemSpacingDecoration(
                    getResources().getDimensionPixelSize(R.dimen.review_cart_client_saving_bar_height));
            recyclerView.addItemDecoration(savingsDecoration);

            savingsText.setText(CurrencyFormatUtils
                    .formatEuro(getActivity(), shoppingCart.getClientSavings()));

        } else if (!show && savingsDecoration != null) {
            recyclerView.removeItemDecoration(savingsDecoration);
            savingsDecoration = null;
        }

        savingsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
