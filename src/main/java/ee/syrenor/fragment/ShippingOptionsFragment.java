/*
 * Drives the shipping-option step of checkout. It fetches the options, shows them in a list, and
 * when the adapter reports a terminal it requests a cart summary for that option and then opens
 * the cart review screen. Each request tag given to SessionManager is also the fragment tag of its
 * progress dialog, so the Otto success and failure handlers can dismiss the matching dialog. The
 * options list and the adapter's selection states are saved on rotation and restored in onCreate,
 * which runs before onCreateView reads them. A shipping options fetch failure shows a retry dialog
 * whose events come back through onDialogEvent.
 */
package ee.syrenor.fragment;

import app.logging.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import ee.syrenor.R;
import ee.syrenor.activity.ReviewCartActivity;
import ee.syrenor.adapter.ShippingAdapter;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.ShippingOption;
import ee.syrenor.network.api.magento.dto.ShippingOptionState;
import ee.syrenor.network.api.magento.dto.ShippingOptionsConfirmResp;
import ee.syrenor.network.api.magento.dto.ShippingOptionsResp;
import ee.syrenor.network.api.magento.dto.ShoppingCartResp;

import java.util.ArrayList;
import java.util.HashMap;

public class ShippingOptionsFragment extends EmptyStateFragment implements ShippingAdapter.TerminalListener {

    public static ShippingOptionsFragment newInstance() {
        return new ShippingOptionsFragment();
    }

    /**
     * Each tag doubles as a request tag and as the tag of the dialog shown while that request
     * runs.
     */
    private static final String TAG_REQUEST_SEND_SHIPPING_CHOICES = "ee.syrenor.ShippingFragment.TAG_REQUEST_SEND_SHIPPING_CHOICES";
    private static final String TAG_REQUEST_SHIPPING_OPTIONS = "ee.syrenor.ShippingFragment.TAG_REQUEST_SHIPPING_OPTIONS";
    /**
     * Tag for the cart summary request made with the chosen option id.
     */
    private static final String TAG_REQUEST_SHIPPING_OPTIONS_GET_CART = "ee.syrenor.TAG_REQUEST_SHIPPING_OPTIONS_GET_CART";

    private static final String STATE_OPTIONS = "ee.syrenor.STATE_OPTIONS";
    private static final String STATE_OPTION_STATES = "ee.syrenor.STATE_OPTION_STATES";

    private RecyclerView recyclerView;
    private ShippingAdapter adapter;

