/*
 * Shows and submits a form with name, email, phone and postal address. An int argument picks one
 * of three modes: a profile tab that saves to the logged-in customer, and add/edit forms that post
 * the address to the shopping cart and then open the next checkout screen. Data arrives
 * asynchronously: loadAddressData or loadCountryList asks SessionManager for it, and the
 * bus-subscribed handlers store countries, regions, customer and the saved address in fields
 * before calling displayData to fill adapters and inputs. Country choice drives the region UI
 * through hasRegions and updateRegionVisibility. Saving validates, builds DTOs from the inputs,
 * shows a progress dialog under a tag, and the success or failure handler dismisses that same tag.
 */
package ee.syrenor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import com.rey.material.widget.Spinner;

import ee.syrenor.R;
import ee.syrenor.activity.CheckoutShippingActivity;
import ee.syrenor.activity.ReviewCartActivity;
import ee.syrenor.adapter.FilterableAdapter;
import ee.syrenor.adapter.NamedSpinnerAdapter;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.dto.NamedFragment;
import ee.syrenor.dto.ProfilePreEditResp;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.AddCheckoutAddressResp;
import ee.syrenor.network.api.magento.dto.AddressCountry;
import ee.syrenor.network.api.magento.dto.AddressDataResp;
import ee.syrenor.network.api.magento.dto.AddressRegion;
import ee.syrenor.network.api.magento.dto.CustomerAddress;
import ee.syrenor.network.api.magento.dto.CustomerAddressBase;
import ee.syrenor.network.api.magento.dto.CustomerAddressCreate;
import ee.syrenor.network.api.magento.dto.CustomerAddressDto;
import ee.syrenor.network.api.magento.dto.CustomerAddressUpdate;
import ee.syrenor.network.api.magento.dto.CustomerMagento;
import ee.syrenor.network.api.magento.dto.CustomerMagentoBase;
import ee.syrenor.network.api.magento.dto.CustomerUpdate;
import ee.syrenor.network.api.magento.dto.SessionResp;
import ee.syrenor.network.api.magento.dto.ShoppingCartAddressInput;
import ee.syrenor.ui.ObservableSpinner;
import ee.syrenor.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Form for the customer's profile and address, or for entering a checkout
 * address
 */
public class AccountAddressFragment extends ScrollAwareFragment implements NamedFragment
{

	/**
	 * Holds one of the MODE_* values; newInstance writes it into the arguments and getMode reads
	 * it back, so the mode survives fragment recreation.
	 */
	private static final String ARG_MODE                        =
													"ee.syrenor.ARG_MODE";

	// values of ARG_MODE
	private static final int MODE_PROFILE                       = 0;
	/**
	 * Add and edit both count as the full form in isFullForm; edit mode also hides country, phone,
	 * street, city, zip and region controls, and buildAddressBase then sends only the names.
	 */
	private static final int MODE_ADD                           = 1;
	private static final int MODE_EDIT                          = 2;

	/**
	 * Keys for the state written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATE_SELECTED_COUNTRY          =
													"ee.syrenor.STATE_SELECTED_COUNTRY";
	private static final String STATE_FORM_VIEW_ERRORS          =
													"ee.syrenor.STATE_FORM_VIEW_ERRORS";
	private static final String STATE_ADDRESS_ID                =
													"ee.syrenor.STATE_ADDRESS_ID";

	/**
	 * Request tags are compared with isFor in the event handlers, so responses and errors carrying
	 * other tags are ignored by the matching branches.
	 */
	private static final String TAG_REQUEST_GET_COUNTRIES       =
													"ee.apollocinema.TAG_REQUEST_GET_COUNTRIES";
	private static final String TAG_REQUEST_GET_PRE_EDIT_DATA   =
													"ee.syrenor.AccountAddressFragment.TAG_REQUEST_GET_PRE_EDIT_DATA";
	private static final String TAG_REQUEST_GET_PRE_EDIT_DATA_FAILED   =
													"ee.syrenor.AccountAddressFragment.TAG_REQUEST_GET_PRE_EDIT_DATA_FAILED";
	private static final String TAG_REQUEST_POST_UPDATE         =
													"ee.syrenor.AccountAddressFragment.TAG_REQUEST_POST_UPDATE";
	/**
	 * Tag of the progress dialog shown during a profile save; it is dismissed when a
	 * ProfilePreEditResp or an ErrorResponse for TAG_REQUEST_POST_UPDATE arrives.
	 */
	private static final String TAG_POST_UPDATE_PROGRESS        =
													"ee.syrenor.AccountAddressFragment.TAG_POST_UPDATE_PROGRESS";
	private static final String TAG_POST_UPDATE_FAILED          =
													"ee.syrenor.AccountAddressFragment.TAG_POST_UPDATE_FAILED";
	/**
	 * Serves both as the request tag and as the tag of the progress dialog shown for that request,
	 * so onAddAddressToCheckoutDone and onRequestFailed dismiss the dialog with it.
	 */
	private static final String TAG_REQUEST_POST_CHECKOUT_ADDRESS = 
													"ee.syrenor.AccountAddressFragment.TAG_REQUEST_POST_CHECKOUT_ADDRESS";
	private static final String TAG_REQUEST_POST_CHECKOUT_ADDRESS_FAILED = 
													"ee.syrenor.AccountAddressFragment.TAG_REQUEST_POST_CHECKOUT_ADDRESS_FAILED";
	private static final String TAG_DIALOG_LOCAL_VALIDATION_FAIL = 
													"ee.syrenor.AccountAddressFragment.TAG_DIALOG_LOCAL_VALIDATION_FAIL";
	/**
	 * Request codes that startNextCheckoutPhase passes to the checkout activities;
	 * onActivityResult only logs their results unless ShoppingCartFragment handles them first.
	 */
	public static final int REQ_CHECKOUT_SHIPPING       =
												2001;
	public static final int REQ_CHECKOUT_PAYMENT       =
												2002;
	/**
	 * Tag for the card list request sent from onCreateView in add and edit mode.
	 */
	private static final String TAG_EVERYPAY_CARD_DATA_PRELOAD = 
													"ee.syrenor.AccountAddressFragment.TAG_EVERYPAY_CARD_DATA_PRELOAD";

	private NestedScrollView     scrollView;
	private LinearLayout         linesContainer;

	/**
	 * The country spinner drives region handling; the county spinner lists regions filtered to the
	 * chosen country.
	 */
	private ObservableSpinner    countrySpinner;
	private ObservableSpinner    addressCountySpinner;

