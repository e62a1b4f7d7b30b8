/*
 * Lets the user enter a payment card's holder name, number and CVC, and pick its expiry month and
 * year from spinners, then returns the card to the calling activity. The fragment works on a
 * single Card: onCreate restores it from saved state or creates an empty one, onCreateView fills
 * the spinners and then prefills the widgets, and onSaveInstanceState writes it back. Pressing
 * save runs collectInputs, then validateAll, and finally finishWithCard. finishWithCard gives the
 * card to the SessionManager and closes the activity with RESULT_OK. A text watcher on the number
 * field keeps the card-brand icon in step with what is typed.
 */
package ee.syrenor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.everypay.sdk.model.Card;
import com.everypay.sdk.model.CardError;
import com.everypay.sdk.model.CardType;

import ee.syrenor.R;
import ee.syrenor.adapter.NamedSpinnerAdapter;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.dto.KeySValueS;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.ui.ObservableSpinner;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.DateFormatCache;
import ee.syrenor.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class CardEntryFragment extends EmptyStateFragment {

	private static final String ARG_CARD = "ee.syrenor.ARG_CARD";
	private static final String STATE_PARTIAL_CARD = "ee.syrenor.STATE_PARTIAL_CARD";

	/**
	 * Each row pairs two string resources. The first is the message text that card validation
	 * reports. The second is the app's own text, which is shown instead. translateError compares
	 * against the first element and returns the first row that matches.
	 */
	private static final int[][] ERROR_MESSAGES = new int[][] {
			{R.string.ep_cc_error_name_missing, R.string.err_ep_cc_error_name_missing},
			{R.string.ep_cc_error_number_missing, R.string.err_ep_cc_error_number_missing},
			{R.string.ep_cc_error_number_invalid, R.string.err_ep_cc_error_number_invalid},
			{R.string.ep_cc_error_number_short, R.string.err_ep_cc_error_number_short},
			{R.string.ep_cc_error_number_long, R.string.err_ep_cc_error_number_long},
			{R.string.ep_cc_error_month_missing, R.string.err_ep_cc_error_month_missing},
			{R.string.ep_cc_error_month_invalid, R.string.err_ep_cc_error_month_invalid},
			{R.string.ep_cc_error_year_missing, R.string.err_ep_cc_error_year_missing},
			{R.string.ep_cc_error_year_invalid, R.string.err_ep_cc_error_year_invalid},
			{R.string.ep_cc_error_year_short, R.string.err_ep_cc_error_year_short},
			{R.string.ep_cc_error_expired, R.string.err_ep_cc_error_expired},
			{R.string.ep_cc_error_cvc_missing, R.string.err_ep_cc_error_cvc_missing},
			{R.string.ep_cc_error_cvc_invalid, R.string.err_ep_cc_error_cvc_invalid},
			{R.string.ep_cc_error_cvc_invalid_american_express, R.string.err_ep_cc_error_cvc_invalid_american_express}
	};

	/**
	 * Takes focus after the enter key on the CVC field, so that no text input holds focus while
	 * the month spinner opens.
	 */
	private View dummyFocusView;
	/**
	 * The one Card that collectInputs writes into, validateAll checks and finishWithCard returns.
	 */
	private Card card;
	private EditText numberInput;
	private EditText cvcInput;
	private ObservableSpinner monthSpinner;
	private ObservableSpinner yearSpinner;
	private EditText nameInput;
	private TextInputLayout nameLayout;
	private TextInputLayout numberLayout;
	private TextInputLayout cvcLayout;

	/**
	 * Wraps a Card check that throws CardError, so validateField can run it and report the outcome
	 * on a layout.
	 */
	private interface FieldValidation {
		void run() throws CardError;
	}

	/**
	 * Returns the id of the selected item, for example "3" when March is picked in the month
	 * spinner. Returns null when the spinner is null or its adapter is not a NamedSpinnerAdapter.
	 */
	private String getSelectedValue(final ObservableSpinner spinner) {
		if (spinner != null && spinner.getAdapter() instanceof NamedSpinnerAdapter) {
			final NamedSpinnerAdapter adapter = (NamedSpinnerAdapter) spinner.getAdapter();
			return adapter.getItem(spinner.getSelectedItemPosition()).getId();
		}
		return null;
	}

	/**
	 * Only non-empty card values overwrite widgets, so an empty name or number leaves that field
	 * as it is. A null card changes nothing.
	 */
	private void fillFields(final Card card, final boolean focusOnFirstField) {
		if (card == null) {
			logger.warn("fillValues - card is null, aborting ..");
			return;
		}
		if (!TextUtils.isEmpty(card.getName())) {
			nameInput.setText(card.getName());
			if (focusOnFirstField) {
				// Puts the cursor after the last character of the prefilled name.
				nameInput.setSelection(nameInput.getText().length());
			}
		}
		if (!TextUtils.isEmpty(card.getNumber())) {
			numberInput.setText(card.getNumber());
		}
		if (!TextUtils.isEmpty(card.getCVC())) {
			cvcInput.setText(card.getCVC());
		}
		if (!TextUtils.isEmpty(card.getExpMonth())) {
			// This only works once setSpinnerItems has run: without a NamedSpinnerAdapter,
			// selectValue does nothing.
			selectValue(monthSpinner, card.getExpMonth());
		}
		if (!TextUtils.isEmpty(card.getExpYear())) {
			selectValue(yearSpinner, card.getExpYear());
		}
	}

	/**
	 * An id the adapter does not hold (indexOfId gives -1) leaves the current selection, for
	 * example a year outside the listed range.
	 */
	private void selectValue(final ObservableSpinner spinner, final String id) {
		if (spinner != null && spinner.getAdapter() instanceof NamedSpinnerAdapter) {
			final NamedSpinnerAdapter adapter = (NamedSpinnerAdapter) spinner.getAdapter();
			final int index = adapter.indexOfId(id);
			if (index != -1) {
				spinner.setSelection(index);
			}
		}
	}

	private void setSpinnerItems(final ObservableSpinner spinner, ArrayList<KeySValueS> items) {
		final NamedSpinnerAdapter adapter = new NamedSpinnerAdapter(getActivity(), items);
		spinner.setAdapter(adapter);
	}

	/**
	 * On success, clears any earlier error on the layout and returns true. On CardError, shows the
	 * translated message under the field and returns false. A null layout or validation counts as
	 * passed and runs no check.
	 */
	private boolean validateField(final TextInputLayout layout, final FieldValidation validation) {
		if (layout != null && validation != null) {
			try {
				validation.run();
				layout.setError(null);
				return true;
			}
			catch (CardError e) {
				layout.setError(translateError(e.getMessage()));
			}
			return false;
		}
		return true;
	}

	/**
	 * The card stored here is read back by getCardArgument to prefill the form on first creation.
	 */
	public static CardEntryFragment newInstance(final Card data) {
		CardEntryFragment fragment = new CardEntryFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_CARD, data);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Must run before any validation, because the Card checks read these values. The expiry values
	 * are spinner ids and are null when a spinner has no NamedSpinnerAdapter.
	 */
	private void collectInputs() {
		card.setName(nameInput.getText().toString());
		card.setNumber(numberInput.getText().toString());
		card.setCVC(cvcInput.getText().toString());
		card.setExpMonth(getSelectedValue(monthSpinner));
		card.setExpYear(getSelectedValue(yearSpinner));
	}

	private ArrayList<KeySValueS> buildMonthItems() {
		ArrayList<KeySValueS> items = new ArrayList<>();
		DateFormatCache.FormatSpec spec = DateUtils.getMonthFormat(getActivity());

		Calendar calendar = DateUtils.getNoonCalendar();
		// Day 1 is set before the loop. Otherwise a lenient Calendar on, say, day 31 would roll
		// "February 31" over into March, and that label would show the wrong month name.
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		// Produces ids "1" to "12". Each label joins the month number and the localized month name
		// through text_separator_5.
		for (int i = 0; i < 12; i++) {
			calendar.set(Calendar.MONTH, i);
			items.add(new KeySValueS(String.valueOf(i + 1),
					getString(R.string.text_separator_5, String.valueOf(i + 1),
							DateUtils.formatCalendar(calendar, spec))));
		}
		return items;
	}

	/**
	 * If the current year is Y, items run from Y to Y+15, 16 entries in all. Each uses the year
	 * string as both id and label.
	 */
	private ArrayList<KeySValueS> buildYearItems() {
		final int currentYear = DateUtils.getNoonCalendar()
				.get(Calendar.YEAR);
		ArrayList<KeySValueS> items = new ArrayList<>();
		for (int i = 0; i < 16; i++) {
			final String year = String.valueOf(currentYear + i);
			items.add(new KeySValueS(year, year));
		}
		return items;
	}

	private void finishWithCard() {
		// Does nothing once the fragment is detached, because there is no activity to receive the
		// result.
		if (getActivity() == null) {
			return;
		}
		logger.debug("finish");
		final Intent resultIntent = new Intent();
		resultIntent.putExtra("com.everypay.sdk.EXTRA_CARD", card);
		// The card goes out twice: in the result intent and as the session's pending card.
		SessionManager.getInstanceFromActivity(this).setPendingCard(card);
		// finish
		getActivity().setResult(Activity.RESULT_OK, resultIntent);
		getActivity().finish();
	}

	/**
	 * Expects the arguments bundle that newInstance sets.
	 */
	private Card getCardArgument() {
		return getArguments().getParcelable(ARG_CARD);
	}

	private boolean validateAll() {
		collectInputs();
		// every field is validated so that all field errors are shown at once
		boolean cardOK = validateField(nameLayout, () -> card.validateName(getActivity()));
		// validateField sits to the left of && so it always runs and sets its own error, even
		// after an earlier field has failed.
		cardOK = validateField(numberLayout, () -> card.validateNumber(getActivity())) && cardOK;
		cardOK = validateField(cvcLayout, () -> card.validateCVC(getActivity())) && cardOK;
		// The whole-card check runs only when all three field checks pass. Its error appears in a
		// dialog rather than under a field.
		if (cardOK) {
			try {
				card.validateCard(getContext());
			}
			catch (CardError e) {
				DialogUtil.showDialogFragment(this,
						MessageDialogFragment.newInstance(getString(R.string.title_card_not_valid),
								translateError(e.getMessage()), getString(R.string.btn_ok)),
						"ee.syrenor.CardEntryFragment.TAG_CARD_NOT_VALID");
				return false;
			}
		}
		return cardOK;
	}

	private void onSaveClicked() {
		// ensure keyboard is closed
		AppUtil.closeKeyboard(getActivity(), nameInput);
		// On failure the screen stays open with the errors shown.
		if (validateAll()) {
			finishWithCard();
		}
	}

	/**
	 * A null or empty message is returned as is. A message matching no known validation text is
	 * returned unchanged.
	 */
	public String translateError(final String message) {
		if (TextUtils.isEmpty(message)) {
			return message;
		}
		for (int[] keyVal : ERROR_MESSAGES) {
			if (TextUtils.equals(message, getString(keyVal[0]))) {
				return getString(keyVal[1]);
			}
		}
		return message;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the restored bundle has no card, this leaves null. onCreateView replaces that null
		// with an empty Card.
		card = (savedInstanceState != null) ? (Card) savedInstanceState.getParcelable(
				STATE_PARTIAL_CARD) : new Card();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.card_entry_fragment_layout, container,
				false);
		dummyFocusView = layout.findViewById(R.id.view_dummy_focus);
		nameInput = (EditText) layout.findViewById(R.id.input_card_name);
		nameLayout = (TextInputLayout) layout.findViewById(R.id.layout_card_name);
		final ImageView cardIconView = (ImageView) layout.findViewById(R.id.image_card_icon);
		numberInput = (EditText) layout.findViewById(R.id.input_card_number);
		// Updates the brand icon on every edit. Empty text, or a type whose getIconId is -1,
		// clears the icon with resource 0.
		numberInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				final int iconResId;
				if (s == null || TextUtils.isEmpty(s.toString())) {
					iconResId = -1;
				}
				else {
					CardType cardType = CardType.byPrefixOf(s.toString());
					iconResId = cardType.getIconId();
				}
				if (iconResId == -1) {
					cardIconView.setImageResource(0);
				}
				else {
					cardIconView.setImageResource(iconResId);
				}
			}
		});
		numberLayout = (TextInputLayout) layout.findViewById(R.id.layout_card_number);
		cvcInput = (EditText) layout.findViewById(R.id.input_card_check);
		cvcLayout = (TextInputLayout) layout.findViewById(R.id.layout_card_check);
		monthSpinner = (ObservableSpinner) layout.findViewById(R.id.spinner_card_month);
		monthSpinner.setObservableSpinnerListener(new ObservableSpinner.ObservableSpinnerListener() {
			@Override
			public void onObservableSpinnerOpened(final ObservableSpinner spinner) {
				// do nothing
			}

			@Override
			public void onObservableSpinnerClosed(final ObservableSpinner spinner) {
				// Opens the year spinner as soon as the month spinner closes, so expiry is picked
				// in one flow.
				yearSpinner.performClick();
			}
		});
		yearSpinner = (ObservableSpinner) layout.findViewById(R.id.spinner_card_year);
		AppUtil.setOnEnterKeyClickListener(cvcInput, view -> {
			AppUtil.closeKeyboard(getActivity(), cvcInput);
			dummyFocusView.requestFocus();
			// The click is posted so that it runs after the current key event, once the keyboard
			// has closed and focus has moved.
			monthSpinner.post(() -> monthSpinner.performClick());
		});
		((Button) layout.findViewById(R.id.button_card_save)).setOnClickListener(
				view -> onSaveClicked());
		// init card
		if (card == null) {
			card = new Card();
		}
		setSpinnerItems(monthSpinner, buildMonthItems());
		setSpinnerItems(yearSpinner, buildYearItems());
		// After recreation the form is prefilled from the restored card, and on first creation
		// from the argument. Only the first creation moves the cursor into the name field.
		fillFields((savedInstanceState != null) ? card : getCardArgument(),
				(savedInstanceState == null));
		// subscribe events
		SessionManager.subscribeActivity(this);
		return layout;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the subscription made at the end of onCreateView.
		SessionManager.unsubscribeActivity(this);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		// save card state
		outState.putParcelable(STATE_PARTIAL_CARD, card);
		super.onSaveInstanceState(outState);
	}
}
