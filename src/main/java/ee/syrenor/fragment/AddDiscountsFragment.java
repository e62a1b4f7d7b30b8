/*
 * Lets the user pick discounts to return to the calling activity, or add new discount codes by
 * typing or scanning them. onCreateView builds the views, hides the controls, subscribes to
 * SessionManager and calls checkVouchers, which either starts a voucher request behind a progress
 * dialog or, for a user who is not logged in, displays at once. Request results reach the two
 * @Subscribe handlers and are matched by tag. Each success rebuilds the discount list from account
 * vouchers plus loyalty bonus vouchers, minus those passed in the arguments. Checked state lives
 * in a map shared with the adapter and kept across recreation, and the apply button returns the
 * checked discounts with RESULT_OK.
 */
package ee.syrenor.fragment;

import app.logging.Logger;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.otto.Subscribe;

import com.google.android.gms.vision.barcode.Barcode;

import ee.syrenor.R;
import ee.syrenor.activity.CodeScannerActivity;
import ee.syrenor.adapter.DiscountAdapter;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.loyalty.Discount;
import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.base.dto.loyalty.LoyaltyVoucher;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.decoration.LastItemOffsetDecoration;
import ee.syrenor.dto.DiscountCode;
import ee.syrenor.dto.SoftKeyboardAware;
import ee.syrenor.dto.SoftKeyboardListener;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.MyVouchersResp;
import ee.syrenor.network.api.magento.dto.Voucher;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.ViewAnimations;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class AddDiscountsFragment extends EmptyStateFragment implements DiscountAdapter.DiscountSelectionListener, SoftKeyboardListener {

    /**
     * Argument keys read back by getSelectedDiscountsArg and isAddOnlyMode.
     */
    private static final String ARG_SELECTED_DISCOUNTS = "ee.syrenor.ARG_SELECTED_DISCOUNTS";
    private static final String ARG_ADD_ONLY_MODE = "ee.syrenor.ARG_ADD_ONLY_MODE";

    /**
     * Keys for the result intent and for the barcode extra read from the scanner result.
     */
    private static final String EXTRA_SELECTED_DISCOUNTS = "ee.syrenor.EXTRA_SELECTED_DISCOUNTS";
    private static final String EXTRA_SCAN_RESULT = "ee.syrenor.EXTRA_SCAN_RESULT";

    /**
     * Request tags let the subscribed handlers tell the initial voucher load apart from a code-add
     * request. The add request reuses its tag as the progress dialog tag.
     */
    private static final String TAG_REQUEST_GET_VOUCHERS = "ee.syrenor.TAG_REQUEST_GET_VOUCHERS";

    private static final String TAG_DIALOG_PROGRESS_VOUCHERS = "ee.syrenor.DiscountsFragment.TAG_DIALOG_PROGRESS_VOUCHERS";
    private static final String TAG_DIALOG_GET_VOUCHERS_FAILED = "ee.syrenor.DiscountsFragment.TAG_DIALOG_GET_VOUCHERS_FAILED";
    private static final String TAG_DIALOG_ADD_VOUCHER_FAILED = "ee.syrenor.DiscountsFragment.TAG_DIALOG_ADD_VOUCHER_FAILED";

    private static final String TAG_DIALOG_CODE_ALREADY_EXISTS = "ee.syrenor.DiscountsFragment.TAG_DIALOG_CODE_ALREADY_EXISTS";
    private static final String TAG_REQUEST_ADD_VOUCHER = "ee.syrenor.DiscountsFragment.TAG_REQUEST_ADD_VOUCHER";

    /**
     * Keys for state written in onSaveInstanceState and restored in onCreate.
     */
    private static final String STATE_LAST_CHECKED_STATE = "ee.syrenor.STATE_LAST_CHECKED_STATE";
    private static final String STATE_IMAGE_FILE = "ee.syrenor.STATE_IMAGE_FILE";

    /**
     * Matched in onActivityResult to pick out the scanner's result from other activity results.
     */
    private static final int REQUEST_CODE_SCANNER = 5;

    private View cardBackground;
    private RecyclerView discountsRecycler;
    private View discountsCard;

    private View addCodeButton;
    private EditText inputEditText;
    private View applyContainer;
    private Button applyButton;

    private DiscountAdapter adapter;
    private LinearLayoutManager layoutManager;

    private ArrayList<Discount> discounts;

    private File imageFile;
    /**
     * Checked flags keyed by discount code. The map is handed to the adapter when it is first
     * created, and it holds a pending check when an add result arrives before any adapter exists.
     */
    private HashMap<String, Boolean> checkedStates = new HashMap<>();
    /**
     * Vertical offset used for the card slide. It is set in setupAnimationState as 80% of the
     * background height.
     */
    private float animationDistance;

    public AddDiscountsFragment() {
    }

    /**
     * Stores the already-selected discounts, which are left out of the offered list, and the
     * add-only flag. That flag hides the apply button and code header and changes the button and
     * empty-message texts.
     */
    public static AddDiscountsFragment newInstance(ArrayList<Discount> selectedDiscounts, boolean addOnlyMode) {
        AddDiscountsFragment fragment = new AddDiscountsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SELECTED_DISCOUNTS, selectedDiscounts);
        args.putBoolean(ARG_ADD_ONLY_MODE, addOnlyMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Drops every discount whose item id matches one in the selected-discounts argument. With no
     * argument, the same list instance is returned unchanged.
     */
    private ArrayList<Discount> filterOutSelected(ArrayList<Discount> unfiltered) {
        final ArrayList<Discount> selectedDiscounts = getSelectedDiscountsArg();
        if (selectedDiscounts == null) return unfiltered;

        final ArrayList<Discount> list = new ArrayList<>();
        for (Discount unfilteredDiscount : unfiltered) {
            if (!containsDiscount(unfilteredDiscount, selectedDiscounts)) {
                list.add(unfilteredDiscount);
            }
        }
        return list;
    }

    /**
     * Merges account vouchers with loyalty vouchers in a fixed order: account vouchers first, then
     * purchase, product and ticket bonus vouchers. A loyalty voucher is skipped if its item id was
     * already taken. Account vouchers are all added, even if they repeat an id among themselves.
     * For example, vouchers {A, B} and purchase bonus {B, C} give A, B, C.
     */
    private ArrayList<Discount> collectVouchers(ArrayList<Voucher> vouchers, LoyaltyStatus loyaltyStatus) {
        final ArrayList<Discount> discounts = new ArrayList<>();
        final HashSet<String> incorporatedDiscountIds = new HashSet<>();
        if (vouchers != null && vouchers.size() > 0) {
            for (Voucher voucher : vouchers) {
                discounts.add(voucher);
                incorporatedDiscountIds.add(voucher.getDiscountItemId());
            }
        }

        if (loyaltyStatus != null && loyaltyStatus.getPurchaseBonus() != null &&
                loyaltyStatus.getPurchaseBonus().getVouchers() != null && loyaltyStatus.getPurchaseBonus().getVouchers().size() > 0) {

            for (LoyaltyVoucher loyaltyVoucher : loyaltyStatus.getPurchaseBonus().getVouchers()) {
                if (!incorporatedDiscountIds.contains(loyaltyVoucher.getDiscountItemId())) {
                    discounts.add(loyaltyVoucher);
                    incorporatedDiscountIds.add(loyaltyVoucher.getDiscountItemId());
                }
            }
        }

        if (loyaltyStatus != null && loyaltyStatus.getProductBonus() != null &&
                loyaltyStatus.getProductBonus().getVouchers() != null && loyaltyStatus.getProductBonus().getVouchers().size() > 0) {

            for (LoyaltyVoucher loyaltyVoucher : loyaltyStatus.getProductBonus().getVouchers()) {
                if (!incorporatedDiscountIds.contains(loyaltyVoucher.getDiscountItemId())) {
                    discounts.add(loyaltyVoucher);
                    incorporatedDiscountIds.add(loyaltyVoucher.getDiscountItemId());
                }
            }
        }

        if (loyaltyStatus != null && loyaltyStatus.getTicketBonus() != null &&
                loyaltyStatus.getTicketBonus().getVouchers() != null && loyaltyStatus.getTicketBonus().getVouchers().size() > 0) {

            for (LoyaltyVoucher loyaltyVoucher : loyaltyStatus.getTicketBonus().getVouchers()) {
                if (!incorporatedDiscountIds.contains(loyaltyVoucher.getDiscountItemId())) {
                    discounts.add(loyaltyVoucher);
                    incorporatedDiscountIds.add(loyaltyVoucher.getDiscountItemId());
                }
            }
        }

        return discounts;
    }

    /**
     * Places the card and its background for the current display. The slide-in start position is
     * used only on the first display with no items, and only when the screen is tall enough.
     */
    private void setupAnimationState(boolean first, int discountsSize) {
        final int[] size = AppUtil.getScreenSize(getActivity());

        final int layoutBApplyHeight = applyContainer.getLayoutParams().height;
        final int viewBackgoundHeight = cardBackground.getLayoutParams().height;

        Logger.log("setupAnimationState - isFirstDisplay: " + first + ", itemCount: " + discountsSize + " screenSize [1]=" + size[1] + " layoutBApplyHeight =" + layoutBApplyHeight
                + " viewBackground.height " + viewBackgoundHeight);

        // Example: a 2000 px screen gives a 500 px background (25% of height, set in
        // onCreateView), so the distance is 400.
        animationDistance = cardBackground.getLayoutParams().height * 0.8f;
        Logger.log("setupAnimationState - animationDistance:" + animationDistance);

        // With a 2000 px screen, a 500 px background and a 200 px apply container, 2000-200-500 =
        // 1300 > 1100 (55%), so the animation is enabled.
        final boolean enableAnimation = size[1] - layoutBApplyHeight - viewBackgoundHeight > 0.55f * size[1];
        // setting translations for first display
        if (first && discountsSize == 0 && enableAnimation) {
            // Card pushed down by the full distance with the background in place; playAddAnimation
            // later translates them back when the first item arrives.
            discountsCard.setTranslationY(animationDistance);
            cardBackground.setTranslationY(0f);
        } else {
            // Resting layout: the card stays in place and the background is shifted up by the same
            // distance.
            discountsCard.setTranslationY(0f);
            cardBackground.setTranslationY(animationDistance * -1);
        }
    }

    /**
     * Matches by discount item id with TextUtils.equals, which is null-safe. A null or empty
     * container never matches.
     */
    private boolean containsDiscount(Discount code, ArrayList<Discount> container) {
        if (container == null || container.size() == 0) return false;

        for (Discount containerItem : container) {
            if (TextUtils.equals(containerItem.getDiscountItemId(), code.getDiscountItemId())) return true;
        }

        return false;
    }

    /**
     * Shows or hides the content controls and the empty view
     *
     * @param show - true = show content; false = hide content
     */
    private void setControlsVisible(boolean show) {
        discountsCard.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        cardBackground.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        inputEditText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        addCodeButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        discountsRecycler.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

        applyButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        setNoItemsVisible(show);
    }

    private boolean isNotBlank(String str) {
        // The second check trims, so strings of only whitespace count as blank.
        return !TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim());
    }

    /**
     * Any size below 1 shows a message, whose text depends on add-only mode. A non-empty list
     * passes null to showEmptyMessage.
     */
    private void updateEmptyMessage(int size) {
        String message = size < 1 ? getString(isAddOnlyMode() ?
                R.string.text_no_discounts_found : R.string.text_no_discounts_found_insert_a_code_to_add)
                : null;
        showEmptyMessage(message);
    }

    /**
     * safely scrolls list to position
     */
    private void scrollToPosition(final int pos) {
        if (discountsRecycler == null || layoutManager == null || adapter == null) return;
        // Posting defers the scroll until the recycler has processed its pending layout, for
        // example right after setData.
        discountsRecycler.post(() -> layoutManager.scrollToPosition(pos));
    }

    /**
     * A code already in the list is checked and scrolled to locally, with no request. A new code
     * is sent to the session manager, and the outcome arrives in onMyDiscountsUpdated or
     * onRequestFailed under TAG_REQUEST_ADD_VOUCHER.
     */
    private void addDiscountFromInput() {
        Logger.log("addDiscountFromInput");
        String code = inputEditText.getText().toString().trim();
        if (!isNotBlank(code)) {
            inputEditText.setError(getString(R.string.err_invalid_value));
            return;
        }

        inputEditText.setError(null);

        AppUtil.closeKeyboard(getActivity(), inputEditText);

        boolean isAlreadyInTheList = false;
        if (discounts != null) {
            for (Discount distributedDiscount : discounts) {
                // Only discounts of type 1 are compared. Codes match ignoring case, using the
                // English locale so the lowercasing does not vary with the device language.
                if (distributedDiscount.getDiscountType() == 1) {
                    if (TextUtils.equals(distributedDiscount.getDiscountCode().toLowerCase(Locale.ENGLISH), code.toLowerCase(Locale.ENGLISH))) {
                        isAlreadyInTheList = true;
                        // The input is cleared because the typed code needs no server round trip.
                        inputEditText.setText(null);
                        break;
                    }
                }
            }
        }

        if (isAlreadyInTheList) {
            Logger.log("addDiscountFromInput - isAlreadyInTheList: " + code);
            // The checked state is read before any change, so the "already added" dialog appears
            // only if the code was checked before this call.
            boolean isChecked = adapter != null && adapter.isCodeChecked(code);
            if (!isChecked) {
                if (adapter != null) {
                    adapter.setChecked(code, true);
                    adapter.notifyDataSetChanged();
                }
            }

            if (adapter != null) {
                final int position = adapter.indexOfCode(code);
                if (position != RecyclerView.NO_POSITION) {
                    scrollToPosition(position);
                }
            }

            if (isChecked) {
                Logger.log("addDiscountFromInput - isAlreadyInTheList: " + code + " and already checked");
                DialogUtil.showDialogFragment(this,
                        MessageDialogFragment.newInstance(getString(R.string.title_already_added),
                                getString(R.string.err_discount_code_x_already_added, code), getString(R.string.btn_ok)), TAG_DIALOG_CODE_ALREADY_EXISTS);
            }
        } else {
            // The progress dialog shares the request tag, which lets both result handlers dismiss
            // it with that tag.
            DialogUtil.showDialogFragment(this,
                    ProgressDialogFragment.newInstance(), TAG_REQUEST_ADD_VOUCHER);
            SessionManager.getInstanceFromActivity(this).applyDiscountCode(new DiscountCode(code), TAG_REQUEST_ADD_VOUCHER);
        }
    }

    /**
     * Creates the adapter on the first call and only refreshes its data afterwards, so a null
     * adapter doubles as the first-display flag for setupAnimationState. The list is sorted in
     * place before it is shown. The button states and empty message are then synced to the new
     * data.
     */
    private void display() {
        if (getActivity() == null) return;
        final boolean isFirstDisplay = adapter == null;
        Logger.log("display");
        if (discounts == null) discounts = new ArrayList<>();

        setupAnimationState(isFirstDisplay, discounts.size());
        AppUtil.sortDiscounts(discounts);

        if (adapter == null) {
            // The shared checkedStates map is passed so that checks restored in onCreate or stored
            // before the adapter existed show up in the list.
            adapter = new DiscountAdapter(getActivity(), discounts, checkedStates, isAddOnlyMode(), this);
            discountsRecycler.setAdapter(adapter);
        } else {
            adapter.setData(discounts, true);
        }

        updateButtonState();
        updateAddButtonState();
        updateEmptyMessage(discounts.size());
    }

    /**
     * Redisplays the discounts list and scrolls to its end
     */
    private void refreshList() {
        display();
        scrollToEnd();
    }

    /**
     * Returns a list of checked discounts
     */
    private ArrayList<Discount> getCheckedDiscounts() {
        // Walks the adapter positions, so the result follows the displayed sorted order. This
        // needs a non-null adapter.
        ArrayList<Discount> sorted = new ArrayList<>();

        for (int i = 0; i < adapter.getItemCount(); i++) {
            Discount discount = adapter.getDiscount(i);
            if (adapter.isDiscountChecked(discount)) sorted.add(discount);
        }

        return sorted;
    }

    /**
     * Checks if there is any checked discount
     *
     * @return true if at least one discount is checked and false otherwise
     */
    private boolean hasCheckedDiscounts() {
        // Stops at the first checked discount. This needs a non-null adapter, which holds once
        // display has run or the adapter calls back.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Discount discount = adapter.getDiscount(i);
            if (adapter.isDiscountChecked(discount)) return true;
        }

        return false;
    }

    /**
     * Used to play animation only for (possible) first item
     */
    private void playAddAnimation() {
        // if this is the first item -> update (hide empty view) and scroll
        if (discounts.size() == 1) {
            ViewAnimations.animateCrossTranslation(discountsCard, cardBackground, 300L, animationDistance, 0f, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Posting the refresh lets the animation finish before the adapter data
                    // changes. The null check covers a view destroyed during the animation.
                    if (discountsRecycler != null)
                        discountsRecycler.post(() -> refreshList());
                }
            });
        } else
            refreshList();
    }

    /**
     * Returns an {@link Intent} containing the result of this screen to the presenting activity
     */
    private void finishWithResult() {
        // With no adapter nothing was displayed yet, so the screen stays open and sets no result.
        if (adapter == null) return;

        Logger.log("returnCodesAndFinish");

        // building array list of checked discounts
        ArrayList<Discount> selectedDiscounts = getCheckedDiscounts();

        // The checked discounts, possibly an empty list, are returned under
        // EXTRA_SELECTED_DISCOUNTS with RESULT_OK, and the hosting activity is finished.
        Intent resultData = new Intent();
        resultData.putExtra(EXTRA_SELECTED_DISCOUNTS, selectedDiscounts);

        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, resultData);
            getActivity().finish();
        }
    }

    private void scrollToEnd() {
        if (discountsRecycler != null && layoutManager != null && adapter != null) {
            // The last adapter index; an empty adapter gives -1, which is passed on as is.
            scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void checkVouchers() {
        // A logged-in user triggers a promotion request when the session lacks valid vouchers or
        // updateFlag returns false. A user who is not logged in gets the controls and an empty
        // list straight away. A logged-in user with valid vouchers and a true update flag takes
        // neither branch here.
        if (SessionManager.getInstanceFromActivity(this).isLoggedIn() &&
                (!SessionManager.getInstanceFromActivity(this).hasValidVouchers(true) || !SessionManager.getInstanceFromActivity(this).updateFlag(true))) {
            DialogUtil.showDialogFragment(this,
                    ProgressDialogFragment.newInstance(), TAG_DIALOG_PROGRESS_VOUCHERS);
            SessionManager.getInstanceFromActivity(this).requestPromotion(TAG_REQUEST_GET_VOUCHERS, true);
        } else {
            if (!SessionManager.getInstanceFromActivity(this).isLoggedIn()) {
                setControlsVisible(true);
                display();
            }
        }
    }

    private void startScanCode() {
        Logger.log("startScanCode");
        CodeScannerActivity.startForResult(this, REQUEST_CODE_SCANNER);
    }

    private void updateButtonState() {
        Logger.log("updateButtonState");

        final boolean anyChecked = hasCheckedDiscounts();
        // Apply is enabled only while at least one discount is checked. The adapter notifies
        // through onCheckedChanged, which re-runs this.
        applyButton.setEnabled(anyChecked);
    }

    private void updateAddButtonState() {
        final String input = inputEditText.getText().toString();
        // Called from the text watcher, so the add button follows the input live and stays
        // disabled for whitespace-only text.
        addCodeButton.setEnabled(isNotBlank(input));
    }

    @Override
    public void onCheckedChanged(HashMap<String, Boolean> checkedStates) {
        updateButtonState();
    }

    protected ArrayList<Discount> getSelectedDiscountsArg() {
        return (ArrayList<Discount>) getArguments().getSerializable(ARG_SELECTED_DISCOUNTS);
    }

    protected boolean isAddOnlyMode() {
        return getArguments().getBoolean(ARG_ADD_ONLY_MODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scanned barcode's display value is put into the input and submitted through the same
        // path as a typed code. Empty scan values are ignored, and other request codes go to the
        // superclass.
        if (requestCode == REQUEST_CODE_SCANNER && resultCode == Activity.RESULT_OK) {
            Barcode result = data.getParcelableExtra(EXTRA_SCAN_RESULT);
            if (result != null && !TextUtils.isEmpty(result.displayValue)) {
                inputEditText.setText(result.displayValue);
                addDiscountFromInput();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers for keyboard open/close callbacks only when the host activity supports them.
        // The listener is removed again in onDetach.
        if (getActivity() instanceof SoftKeyboardAware) {
            ((SoftKeyboardAware) getActivity()).addSoftKeyboardListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores checked flags before onCreateView runs, so the adapter created later in display
        // starts with them.
        if (savedInstanceState != null) {
            checkedStates = (HashMap<String, Boolean>) savedInstanceState.getSerializable(STATE_LAST_CHECKED_STATE);
            imageFile = (File) savedInstanceState.getSerializable(STATE_IMAGE_FILE);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The scan menu is inflated only on devices with a camera, so onOptionsItemSelected sees
        // the scan item only there.
        if (AppUtil.hasCamera(getActivity())) {
            inflater.inflate(R.menu.discounts_menu, menu);
        } else {
            Logger.log("onCreateOptionsMenu - this device doesn't have a camera, hiding the scan menu item");
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_discounts_fragment_layout, container, false);

        View layoutAddCode = view.findViewById(R.id.layout_add_code_header);
        discountsCard = view.findViewById(R.id.card_discounts);
        cardBackground = view.findViewById(R.id.view_discount_background);

        final int[] size = AppUtil.getScreenSize(getActivity());
        Logger.log("screenSize " + size[0] + " , " + size[1]);

        final ViewGroup.LayoutParams params = cardBackground.getLayoutParams();
        // The background takes 25% of screen height and the card is at least 60% of that; a 1920
        // px screen gives 480 px and 288 px.
        params.height = (int) (size[1] * 0.25);
        discountsCard.setMinimumHeight((int) (params.height * 0.6f));
        cardBackground.setLayoutParams(params);

        Logger.log("viewBackground height " + params.height);

        inputEditText = (EditText) view.findViewById(R.id.input_add_code);
        // Enter submits a non-blank code; with blank input it only closes the keyboard.
        AppUtil.setOnEnterKeyClickListener(inputEditText, (v) -> {
            if (isNotBlank(inputEditText.getText().toString())) {
                addDiscountFromInput();
            } else {
                AppUtil.closeKeyboard(getActivity(), inputEditText);
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateAddButtonState();
            }
        });

        addCodeButton = view.findViewById(R.id.image_discount_add);
        addCodeButton.setOnClickListener((v) -> addDiscountFromInput());

        // setting up recycler
        discountsRecycler = (RecyclerView) view.findViewById(R.id.recycler_discounts);
        discountsRecycler.setHasFixedSize(true);
        discountsRecycler.setItemAnimator(new DefaultItemAnimator());
        // Adds an offset to the last item, sized from the floating button height.
        discountsRecycler.addItemDecoration(new LastItemOffsetDecoration(getResources().getDimensionPixelSize(R.dimen.button_floating_height)));

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        discountsRecycler.setLayoutManager(layoutManager);

        applyButton = (Button) view.findViewById(R.id.button_discounts_apply);
        applyButton.setText(isAddOnlyMode() ? R.string.btn_ok : R.string.btn_apply_gift_code);
        applyButton.setOnClickListener((v) -> finishWithResult());

        applyContainer = view.findViewById(R.id.layout_discounts_apply);

        // Add-only mode hides the apply button and the code-entry header, so that mode gives no
        // way to apply from this screen.
        applyButton.setVisibility(isAddOnlyMode() ? View.GONE : View.VISIBLE);
        layoutAddCode.setVisibility(isAddOnlyMode() ? View.GONE : View.VISIBLE);

        bindEmptyView(view);

        // Controls stay hidden until voucher data or a failure arrives. Subscribing comes before
        // checkVouchers so the result events are not missed.
        setControlsVisible(false);
        SessionManager.subscribeActivity(this);
        checkVouchers();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribes with the view, so events arriving after this point do not touch the
        // released views.
        SessionManager.unsubscribeActivity(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof SoftKeyboardAware) {
            ((SoftKeyboardAware) getActivity()).removeSoftKeyboardListener(this);
        }
    }

    @Subscribe
    public void onMyDiscountsUpdated(MyVouchersResp event) {
        Logger.log("onMyDiscountsUpdated: " + event);

        // Every voucher event replaces the whole list, whatever its tag.
        discounts = filterOutSelected(collectVouchers(event.getDiscounts(), event.getLoyaltyStatus()));

        if (event.isFor(TAG_REQUEST_GET_VOUCHERS)) {
            DialogUtil.dismissDialogFragment(this, TAG_DIALOG_PROGRESS_VOUCHERS);
        } else if (event.isFor(TAG_REQUEST_ADD_VOUCHER)) {
            if (inputEditText != null)
                inputEditText.setText(null);

            // The server's target voucher is marked checked in the live adapter, or stored in
            // checkedStates for when display creates the adapter.
            if (event.getTargetVoucher() != null) {
                if (adapter != null)
                    adapter.setChecked(event.getTargetVoucher().getDiscountCode(), true);
                else checkedStates.put(event.getTargetVoucher().getDiscountCode(), true);
            }

            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_ADD_VOUCHER);
            // The add path returns early and does not call setControlsVisible, since the controls
            // were already shown when the input was used.
            playAddAnimation();
            return;
        }

        // Reached for the initial load and for events with tags other than the add request; only
        // the load's progress dialog is dismissed above.
        setControlsVisible(true);
        display();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_discounts_scan) {
            startScanCode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onRequestFailed(ErrorResponse event) {
        // A failed initial load still shows the controls and displays whatever list exists;
        // display substitutes an empty list if none was loaded.
        if (event.isFor(TAG_REQUEST_GET_VOUCHERS)) {
            DialogUtil.dismissDialogFragment(this, TAG_DIALOG_PROGRESS_VOUCHERS);
            DialogUtil.showDialogFragment(this,
                    MessageDialogFragment.newInstance(
                            getString(R.string.title_failed_to_load_data),
                            getModelProvider().formatError(getActivity(), getString(R.string.err_request_to_check_for_vouchers_failed), event),
                            getString(R.string.btn_ok)),
                    TAG_DIALOG_GET_VOUCHERS_FAILED);

            setControlsVisible(true);
            display();
        } else if (event.isFor(TAG_REQUEST_ADD_VOUCHER)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_ADD_VOUCHER);

            // An error code equal to "700" gets a fixed message; any other failure goes through
            // the model provider's error formatting.
            final String error = (event.getMagentoError() != null && TextUtils.equals(event.getMagentoError().getCode(), "700")) ?
                    getString(R.string.err_voucher_is_not_found_or_is_no_longer_valid) : getModelProvider().formatError(getActivity(), getString(R.string.err_add_voucher_to_account_failed_1), event);

            DialogUtil.showDialogFragment(this,
                    MessageDialogFragment.newInstance(
                            getString(R.string.title_failed_to_add),
                            error, getString(R.string.btn_ok)),
                    TAG_DIALOG_ADD_VOUCHER_FAILED);
        }
    }

    @Override
    public void onSaveInstanceState(@android.support.annotation.NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Takes the adapter's map only when it has items; otherwise the existing map is saved,
        // which keeps any pending checks.
        if (adapter != null && adapter.getItemCount() > 0) {
            checkedStates = adapter.getCheckedStates();
        }

        outState.putSerializable(STATE_LAST_CHECKED_STATE, checkedStates);
        outState.putSerializable(STATE_IMAGE_FILE, imageFile);
    }

    @Override
    public void onSoftKeyboardClosed() {
        // Both keyboard callbacks can fire without a view, so they return early when the views are
        // not bound.
        if (applyContainer == null) return;

        applyContainer.setVisibility(View.VISIBLE);
        // Recomputes the empty message from the adapter's count, or 0 without an adapter, because
        // opening the keyboard hid the empty view.
        updateEmptyMessage(adapter != null ? adapter.getItemCount() : 0);
    }

    @Override
    public void onSoftKeyboardOpened() {
        if (applyContainer == null) return;
        // Hides the apply area and empty view while the keyboard is open, leaving the input and
        // list visible.
        applyContainer.setVisibility(View.GONE);
        setNoItemsVisible(false);
    }
}