	private EditText             firstNameInput;
	private EditText             lastNameInput;
	private EditText             emailInput;
	private TextInputLayout      emailLayout;
	private EditText             phoneInput;
	private EditText             streetInput;
	private EditText             cityInput;
	private EditText             zipInput;
	private EditText             regionInput;
	/**
	 * addressLine1Layout wraps streetInput and addressLine2Layout wraps cityInput; their error
	 * keys are AddressLine1 and AddressLine2.
	 */
	private TextInputLayout      addressLine1Layout;
	private TextInputLayout      addressLine2Layout;
	private TextInputLayout      zipLayout;
	private TextInputLayout      regionLayout;

	private SwipeRefreshLayout   refreshLayout;
	/**
	 * Focus sinks: taking focus on these views moves it off every text input so the keyboard can
	 * be closed.
	 */
	private View                 dummyFocusView;
	private View                 countyFocusView;

	private TextInputLayout      firstNameLayout;
	private TextInputLayout      lastNameLayout;
	private TextInputLayout      phoneLayout;

	private NamedSpinnerAdapter  countryAdapter;
	private FilterableAdapter    regionAdapter;

	/**
	 * Filled by the event handlers and null until the first data arrives; onSessionState sets them
	 * back to null when the session ends.
	 */
	private ArrayList<AddressCountry> countries;
	private ArrayList<AddressRegion> regions;
	private CustomerMagento         customer;
	private CustomerAddress      savedAddress;

	/**
	 * Maps field keys to views for saving, restoring and clearing errors; bindViews fills it and
	 * onDestroyView empties it, so it only holds views of the current layout.
	 */
	private HashMap<String, View> fieldViews                    = new HashMap<String, View>();
	/**
	 * Per country id, whether the regions list contains an entry for that country; hasRegions
	 * fills it lazily.
	 */
	private HashMap<String, Boolean> countryHasRegions          = new HashMap<String, Boolean>();
	/**
	 * Error text per field key, rebuilt in onSaveInstanceState and reapplied in onCreateView.
	 */
	private HashMap<String, CharSequence> formErrors             = new HashMap<String, CharSequence>();
	/**
	 * Country currently chosen in the form; a completed load of pre-edit data resets it to null so
	 * displayData derives it again from the saved address.
	 */
	private AddressCountry       selectedCountry;
	/**
	 * True after a fresh creation so the first load in onResume ignores cached model data; cleared
	 * when pre-edit data arrives.
	 */
	private boolean              forceReload;
	/**
	 * True on a fresh start or when no country was restored; it picks the branch in filterRegions
	 * and the load condition in onResume.
	 */
	private boolean              isFormInit;
	/**
	 * Guards against overlapping loads; set when a request starts and cleared by stopRefreshing
	 * when its response or error arrives.
	 */
	private boolean              isRefreshing;
	/**
	 * Id of the customer address shown in the form; kept across recreation and replaced by the
	 * primary address id when empty or no longer present.
	 */
	private String               addressId;

	/**
	 * @return true if this is 'add/edit address' Dialog, otherwise false
	 */
	private boolean isFullForm()
	{
		// Both add and edit dialogs count as the full form; only MODE_PROFILE does not.
		return getMode() == MODE_ADD || getMode() == MODE_EDIT;
	}

	/**
	 * Checks every field instead of stopping at the first failure, so all errors appear at once,
	 * and clears the error of each valid field so stale messages vanish. Names and email are
	 * checked in all modes, phone in profile and add mode, and zip, street, city and region only
	 * in add mode. Example: in MODE_EDIT with only the email empty, emailLayout gets the error and
	 * the method returns false.
	 */
	private boolean validateFields()
	{
		boolean isValid = true;
		if (!isFilled(firstNameInput))
		{
			firstNameLayout.setError(getString(R.string.err_required_field));
			isValid = false;
		}
		else
		{
			firstNameLayout.setError(null);
		}
		if (!isFilled(lastNameInput))
		{
			lastNameLayout.setError(getString(R.string.err_required_field));
			isValid = false;
		}
		else
		{
			lastNameLayout.setError(null);
		}
		if (!isFilled(emailInput))
		{
			emailLayout.setError(getString(R.string.err_required_field));
			isValid = false;
		}
		else
		{
			emailLayout.setError(null);
		}
		if (getMode() == MODE_PROFILE || getMode() == MODE_ADD)
		{
			if (!isFilled(phoneInput))
			{
				phoneLayout.setError(getString(R.string.err_required_field));
				isValid = false;
			}
			else
			{
				phoneLayout.setError(null);
			}
		}

		if (getMode() == MODE_ADD)
		{
			if (!isFilled(zipInput))
			{
				zipLayout.setError(getString(R.string.err_required_field));
				isValid = false;
			}
			else
			{
				zipLayout.setError(null);
			}
			if (!isFilled(streetInput))
			{
				addressLine1Layout.setError(getString(R.string.err_required_field));
				isValid = false;
			}
			else
			{
				addressLine1Layout.setError(null);
			}
			if (!isFilled(cityInput))
			{
				addressLine2Layout.setError(getString(R.string.err_required_field));
				isValid = false;
			}
			else
			{
				addressLine2Layout.setError(null);
			}

			// A typed region is required only when the chosen country has no regions, because
			// otherwise the county spinner supplies the region; with no selected country the check
			// is skipped and the error cleared.
			if (selectedCountry != null && !hasRegions(selectedCountry) && !isFilled(regionInput))
			{
				regionLayout.setError(getString(R.string.err_required_field));
				isValid = false;
			}
			else
			{
				regionLayout.setError(null);
			}
		}

		return isValid;
	}

	/**
	 * Filters the region adapter by country id. During form initialisation it uses the spinner's
	 * current country and, once filtering completes, selects the saved address's region or the
	 * first entry; afterwards it uses selectedCountry, falling back to the spinner, and ignores
	 * the completion callback.
	 */
	private void filterRegions()
	{
		if (isFormInit)
		{
			regionAdapter.getFilter().filter((CharSequence)((AddressCountry) countrySpinner.getSelectedItem()).getCountryId(),
					new Filter.FilterListener() {

						@Override
						public void onFilterComplete(int count)
						{
							if (savedAddress != null)
							{
								// findRegionId turns the saved region code into a region id, and
								// indexOfId gives its position in the filtered list, or -1 when it
								// is not there.
								long id = regionAdapter.indexOfId(findRegionId(regions, savedAddress.getRegionId()));
								if (id != -1)
									addressCountySpinner.setSelection((int) id);
								else
									addressCountySpinner.setSelection(0);
							}
						}
					});
		}
		else
		{
			AddressCountry country = selectedCountry;
			if (country == null)
				country = (AddressCountry) countrySpinner.getSelectedItem();

			regionAdapter.getFilter().filter(country.getCountryId(), new Filter.FilterListener() {

				@Override
				public void onFilterComplete(int count)
				{

				}
			});
		}
	}