    /**
     * Per-option selection states restored from saved state and handed to the adapter when it is
     * created. Once an adapter exists, its live states are what gets saved.
     */
    private HashMap<String, ShippingOptionState> shippingOptionStates;
    /**
     * Null means not loaded yet; loadDataIfNeeded fetches only while it is null.
     */
    private ArrayList<ShippingOption> shippingOptions;

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shipping_fragment_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_shipping);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // Paired with the unsubscribe in onDestroyView, so bus events reach this fragment only
        // while its view exists.
        SessionManager.subscribeActivity(this);
        // On a fresh start, or when no options were restored, fetch the options; otherwise
        // onCreate has already restored them, so only rebuild the list.
        if (savedInstanceState == null || shippingOptions == null) {
            // Also taken when a saved state held no options, so an interrupted first fetch is
            // started again.
            loadDataIfNeeded();
        } else {
            updateUiComponents();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SessionManager.unsubscribeActivity(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the shared cart handler reports the result as handled, the hosting activity is
        // closed instead of passing the result to super.
        if (ShoppingCartFragment.handleActivityResult(this, requestCode, resultCode, data) && getActivity() != null) {
            getActivity().finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored here rather than in onCreateView because onCreate runs first, so
            // onCreateView can decide whether a fetch is needed.
            shippingOptions = (ArrayList<ShippingOption>) savedInstanceState.getSerializable(STATE_OPTIONS);
            shippingOptionStates = (HashMap<String, ShippingOptionState>) savedInstanceState.getSerializable(STATE_OPTION_STATES);
        }
    }

    @Subscribe
    public void onDialogEvent(DialogEvent event) {
        // Cancel on the retry dialog closes the whole screen.
        if (event.isFor(TAG_REQUEST_SHIPPING_OPTIONS, DialogEvent.DIALOG_CANCELLED) && getActivity() != null) {
            getActivity().finish();
            return;
        }
        // Positive means retry; loadDataIfNeeded fetches again because a failed fetch leaves
        // shippingOptions null. Any other action also closes the screen.
        if (event.isFor(TAG_REQUEST_SHIPPING_OPTIONS)) {
            if (event.isForAction(DialogEvent.BUTTON_POSITIVE)) {
                loadDataIfNeeded();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Subscribe
    public void onRequestFailed(ErrorResponse response) {
        Logger.error("onRequestFailed: " + response);
        // The progress dialog is swapped for a retry/cancel message under the same tag, which
        // routes that dialog's buttons to onDialogEvent.
        if (response.isFor(TAG_REQUEST_SHIPPING_OPTIONS)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_SHIPPING_OPTIONS);
            DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
                    getString(R.string.title_no_shipping_options_available),
                    getModelProvider().getErrorMessage(getActivity(), getString(R.string.text_failed_to_fetch_the_shipping_options), response),
                    getString(R.string.btn_retry), getString(R.string.btn_cancel), null),
                    TAG_REQUEST_SHIPPING_OPTIONS);
        } else if (response.isFor(TAG_REQUEST_SEND_SHIPPING_CHOICES) || response.isFor(TAG_REQUEST_SHIPPING_OPTIONS_GET_CART)) {
            // A failed cart request dismisses whichever progress dialog matches its tag. It then
            // shows an OK-only message under a tag onDialogEvent does not handle, so the screen
            // stays open and another terminal can be picked.
            if (response.isFor(TAG_REQUEST_SEND_SHIPPING_CHOICES)) {
                DialogUtil.dismissDialogFragment(this, TAG_REQUEST_SEND_SHIPPING_CHOICES);
            } else {
                DialogUtil.dismissDialogFragment(this, TAG_REQUEST_SHIPPING_OPTIONS_GET_CART);
            }
            DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(
                    getString(R.string.title_failed_to_confirm_shipping_options),
                    getModelProvider().getErrorMessage(getActivity(), getString(R.string.text_failed_to_confirm_shipping_options), response),
                    getString(R.string.btn_ok)),
                    "ee.syrenor.ShippingFragment.TAG_REQUEST_SHIPPING_OPTIONS_CONFIRM_FAILED");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_OPTIONS, shippingOptions);
        // The adapter's current states are preferred so selections made since the last restore are
        // kept; before the adapter exists the restored field is saved as is.
        outState.putSerializable(STATE_OPTION_STATES, adapter != null ? adapter.getSelectionStates() : shippingOptionStates);
    }

    @Subscribe
    public void onShippingOptionsConfirmed(ShippingOptionsConfirmResp resp) {
        Logger.debug("onShippingOptionsConfirmed: " + resp);
    }

    @Subscribe
    public void onShippingOptionsUpdated(ShippingOptionsResp resp) {
        Logger.debug("onShippingOptionsUpdated: " + resp);
        // The progress dialog is dismissed only for this fragment's own request, but the options
        // are replaced for every ShippingOptionsResp received.
        if (resp.isFor(TAG_REQUEST_SHIPPING_OPTIONS)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_SHIPPING_OPTIONS);
        }
        shippingOptions = resp.getShippingOptions();
        updateUiComponents();
    }

    @Subscribe
    public void onShoppingCartUpdated(ShoppingCartResp resp) {
        Logger.debug("onShoppingCartUpdated: " + resp);
        if (resp.isFor(TAG_REQUEST_SHIPPING_OPTIONS_GET_CART)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_SHIPPING_OPTIONS_GET_CART);
            // Request code 2002; the review screen's result comes back through onActivityResult.
            ReviewCartActivity.start(this, 2002);
        }
        // Runs for every cart update, not only for this fragment's request.
        updateUiComponents();
    }

    @Override
    public void onTerminalSelected(String optionId) {
        Logger.debug("onShippingOptionConfirmClicked: " + optionId);
        sendShippingChoice(optionId);
    }

    private void loadDataIfNeeded() {
        // With options already held, only the list is refreshed and no request is sent.
        if (shippingOptions != null) {
            Logger.debug("loadDataIfNeeded - no need, already have the data");
            updateUiComponents();
            return;
        }
        Logger.debug("loadDataIfNeeded");
        // The progress dialog is shown before the request so the success or failure handler for
        // the same tag can dismiss it.
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_SHIPPING_OPTIONS);
        SessionManager.getInstance(this).requestShippingOptions(TAG_REQUEST_SHIPPING_OPTIONS);
    }

    private void sendShippingChoice(String optionId) {
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_SHIPPING_OPTIONS_GET_CART);
        SessionManager.getInstance(getActivity()).requestCartSummary(optionId, TAG_REQUEST_SHIPPING_OPTIONS_GET_CART);
    }

    private void updateUiComponents() {
        // Skips until both the view and the data exist, because responses can arrive before
        // onCreateView or before the fetch completes.
        if (recyclerView == null || shippingOptions == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // The first call builds the adapter with the restored selection states; later calls pass
        // the new options to the existing adapter.
        if (adapter == null) {
            adapter = new ShippingAdapter(getActivity(), shippingOptions, shippingOptionStates, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setOptions(shippingOptions, true);
        }
    }
}