	/**
	 * Opens the county spinner from code; the zip field's Enter key uses it to move straight to
	 * region selection.
	 */
	private void showRegionPicker()
	{
		if (addressCountySpinner == null)
			return;

		logger.debug("showRegionPicker");
		addressCountySpinner.performClick();
	}

	/**
	 * Update or add address and re-save customer
	 */
	private void saveAddressToProfile()
	{
		logger.debug("startAddAddressToProfile");
		// update address and customer
		CustomerAddressDto dto;
		// An existing saved address is updated under its own id; without one a new address is
		// created.
		if (savedAddress != null)
		{
			dto = new CustomerAddressUpdate(savedAddress.getCustomerAddressId());
		}
		else
		{
			dto = new CustomerAddressCreate();
		}
		dto.setCustomerAddress(buildAddressBase());
		CustomerUpdate customerUpdate = new CustomerUpdate(buildCustomerBase());
		// The progress dialog is shown before the request starts; onAddressDataUpdate or
		// onRequestFailed dismiss it by TAG_POST_UPDATE_PROGRESS.
		DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(),
				TAG_POST_UPDATE_PROGRESS);
		SessionManager.getInstance(getActivity()).updateCustomerProfile(customerUpdate, dto,
				TAG_REQUEST_POST_UPDATE);
	}

	/**
	 * Update shopping cart address
	 */
	private void addAddressToCart()
	{
		logger.debug("startAddAddressToShoppingCart");

		// The cart input carries the same address and customer bases that a profile save would
		// send.
		ShoppingCartAddressInput shoppingCartDto = new ShoppingCartAddressInput(buildAddressBase(), buildCustomerBase());

		// The dialog uses the request tag itself as its dialog tag, which is what the result and
		// failure handlers dismiss.
		DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(),
				TAG_REQUEST_POST_CHECKOUT_ADDRESS);
		SessionManager.getInstance(getActivity()).updateCartAddress(shoppingCartDto, TAG_REQUEST_POST_CHECKOUT_ADDRESS);
	}

	/**
	 * Initialize data change in Magento. Depending of mode, will either add
	 * address to shopping cart, or address to existing Magento customer.
	 */
	private void saveChanges()
	{
		logger.debug("startChangeInfo");
		AppUtil.closeKeyboard(getActivity(), firstNameInput);
		// Validation comes first; on failure a message dialog is shown and no request is sent.
		if (!validateFields())
		{
			DialogUtil.showDialogFragment(this,
					MessageDialogFragment.newInstance(getString(R.string.title_validation_failed),
							getString(R.string.err_validation_fail_please_check_entries),
							getString(R.string.btn_ok)), TAG_DIALOG_LOCAL_VALIDATION_FAIL);
			return;
		}

		// reset focus before updating the content
		dummyFocusView.post(new Runnable() {

			@Override
			public void run()
			{
				dummyFocusView.requestFocus();
			}
		});

		// Only a logged-in user in the profile tab saves to the customer profile; a guest in the
		// profile tab and every add or edit form post the address to the cart.
		if (getMode() == MODE_PROFILE && SessionManager.getInstanceFromActivity(this).isLoggedIn())
		{
			saveAddressToProfile();
		}
		else
		{
			addAddressToCart();
		}
	}

	/**
	 * The flag is cleared even when the layout is gone, so later loads are not blocked.
	 */
	private void stopRefreshing()
	{
		isRefreshing = false;
		if (refreshLayout != null)
		{
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Passes the customer's, then the saved address's, then the typed first name to
	 * AppUtil.firstNonEmpty, with "" as the first argument.
	 */
	private String composeFirstName(CustomerAddress address, CustomerMagento user)
	{
		return AppUtil.firstNonEmpty("", user != null ? user.getFirstname() : null,
				address != null ? address.getFirstname() : null, firstNameInput.getText().toString());
	}

	/**
	 * Searches the regions linearly for one whose region id equals the code and returns that
	 * region's id; a null list, an empty code or no match all give the fixed "340".
	 */
	private String findRegionId(ArrayList<AddressRegion> regions, String code)
	{
		if (regions != null && !TextUtils.isEmpty(code))
		{
			for (AddressRegion region : regions)
			{
				if (TextUtils.equals(region.getRegionId(), code))
					return region.getId();
			}
		}
		return "340";
	}

	/**
	 * EditText is tested before TextView because EditText extends TextView; spinners are skipped,
	 * a null view is ignored and any other type only logs a warning.
	 */
	private void setFieldError(View view, CharSequence message)
	{
		if (view == null)
			return;
		if (view instanceof EditText)
		{
			((EditText) view).setError(message);
		}
		else if (view instanceof TextView)
		{
			((TextView) view).setError(message);
		}
		else if (view instanceof TextInputLayout)
		{
			((TextInputLayout) view).setError(message);
		}
		else if (view instanceof Spinner)
		{
			// spinners show no error
		}
		else
		{
			logger.warn("setError - unknown view (" + view + "), unable to comply, aborting!");
		}
	}

	/**
	 * Acts only on errors from the pre-edit or country requests and only while no countries are
	 * loaded, so an existing form stays visible; otherwise it replaces the form with an error
	 * message that hints at pull-to-refresh.
	 */
	private void showNonBlockingError(@NonNull ErrorResponse error)
	{
		if (!(error.isFor(TAG_REQUEST_GET_PRE_EDIT_DATA) || error.isFor(TAG_REQUEST_GET_COUNTRIES))
				|| countries != null)
			return;

		logger.debug("showErrorIfNeeded - a non-blocking error");
		showEmptyMessage(getModelProvider().formatError(getContext(),
				getString(R.string.err_update_profile_fail_1) + " " + getString(R.string.text_pull_down_to_refresh),
				error));
		linesContainer.setVisibility(View.GONE);
	}

	/**
	 * A null input and whitespace-only text both count as empty; for example "  " gives false and
	 * " a " gives true.
	 */
	private boolean isFilled(EditText input)
	{
		if (input == null)
			return false;
		if (TextUtils.isEmpty(input.getText()))
			return false;
		else
			return !TextUtils.isEmpty(input.getText().toString().trim());
	}

	/**
	 * Caches per country id whether any region matches. While regions is null it returns false
	 * without caching, so a later call after data arrives still computes the real answer. Example:
	 * one region with countryId "EE" makes hasRegions true for that country and stores true. The
	 * country must not be null, since its id is read first.
	 */
	private boolean hasRegions(AddressCountry country)
	{
		if (!countryHasRegions.containsKey(country.getCountryId()))
		{
			if (regions == null)
				return false;

			countryHasRegions.put(country.getCountryId(), false);
			for (AddressRegion region : regions)
			{
				if (TextUtils.equals(region.getCountryId(), country.getCountryId()))
				{
					countryHasRegions.put(country.getCountryId(), true);
					break;
				}
			}
		}
		// The map always holds an entry for this id at this point, so unboxing the Boolean is
		// defined.
		return countryHasRegions.get(country.getCountryId());
	}

	private String composeLastName(CustomerAddress address, CustomerMagento user)
	{
		return AppUtil.firstNonEmpty("", user != null ? user.getLastname() : null,
				address != null ? address.getLastname() : null, lastNameInput.getText().toString());
	}

	/**
	 * Called from the country spinner's listener; storing the country first lets validation and
	 * the zip key handler see the new choice.
	 */
	private void onCountrySelected(AddressCountry country)
	{
		logger.debug("onCountrySelected:" + country);
		selectedCountry = country;
		updateRegionVisibility(country);
	}

	/**
	 * Outside edit mode exactly one of the region text field and the county spinner is visible:
	 * the spinner when the country has regions, the text field otherwise. Edit mode hides both,
	 * but the adapter is still filtered when regions exist.
	 */
	private void updateRegionVisibility(AddressCountry country)
	{
		boolean hasRegions = hasRegions(country);
		logger.debug("updateRegionControlVisibility:" + country.getCountryName() + ", hasRegions: " + hasRegions);
		if (getMode() == MODE_EDIT)
		{
			regionLayout.setVisibility(View.GONE);
			addressCountySpinner.setVisibility(View.GONE);
		}
		else
		{
			regionLayout.setVisibility(hasRegions ? View.GONE : View.VISIBLE);
			addressCountySpinner.setVisibility(hasRegions ? View.VISIBLE : View.GONE);
		}
		if (hasRegions)
			filterRegions();
	}

	/**
	 * Clears the error before the text. A TextInputLayout is cleared through its EditText by
	 * recursion and skipped when it has no children; spinners keep their selection.
	 */
	private void clearValue(View view)
	{
		if (view == null)
			return;
		setFieldError(view, null);
		if (view instanceof EditText)
		{
			((EditText) view).setText("");
		}
		else if (view instanceof TextView)
		{
			((TextView) view).setText("");
		}
		else if (view instanceof TextInputLayout)
		{
			if (((TextInputLayout) view).getChildCount() == 0)
			{
				return;
			}
			clearValue(((TextInputLayout) view).getEditText());
		}
		else if (view instanceof Spinner)
		{
			// spinners keep their selection
		}
		else
		{
			logger.warn("clearValue - unknown view (" + view + "), unable to comply, aborting!");
		}
	}

	/**
	 * Mirrors setFieldError: returns the shown error for text views and layouts, and null for
	 * spinners, unknown types or a null view.
	 */
	private CharSequence getFieldError(View view)
	{
		if (view == null)
			return null;
		if (view instanceof EditText)
		{
			return ((EditText) view).getError();
		}
		else if (view instanceof TextView)
		{
			return ((TextView) view).getError();
		}
		else if (view instanceof TextInputLayout)
		{
			return ((TextInputLayout) view).getError();
		}
		else if (view instanceof Spinner)
		{
			// spinners carry no error
		}
		else
		{
			logger.warn("getError - unknown view (" + view + "), unable to comply, aborting!");
		}
		return null;
	}

	/**
	 * Looks up every input, registers it under its error keys, hides the address controls in edit
	 * mode and wires focus and keyboard flow. It must run before displayData or any validation
	 * reads these fields.
	 */
	private void bindViews(View root)
	{

		// country spinner
		countrySpinner = (ObservableSpinner) root.findViewById(R.id.spinner_account_info_country);
		countrySpinner.setVisibility(getMode() == MODE_EDIT ? View.GONE : View.VISIBLE);
		// Opening the country list moves focus to a sink and closes the keyboard; closing it
		// focuses the first name, and the keyboard opening is posted so it runs after that focus
		// request.
		countrySpinner.setObservableSpinnerListener(new ObservableSpinner.ObservableSpinnerListener() {

			@Override
			public void onObservableSpinnerOpened(ObservableSpinner spinner)
			{
				dummyFocusView.requestFocus();
				AppUtil.closeKeyboard(getContext(), dummyFocusView);
			}

			@Override
			public void onObservableSpinnerClosed(ObservableSpinner spinner)
			{
				firstNameInput.requestFocus();
				firstNameInput.post(new Runnable() {

					@Override
					public void run()
					{
						AppUtil.openKeyboard(getActivity(), firstNameInput, false);
					}
				});
			}
		});

		firstNameInput = (EditText) root.findViewById(R.id.input_account_info_first_name);
		firstNameLayout = (TextInputLayout) root.findViewById(R.id.layout_first_name);
		fieldViews.put("FirstName", firstNameLayout);

		lastNameInput = (EditText) root.findViewById(R.id.input_account_info_last_name);
		lastNameLayout = (TextInputLayout) root.findViewById(R.id.layout_last_name);
		fieldViews.put("LastName", lastNameLayout);

		emailInput = (EditText) root.findViewById(R.id.input_account_info_email);
		emailLayout = (TextInputLayout) root.findViewById(R.id.layout_email);
		// Three keys point to the email layout, so an error under any of them lands on the same
		// field.
		fieldViews.put("Email", emailLayout);
		fieldViews.put("EMail", emailLayout);
		fieldViews.put("UserName", emailLayout);

		phoneInput = (EditText) root.findViewById(R.id.input_account_info_phone);
		phoneLayout = (TextInputLayout) root.findViewById(R.id.layout_phone_number);
		phoneLayout.setVisibility(getMode() == MODE_EDIT ? View.GONE : View.VISIBLE);
		fieldViews.put("Mobile", phoneLayout);

		streetInput = (EditText) root.findViewById(R.id.input_account_info_address_line_1);
		addressLine1Layout = (TextInputLayout) root.findViewById(R.id.layout_address_line_1);
		addressLine1Layout.setVisibility(getMode() == MODE_EDIT ? View.GONE : View.VISIBLE);
		fieldViews.put("AddressLine1", addressLine1Layout);

		cityInput = (EditText) root.findViewById(R.id.input_account_info_address_line_2);
		addressLine2Layout = (TextInputLayout) root.findViewById(R.id.layout_address_line_2);
		addressLine2Layout.setVisibility(getMode() == MODE_EDIT ? View.GONE : View.VISIBLE);
		fieldViews.put("AddressLine2", addressLine2Layout);

		addressCountySpinner = (ObservableSpinner) root.findViewById(R.id.spinner_account_info_address_county);
		fieldViews.put("AddressCounty", addressCountySpinner);
		addressCountySpinner.setVisibility(getMode() == MODE_EDIT ? View.GONE : View.VISIBLE);
		// Same focus handling as the country spinner, but closing the county list moves on to the
		// phone field.
		addressCountySpinner.setObservableSpinnerListener(new ObservableSpinner.ObservableSpinnerListener() {

			@Override
			public void onObservableSpinnerOpened(ObservableSpinner spinner)
			{
				logger.debug("onObservableSpinnerOpened");
				countyFocusView.requestFocus();
				AppUtil.closeKeyboard(getContext(), countyFocusView);
			}

			@Override
			public void onObservableSpinnerClosed(ObservableSpinner spinner)
			{
				logger.debug("onObservableSpinnerClosed");
				phoneInput.requestFocus();
				phoneInput.post(new Runnable() {

					@Override
					public void run()
					{
						AppUtil.openKeyboard(getActivity(), phoneInput, false);
					}
				});
			}
		});

		regionInput = (EditText) root.findViewById(R.id.input_account_info_address_region);
		regionLayout = (TextInputLayout) root.findViewById(R.id.layout_region);
		fieldViews.put("AddressRegion", regionLayout);
		// Starts INVISIBLE outside edit mode; updateRegionVisibility later makes it VISIBLE or
		// GONE once the country is known.
		regionLayout.setVisibility(getMode() == MODE_EDIT ? View.GONE : View.INVISIBLE);

		zipInput = (EditText) root.findViewById(R.id.input_account_info_address_zip);
		zipLayout = (TextInputLayout) root.findViewById(R.id.layout_address_zip);
		zipLayout.setVisibility(getMode() == MODE_EDIT ? View.GONE : View.VISIBLE);
		fieldViews.put("AddressLineZip", zipLayout);
		// Only the Enter key-up is consumed: it opens the region picker when the country has
		// regions and otherwise focuses the region text. Enter key-down and all other keys return
		// false and pass through.
		zipInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_UP)
				{
					if (keyCode == KeyEvent.KEYCODE_ENTER)
					{
						if (hasRegions(selectedCountry))
							showRegionPicker();
						else
							regionInput.requestFocus();

						return true;
					}
					else
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
		});

		// The field where Enter submits the form: email in edit mode, because phone is hidden
		// there, otherwise phone.
		EditText lastInput = getMode() == MODE_EDIT ? emailInput
				: phoneInput;

		AppUtil.setOnEnterKeyClickListener(lastInput, new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				saveChanges();
			}
		});
	}


	/**
	 * The mode is stored in the arguments rather than a field, so it is still there after the
	 * system recreates the fragment.
	 */
	public static AccountAddressFragment newInstance(int mode)
	{
		AccountAddressFragment fragment = new AccountAddressFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_MODE, mode);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The email layout is registered under three keys, so it is cleared three times, which gives
	 * the same result as clearing it once.
	 */
	private void clearAllFields()
	{
		if (fieldViews != null)
		{
			for (String fieldTag : fieldViews.keySet())
			{
				clearValue(fieldViews.get(fieldTag));
			}
		}
	}

	// ============================================================================================
	// building DTO
	// ============================================================================================

	private CustomerAddressBase buildAddressBase()
	{
		// The names are always set; every other field is set only outside edit mode. The region
		// comes from the county spinner when the country has regions; otherwise it comes from the
		// typed text, with the region id set to null. The address is always marked as default
		// billing and shipping.
		CustomerAddressBase addressBase = new CustomerAddressBase();
		addressBase.setFirstname(firstNameInput.getText().toString());
		addressBase.setLastname(lastNameInput.getText().toString());

		if (getMode() != MODE_EDIT)
		{
			// Reads the spinner's current item rather than selectedCountry, so the posted address
			// follows what the spinner shows.
			AddressCountry country = (AddressCountry)countrySpinner.getSelectedItem();
			addressBase.setCountryId(country.getCountryId());
			
			if (hasRegions(country))
			{
				addressBase.setRegion((AddressRegion) addressCountySpinner.getSelectedItem());
			}
			else
			{
				addressBase.setRegionId(null);
				addressBase.setRegion(regionInput.getText().toString());
			}
			addressBase.setPostcode(zipInput.getText().toString());
			addressBase.setTelephone(phoneInput.getText().toString());
			addressBase.setStreet(streetInput.getText().toString());
			addressBase.setCity(cityInput.getText().toString());
			addressBase.setIsDefaultBilling(true);
			addressBase.setIsDefaultShipping(true);
		}

		return addressBase;
	}

	private CustomerMagentoBase buildCustomerBase()
	{
		// Starts from the loaded customer, which is null before data arrives or when logged out,
		// and overrides the names and email with the typed values.
		CustomerMagentoBase customerMagentoBase = new CustomerMagentoBase(customer);
		customerMagentoBase.setFirstname(firstNameInput.getText().toString());
		customerMagentoBase.setLastname(lastNameInput.getText().toString());
		customerMagentoBase.setEmail(emailInput.getText().toString());

		return customerMagentoBase;
	}


	/**
	 * @see #ARG_MODE
	 */
	private int getMode()
	{
		// Relies on arguments set by newInstance; Fragment.getArguments returns null without them,
		// and this line would then throw.
		return getArguments().getInt(ARG_MODE);
	}


	// ============================================================================================
	// Fragment lifecycle
	// ============================================================================================

	@Override
	protected void registerScrollListener(NestedScrollView.OnScrollChangeListener onScrollChangeListener)
	{
		// Only the profile tab links its scrolling to the host's header behaviour; the full-form
		// modes leave the scroll view alone.
		if (getMode() == MODE_PROFILE)
		{
			if (scrollView != null)
			{
				scrollView.setOnScrollChangeListener(onScrollChangeListener);
			}
		}
	}

	/**
	 * Loads data when this fragment becomes selected, unless a refresh is
	 * already running
	 */
	@Override
	protected void onSelectedFragmentChanged(boolean selected)
	{
		super.onSelectedFragmentChanged(selected);
		if (selected && !isRefreshing)
		{
			// Not forced, so data already valid in the model stops the request.
			loadAddressData(false);
		}
	}

	/**
	 * Starts loading data, if needed.
	 * 
	 * @param force - force reload from network, ignoring Model data
	 */
	protected void loadAddressData(boolean force)
	{
		logger.debug("startLoadAddressDataIfNeeded");
		// In the profile tab a load starts only while the tab is selected; add and edit forms
		// always continue to the next checks.
		if (getMode() == MODE_PROFILE && !isSelected())
		{
			logger.debug("startLoadAddressDataIfNeeded - no need, not a selected fragment!");
			return;
		}
		if (isRefreshing)
		{
			logger.debug("startLoadAddressDataIfNeeded - no need, already refreshing ..");
			return;
		}
		// Skips the request when the session's customer data is valid and countries, regions and
		// customer are all loaded, unless the load is forced.
		if (SessionManager.getInstance(getActivity()).hasValidCustomerData(true) && !force && countries != null && regions != null && customer != null)
		{
			logger.debug("startLoadAddressDataIfNeeded - no need, we have up to date in Model ..");
			return;
		}

		logger.debug("startLoadAddressDataIfNeeded - loading data, forceUpdate: " + force);
		// The refresh spinner shows only for the full form or the selected tab, but the flag below
		// is set either way.
		if (refreshLayout != null && (isFullForm() || isSelected()))
		{
			refreshLayout.setRefreshing(true);
		}
		// The flag is set before the request, so repeated calls return early until stopRefreshing
		// runs on the response or error for TAG_REQUEST_GET_PRE_EDIT_DATA.
		isRefreshing = true;
		SessionManager.getInstance(getActivity()).requestAddressList(TAG_REQUEST_GET_PRE_EDIT_DATA);
	}

	@Override
	public void onTabSelected(int position)
	{
		// The position given by the host is applied directly as the vertical scroll offset, and
		// only in the profile tab.
		if (getMode() == MODE_PROFILE)
		{
			if (scrollView != null)
			{
				scrollView.setScrollY(position);
			}
		}
	}

	@Override
	public String getName(Context ctx)
	{
		return ctx.getString(R.string.text_profile_general);
	}

	/**
	 * @return the maximum scroll offset for the scrolled content
	 */
	@Override
	public int getMaxScrollOffset()
	{
		if (getMode() == MODE_PROFILE)
		{
			if (scrollView != null && scrollView.getChildCount() > 0)
			{
				// Content height minus getScrollOffset, floored at zero; for example a 2000 px
				// child with an offset of 300 gives 1700, and an offset above 2000 gives 0.
				return Math.max(scrollView.getChildAt(0).getMeasuredHeight() - getScrollOffset(), 0);
			}
			else
			{
				return 0;
			}
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * @return the current scroll position of the content, or 0 outside the
	 *         profile mode
	 */
	@Override
	public int getHeaderHeight()
	{
		if (getMode() == MODE_PROFILE)
		{
			if (scrollView != null)
			{
				// Reports the scroll view's current vertical scroll position as the header height.
				return scrollView.getScrollY();
			}
			else
			{
				return 0;
			}
		}
		else
		{
			return 0;
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		// ShoppingCartFragment gets the result first; when it reports true and an activity is
		// attached, the host activity finishes. The superclass receives every result in all cases.
		if (ShoppingCartFragment.handleActivityResult(this, requestCode, resultCode, data)
				&& getActivity() != null)
		{
			getActivity().finish();
		}
		else if (requestCode == REQ_CHECKOUT_SHIPPING)
		{
			logger.debug("Checkout flow returned, result: " + (resultCode == Activity.RESULT_OK ? "OK" : "Cancel"));
		}
		else if (requestCode == REQ_CHECKOUT_PAYMENT)
		{
			logger.debug("Checkout flow returned, result: " + (resultCode == Activity.RESULT_OK ? "OK" : "Cancel"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ============================================================================================
	// Event subscription blocks
	// ============================================================================================

	/** Handles result from adding the address to the checkout */
	@Subscribe
	public void onAddAddressToCheckoutDone(AddCheckoutAddressResp event)
	{
		// Profile-mode instances ignore this event.
		if (getMode() == MODE_PROFILE)
		{
			return;
		}
		logger.debug("onAddAddressToCheckoutDone");
		if (event.isFor(TAG_REQUEST_POST_CHECKOUT_ADDRESS))
		{
			DialogUtil.dismissDialogFragment(this, TAG_REQUEST_POST_CHECKOUT_ADDRESS);
			startNextCheckoutPhase();
		}
	}

	/** Handles loaded or updated customer address data */
	@Subscribe
	public void onAddressDataUpdate(ProfilePreEditResp event)
	{
		logger.debug("onAddressDataUpdate");
		// The save's progress dialog is dismissed only for the update tag, but the lists, customer
		// and address below are applied for every ProfilePreEditResp, whatever its tag.
		if (event.isFor(TAG_REQUEST_POST_UPDATE))
		{
			DialogUtil.dismissDialogFragment(getActivity(), TAG_POST_UPDATE_PROGRESS);
		}
		if (event.isFor(TAG_REQUEST_GET_PRE_EDIT_DATA))
		{
			// A completed load clears the forced-reload flag and the chosen country, so
			// displayData picks the country from the saved address again.
			forceReload = false;
			selectedCountry = null;
			stopRefreshing();
		}

		countries = event.getCountries();
		regions = event.getRegions();
		customer = event.getCustomerInfo();
		// The current addressId is kept when it still exists in the event; otherwise the primary
		// address is used. Example: addressId "12" missing from the event falls back to the
		// primary id and its address.
		if (TextUtils.isEmpty(addressId))
			addressId = event.getPrimaryAddressId();
		savedAddress = event.getAddressById(addressId);
		if (savedAddress == null)
		{
			addressId = event.getPrimaryAddressId();
			savedAddress = event.getAddressById(addressId);
		}

		displayData();
	}

	/** Restore saved state from Bundle (if any) */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Restores the address id, the chosen country and the error map; the error map may be
			// null when the bundle lacks it, which onCreateView checks.
			addressId = savedInstanceState.getString(STATE_ADDRESS_ID);
			selectedCountry = (AddressCountry) savedInstanceState.getSerializable(STATE_SELECTED_COUNTRY);
			formErrors = (HashMap<String, CharSequence>) savedInstanceState.getSerializable(STATE_FORM_VIEW_ERRORS);
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.account_address_fragment_layout, container, false);
		logger.debug(String.format(Locale.ENGLISH, "onCreateView - mode: %d", getMode()));

		// The padding view is shown only in the profile tab.
		root.findViewById(R.id.view_account_info_padding).setVisibility(getMode() == MODE_PROFILE ? View.VISIBLE : View.GONE);
		refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_account_info);
		refreshLayout.setColorSchemeResources(R.color.colorAccent);
		dummyFocusView = root.findViewById(R.id.view_dummy_focus);
		countyFocusView = root.findViewById(R.id.view_focus_spinner_account_info_address_county);
		scrollView = (NestedScrollView) root.findViewById(R.id.scroll_account_info);
		linesContainer = (LinearLayout) root.findViewById(R.id.container_account_info_lines);
		// The form lines stay invisible until displayData runs, except after recreation with a
		// restored country, when the restored views already hold values.
		linesContainer.setVisibility(savedInstanceState != null && selectedCountry != null ? View.VISIBLE
				: View.INVISIBLE);
		bindEmptyView(root);
		bindViews(root);

		Button btnSave = (Button) root.findViewById(R.id.button_account_info_save);
		btnSave.setText(getMode() == MODE_PROFILE ? R.string.btn_save
				: R.string.btn_confirm_address);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				saveChanges();

			}
		});
		// A fresh creation forces the first load to bypass cached data and starts form
		// initialisation; a recreated view with a restored country skips initialisation.
		forceReload = savedInstanceState == null;
		isFormInit = savedInstanceState == null || selectedCountry == null;

		// recover form fields errors
		if (formErrors != null && formErrors.size() > 0)
		{
			// Reapplies the restored errors through the freshly bound views; keys without a view
			// are skipped, and null values clear the error.
			for (String key : formErrors.keySet())
			{
				if (!fieldViews.containsKey(key))
					continue;
				setFieldError(fieldViews.get(key), formErrors.get(key));
			}
		}
		// Subscribes to the event bus after every view is bound, since the handlers touch them;
		// onDestroyView unsubscribes.
		SessionManager.subscribeActivity(this);
		// The refresh indicator is offset by one action bar height for the full form and by three
		// in the profile tab.
		refreshLayout.setProgressViewOffset(false, 0,
				AppUtil.getActionBarHeight(getActivity()) * (isFullForm() ? 1 : 3));
		// Pull-to-refresh forces a full reload when logged in; a guest reloads the country list,
		// which still returns early while model data is valid.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh()
			{
				logger.debug("Refreshing");
				if (getModelProvider().isLoggedIn())
				{
					loadAddressData(true);
				}
				else
				{
					loadCountryList();
				}
			}
		});
		// Restores the indicator if a load was already running when the view was recreated.
		refreshLayout.setRefreshing(isRefreshing);

		// In add and edit mode a logged-in user with no valid cached cards gets the card list
		// requested in advance.
		if (
			(getMode() == MODE_EDIT || getMode() == MODE_ADD) && 
			SessionManager.getInstanceFromActivity(this).isLoggedIn() 
			&& !SessionManager.getInstanceFromActivity(this).hasValidCards(true))
		{
			SessionManager.getInstanceFromActivity(this).requestEveryPayCards(TAG_EVERYPAY_CARD_DATA_PRELOAD);
		}
		
		return root;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Unsubscribes before the field map is cleared; the map is refilled by bindViews when the
		// view is created again.
		SessionManager.unsubscribeActivity(this);

		fieldViews.clear();
	}

	/**
	 * Finishes the activity on events from the failed data loading and update
	 * dialogs.
	 * 
	 * @param event holds information about the dialog which triggered the event
	 */
	@Subscribe
	public void onDialogEvent(DialogEvent event)
	{
		// Finishes the host activity for the load-failure dialog, and for a cancelled dialog with
		// the pre-edit or profile-update tag.
		if (event.isFor(TAG_REQUEST_GET_PRE_EDIT_DATA_FAILED) && getActivity() != null)
		{
			getActivity().finish();
		}
		else if (event.isFor(TAG_REQUEST_GET_PRE_EDIT_DATA, DialogEvent.DIALOG_CANCELLED)
				&& getActivity() != null)
		{
			getActivity().finish();
		}
		else if (event.isFor(TAG_REQUEST_POST_UPDATE, DialogEvent.DIALOG_CANCELLED)
				&& getActivity() != null)
		{
			getActivity().finish();
		}
	}

	@Subscribe
	public void onLocationDataUpdate(AddressDataResp event)
	{
		// Address data is only applied while logged out; logged in, the same lists arrive with
		// ProfilePreEditResp.
		if (getModelProvider().isLoggedIn())
			return;
		logger.debug("onLocationDataUpdate");
		// Only a response with the country tag stops the refresh indicator, but the lists are
		// replaced and shown for every AddressDataResp.
		if (event.isFor(TAG_REQUEST_GET_COUNTRIES))
		{
			stopRefreshing();
		}
		countries = event.getAddressData().getCountries();
		regions = event.getAddressData().getRegions();
		displayData();
	}


	/**
	 * Event callback, triggered when profile request fails
	 * 
	 * @param event holds information about the error
	 */
	@Subscribe
	public void onRequestFailed(ErrorResponse event)
	{
		// Load failures stop the refresh indicator and may replace the form with an error message;
		// save failures dismiss their progress dialog and show a message dialog with the formatted
		// error.
		if (event.isFor(TAG_REQUEST_GET_PRE_EDIT_DATA))
		{
			logger.debug("onRequestFailed: " + event);
			stopRefreshing();
			showNonBlockingError(event);
		}
		else if (event.isFor(TAG_REQUEST_GET_COUNTRIES))
		{
			logger.debug("onRequestFailed: " + event);
			stopRefreshing();
			showNonBlockingError(event);
		}
		else if (event.isFor(TAG_REQUEST_POST_UPDATE))
		{
			DialogUtil.dismissDialogFragment(getActivity(), TAG_POST_UPDATE_PROGRESS);
			logger.debug("onRequestFailed: " + event);
			String message = getModelProvider().formatError(getActivity(),
					getString(R.string.err_update_profile_fail_1), event);
			DialogUtil.showDialogFragment(this,
					MessageDialogFragment.newInstance(getString(R.string.title_request_failed),
							message, getString(R.string.btn_ok)), TAG_POST_UPDATE_FAILED);
		}
		else if(event.isFor(TAG_REQUEST_POST_CHECKOUT_ADDRESS))
		{
			DialogUtil.dismissDialogFragment(getActivity(), TAG_REQUEST_POST_CHECKOUT_ADDRESS);
			logger.debug("onRequestFailed: " + event);
			String message = getModelProvider().formatError(getActivity(),
					getString(R.string.err_failed_to_add_address_to_shopping_cart_2), event);
			DialogUtil.showDialogFragment(this,
					MessageDialogFragment.newInstance(getString(R.string.title_request_failed),
							message, getString(R.string.btn_ok)), TAG_REQUEST_POST_CHECKOUT_ADDRESS_FAILED);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		boolean isLoggedIn = SessionManager.getInstance(getActivity()).isLoggedIn();
		// When logged in, the full form loads while still initialising and the profile tab loads
		// after a restore; a freshly created profile tab waits for onSelectedFragmentChanged. A
		// guest always requests the country list.
		if (isLoggedIn && ((isFormInit && isFullForm()) || (!isFormInit && !isFullForm())))
		{
			loadAddressData(forceReload);
		}
		else if (!isLoggedIn)
		{
			loadCountryList();
		}
	}


	/** Save form state in the saved instance state bundle */
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		// Reads the current error of every registered view, so fields without an error are stored
		// with null, which clears them on restore.
		super.onSaveInstanceState(outState);

		if (fieldViews != null)
		{
			formErrors.clear();
			for (String key : fieldViews.keySet())
			{
				formErrors.put(key, getFieldError(fieldViews.get(key)));
			}
		}
		// The address id and chosen country are saved with the errors so onCreate can restore the
		// same address and country.
		outState.putSerializable(STATE_FORM_VIEW_ERRORS, formErrors);
		outState.putString(STATE_ADDRESS_ID, addressId);
		outState.putSerializable(STATE_SELECTED_COUNTRY, selectedCountry);
	}

	@Subscribe
	public void onSessionState(SessionResp resp)
	{
		logger.debug("onSessionState: " + resp);
		// Without a session the loaded data is dropped and every field is cleared; with one, a
		// selected tab reloads, which returns early while model data is valid.
		if (!resp.hasSession())
		{
			countries = null;
			regions = null;
			customer = null;
			clearAllFields();
		}
		else
		{
			if (isSelected())
				loadAddressData(false);
		}
	}

	/**
	 * Needs the views bound by bindViews and the countries and regions already set. Adapters are
	 * created once and later have their items replaced.
	 */
	public void displayData()
	{
		if (getActivity() == null)
			return;

		logger.debug("display: isFormInit: " + isFormInit);

		// === Init adapters ===

		// country adapter
		if (countryAdapter == null)
		{
			countryAdapter = new NamedSpinnerAdapter(getActivity(), countries);
			countrySpinner.setAdapter(countryAdapter);
		}
		else
		{
			countryAdapter.setItems(countries, true);
		}

		// find country position
		int indexOfCountry = selectedCountry != null ? AppUtil.indexOfCountry(countries, selectedCountry.getCountryId()) : -1;
		// The country position comes from selectedCountry, else from the saved address's country,
		// else from the country with id "EE", and finally falls back to position 0.
		if (indexOfCountry == -1)
		{
			indexOfCountry = savedAddress != null ? AppUtil.indexOfCountry(countries, savedAddress.getCountryId())
				: AppUtil.indexOfCountry(countries, "EE");
		}

		// set position
		countrySpinner.setSelection(indexOfCountry != -1 ? indexOfCountry : 0);

		// When no country was chosen yet, the spinner's selection after setSelection becomes the
		// chosen one.
		if (selectedCountry == null)
		{
			selectedCountry = (AddressCountry) countrySpinner.getSelectedItem();
		}

		// The listener is attached in a posted runnable, after the programmatic selection above
		// has run; from then on every selection change calls onCountrySelected.
		countrySpinner.post(new Runnable() {
			@Override
			public void run()
			{
				countrySpinner
						.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(Spinner parent, View view,
						int position, long id)
					{
						logger.debug("displayTabs: spinnerCountry: position " + position);
						onCountrySelected((AddressCountry) countryAdapter.getItem(position));
					}
				});
			}
		});

		// region adapter
		if (regionAdapter == null)
		{
			regionAdapter = new FilterableAdapter(getActivity(), regions);
			addressCountySpinner.setAdapter(regionAdapter);
		}
		else
		{
			regionAdapter.setItems(regions, true);
		}

		// === Display field values ===

		firstNameInput.setText(composeFirstName(savedAddress, customer));
		// Moves the cursor to the end of the filled first name.
		firstNameInput.setSelection(firstNameInput.getText().length());
		lastNameInput.setText(composeLastName(savedAddress, customer));
		// Address fields are overwritten only when a saved address exists; without one the typed
		// values stay.
		if (savedAddress != null)
		{
			streetInput.setText(savedAddress.getStreet());
			cityInput.setText(savedAddress.getCity());
			zipInput.setText(savedAddress.getPostcode());
			regionInput.setText(savedAddress.getRegion());
			phoneInput.setText(savedAddress.getTelephone());
		}

		if (customer != null)
			emailInput.setText(customer.getEmail());

		// Updates region controls for the chosen country; a country id not found in the list
		// leaves them unchanged.
		int countryPosition = AppUtil.indexOfCountry(countries, selectedCountry != null ? selectedCountry.getCountryId() : savedAddress.getCountryId());
		if (countryPosition != -1)
			updateRegionVisibility(countries.get(countryPosition));

		// === Hide/show views ===

		linesContainer.setVisibility(View.VISIBLE);

		// === Final act ===

		setNoItemsVisible(false);
		// Focus goes to the sink so no input keeps focus once the form is filled.
		dummyFocusView.requestFocus();
	}

	protected void loadCountryList()
	{
		if (isRefreshing)
		{
			logger.debug("startLoadCountryListIfNeeded - no need, already refreshing ..");
			return;
		}
		// Skips the request while the session's address data is valid and both lists are already
		// loaded.
		if (SessionManager.getInstance(getActivity()).hasValidAddressData() && countries != null
				&& regions != null)
		{
			logger.debug("startLoadCountryListIfNeeded - no need, we have up to date in Model ..");
			return;
		}

		logger.debug("startLoadCountryListIfNeeded - loading data");
		// Unlike loadAddressData, the indicator appears only when this tab is selected.
		if (refreshLayout != null && isSelected())
		{
			refreshLayout.setRefreshing(true);
		}
		isRefreshing = true;
		// Passes no callback; this fragment applies country lists from the AddressDataResp events
		// handled in onLocationDataUpdate.
		SessionManager.getInstance(getActivity()).requestCountries((SessionManager.CountryCallback) null);
	}


	public void startNextCheckoutPhase()
	{
		logger.debug("startNextCheckoutPhase");
		// Edit mode goes straight to cart review under REQ_CHECKOUT_PAYMENT; any other mode goes
		// to shipping method selection under REQ_CHECKOUT_SHIPPING.
		if(getMode() == MODE_EDIT)
		{
			// review the cart
			ReviewCartActivity.start(this, REQ_CHECKOUT_PAYMENT);
		}
		else
		{
			// go to shipping method selection
			CheckoutShippingActivity.start(this, REQ_CHECKOUT_SHIPPING);
		}
	}
}
