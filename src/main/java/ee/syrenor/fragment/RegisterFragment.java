/*
 * Drives a customer registration form: it loads a country list, collects name, personal code or
 * birthday, email and passwords, checks them locally, and sends a create-customer request through
 * SessionManager. Results come back as event-bus messages to the @Subscribe methods, which run
 * only between the subscribe call in onCreateView and the unsubscribe in onDestroyView. Country
 * results fill the spinner through populateCountries, and the spinner choice decides whether the
 * personal code or the birthday field is shown and required. Server validation results are mapped
 * to field views by property name through fieldViews. Field errors, birthday and pending focus
 * survive recreation via the saved-instance bundle.
 */
package ee.syrenor.fragment;

import app.logging.Logger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import ee.syrenor.R;
import ee.syrenor.activity.LoginActivity;
import ee.syrenor.adapter.NamedSpinnerAdapter;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.MagentoError;
import ee.syrenor.checkout.dialog.DatePickerFragment;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.AddressCountry;
import ee.syrenor.network.api.magento.dto.AddressDataResp;
import ee.syrenor.network.api.magento.dto.CreationData;
import ee.syrenor.network.api.magento.dto.CustomerCreateInput;
import ee.syrenor.network.api.magento.dto.CustomerCreateResp;
import ee.syrenor.network.api.magento.dto.ModelValidationResult;
import ee.syrenor.ui.NoUnderlineClickableSpan;
import ee.syrenor.ui.ObservableSpinner;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.DateUtils;
import ee.syrenor.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Dialogs are tracked by tag strings, so the tag a dialog is shown with decides which branch of
 * onDialogEvent handles its buttons or cancellation.
 */
public class RegisterFragment extends EmptyStateFragment {
    private static final String ARG_EXIT_MODE = "ee.syrenor.ARG_EXIT_MODE";
    private static final String TAG_REQUEST_REGISTER_PROFILE = "ee.syrenor.RegisterFragment.TAG_REQUEST_REGISTER_PROFILE";
    private static final String TAG_REGISTER_FAILED = "ee.syrenor.RegisterFragment.TAG_REGISTER_FAILED";
    private static final String TAG_REGISTER_FAILED_SERVERSIDE = "ee.syrenor.RegisterFragment.TAG_REGISTER_FAILED_SERVERSIDE";
    private static final String TAG_REGISTER_SUCCESS = "ee.syrenor.RegisterFragment.TAG_REGISTER_SUCCESS";
    private static final String TAG_REGISTER_PROGRESS = "ee.syrenor.RegisterFragment.TAG_REGISTER_PROGRESS";
    private static final String TAG_GET_COUNTRIES_PROGRESS = "ee.syrenor.RegisterFragment.TAG_GET_COUNTRIES_PROGRESS";
    private static final String TAG_GET_COUNTRIES_FAILED = "ee.syrenor.RegisterFragment.TAG_GET_COUNTRIES_FAILED";
    private static final String TAG_DIALOG_DATE_PICKER = "ee.syrenor.RegisterFragment.TAG_DIALOG_DATE_PICKER";
    private static final String STATE_CAL_BIRTHDAY = "ee.syrenor.STATE_CAL_BIRTHDAY";
    private static final String STATE_SERVER_VALIDATION_ERRORS = "ee.syrenor.STATE_SERVER_VALIDATION_ERRORS";
    private static final String STATE_FORM_VIEW_ERRORS = "ee.syrenor.STATE_FORM_VIEW_ERRORS";
    private static final String STATE_TO_SELECT_INPUT_KEY = "ee.syrenor.STATE_TO_SELECT_INPUT_KEY";
    /**
     * Spinner that also reports opening and closing, used to move focus and the keyboard away from
     * and back to the text fields.
     */
    private ObservableSpinner countrySpinner;
    /**
     * Background view that takes focus while the spinner is open, so no text field keeps focus and
     * the keyboard can be closed.
     */
    private View spinnerFocusView;
    private ArrayList<AddressCountry> countries;
    private NamedSpinnerAdapter countryAdapter;
    private TextInputLayout firstNameLayout;
    private EditText firstNameInput;
    private TextInputLayout lastNameLayout;
    private EditText lastNameInput;
    private TextInputLayout idNumberLayout;
    private EditText idNumberInput;
    private TextInputLayout birthdayLayout;
    private EditText birthdayInput;
    private TextInputLayout emailLayout;
    private EditText emailInput;
    private TextInputLayout password1Layout;
    private EditText password1Input;
    private TextInputLayout password2Layout;
    private EditText password2Input;
    private ScrollView scrollView;
    /**
     * Chosen birthday; null until picked or restored, and validateForm treats null as missing when
     * the birthday field is required.
     */
    private Calendar birthday;
    /**
     * True only when the view was created without saved state, so the default country and
     * first-field focus are applied on a fresh form and not over a restored one.
     */
    private boolean autoFocusFirstField;
    /**
     * Maps server property names to the view that shows their error; several names can point at
     * one view, and it is cleared when the view is destroyed.
     */
    private HashMap<String, View> fieldViews = new HashMap<>();
    /**
     * Snapshot of each field view's error text, filled in onSaveInstanceState and reapplied in
     * onCreateView after recreation.
     */
    private HashMap<String, CharSequence> fieldErrors = new HashMap<>();
    /**
     * Validation results from the last failed registration; reset to null when a new attempt
     * starts or one succeeds.
     */
    private ArrayList<ModelValidationResult> serverErrors;
    /**
     * Key into fieldViews of the field to focus after the date picker returns; set when Enter on
     * the last name opens the picker.
     */
    private String pendingFocusKey;

    /**
     * Null views are ignored. EditText is tested before TextView because it is a subclass, so the
     * order of the checks does not change the outcome for either.
     */
    private void setFieldError(View view, CharSequence error) {
        if (view == null) return;
        if (view instanceof EditText) {
            ((EditText)view).setError(error);
        } else if (view instanceof TextView) {
            ((TextView)view).setError(error);
        } else if (view instanceof TextInputLayout) {
            ((TextInputLayout)view).setError(error);
        } else {
            Logger.warn("setError - unknown view, unable to comply, aborting!");
        }
    }

    /**
     * The personal code field is shown only for country id "EE" and the birthday field for any
     * other id; INVISIBLE keeps the hidden field's space in the layout so the form does not shift.
     */
    private void onCountrySelected(AddressCountry country) {
        Logger.debug("onCountrySelected:"+country);
        idNumberLayout.setVisibility(
                TextUtils.equals(country.getCountryId(), "EE") ?
                        View.VISIBLE : View.INVISIBLE);
        birthdayLayout.setVisibility(
                TextUtils.equals(country.getCountryId(), "EE") ?
                        View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Every mapped field is cleared first, so errors from an earlier attempt do not linger when a
     * field is absent from the new results.
     */
    private void fillServerValidationResults(ArrayList<ModelValidationResult> serverResults) {
        if (getActivity() == null) return;
        // clear existing
        for (String key : fieldViews.keySet()) {
            setFieldError(fieldViews.get(key), null);
        }

        // Several property names share the email view. Once an "Email" or "EMail" result has been
        // seen, later "UserName" results are skipped; for example, results Email then UserName
        // leave the email message, while UserName then Email lets Email overwrite it.
        if (serverResults != null) {
            boolean emailOrUsernameDone = false;
            for (ModelValidationResult result : serverResults) {
                Logger.debug("fillInServerValidationResults: "+result);
                if (TextUtils.equals("Email", result.getPropertyName())
                        || TextUtils.equals("EMail", result.getPropertyName())) {
                    emailOrUsernameDone = true;
                } else {
                    // if have email, skip username
                    if (TextUtils.equals("UserName", result.getPropertyName())) {
                        if (emailOrUsernameDone) {
                            continue;
                        }
                    }
                }
                // A status of 1 clears the field's error and any other status shows the message;
                // names with no mapped view get null and are ignored by setFieldError.
                setFieldError(fieldViews.get(result.getPropertyName()),
                        (result.getValidationStatus() == 1) ? null : result.getMessage());
            }
        }
    }

    /**
     * Text of only spaces is non-empty but trims to empty, so "   " counts as not filled.
     */
    private boolean isFieldFilled(EditText editText) {
        if (editText == null) {
            return false;
        }
        return !TextUtils.isEmpty(editText.getText())
                && !TextUtils.isEmpty(editText.getText().toString().trim());
    }

    /**
     * Returns true when the error carried at least one validation result: fields are marked and a
     * dialog lists the messages. False tells the caller to show its own generic failure dialog.
     */
    private boolean handleServerErrors(MagentoError error) {
        // Asks CreationData.getModelErrors for results from the error, passing the Password, Email
        // and PersonalCode property names; the list is kept in serverErrors so
        // buildServerErrorMessage can read it.
        serverErrors = CreationData.getModelErrors("Password", "Email", "PersonalCode", error);

        if (serverErrors != null && serverErrors.size() >= 1) {
            fillServerValidationResults(serverErrors);
            String custom = buildServerErrorMessage();
            MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(
                    getString(R.string.title_registration_failed),
                    custom, getString(R.string.btn_ok));
            DialogUtil.showDialogFragment(this, dialogFragment, TAG_REGISTER_FAILED_SERVERSIDE);
            Logger.debug("handleFormValidationErrors: Displaying custom errors!");
            return true;
        } else {
            Logger.debug("handleFormValidationErrors: No custom errors found!");
            return false;
        }
    }

    /**
     * The exit mode is stored in the arguments so it survives recreation; getExitMode reads it
     * back and needs these arguments to exist.
     */
    public static RegisterFragment newInstance(int exitMode) {

        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_EXIT_MODE, exitMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mirror of setFieldError, used when saving state; unknown view types and null views give
     * null.
     */
    private CharSequence getFieldError(View view) {
        if (view == null) return null;
        if (view instanceof EditText) {
            return ((EditText)view).getError();
        } else if (view instanceof TextView) {
            return ((TextView)view).getError();
        } else if (view instanceof TextInputLayout) {
            return ((TextInputLayout)view).getError();
        } else {
            Logger.warn("getError - unknown view, unable to comply, aborting!");
        }
        return null;
    }

    /**
     * The entered email is passed on as the username extra. Exit mode 0 opens LoginActivity; any
     * other value returns RESULT_OK to the caller. The activity is finished in both cases.
     */
    private void returnResultAndFinish() {
        if (getActivity() == null) return;
        Bundle b = new Bundle();
        b.putString("ee.syrenor.EXTRA_USERNAME", emailInput.getText().toString());
        if (getExitMode() == 0) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtras(b);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtras(b);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().finish();
    }

    /**
     * Result is a header line, then a newline and each server message prefixed with the bullet
     * string, joined through AppUtil.appendWithSeparator with newline separators.
     */
    private String buildServerErrorMessage() {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.err_registration_server_validation_fail));
        if (serverErrors != null) {
            builder.append("\n");
            for (ModelValidationResult result : serverErrors) {
                AppUtil.appendWithSeparator(builder,
                        getString(R.string.text_bullet_1)+result.getMessage(), "\n");
            }
        }
        return builder.toString();
    }

    private int getExitMode() {
        return getArguments().getInt(ARG_EXIT_MODE);
    }

    /**
     * Returns false until the adapter exists, so before countries load the form behaves as for a
     * non-"EE" country and requires the birthday.
     */
    private boolean isEstonianSelected(){
        if (countrySpinner != null && countryAdapter != null) {
            AddressCountry country = (AddressCountry) countrySpinner.getSelectedItem();
            return country != null && TextUtils.equals(country.getCountryId(), "EE");
        }
        return false;
    }

    /**
     * Every field is checked instead of stopping at the first failure, so all errors are shown at
     * once and fields that are now valid have their old error cleared.
     */
    private boolean validateForm() {
        boolean valid = true;
        if (!isFieldFilled(firstNameInput)) {
            firstNameLayout.setError(getString(R.string.err_required_field));
            valid = false;
        } else {
            firstNameLayout.setError(null);
        }
        if (!isFieldFilled(lastNameInput)) {
            lastNameLayout.setError(getString(R.string.err_required_field));
            valid = false;
        } else {
            lastNameLayout.setError(null);
        }
        // Only one of personal code or birthday is required, matching the field that
        // onCountrySelected shows; the hidden one is not checked.
        if (isEstonianSelected()) {
            if (!isFieldFilled(idNumberInput)) {
                idNumberLayout.setError(getString(R.string.err_required_field));
                valid = false;
            } else {
                idNumberLayout.setError(null);
            }
        } else {
            // Both the stored Calendar and the displayed text must be present, since birthdayInput
            // has no key listener and is only set through the date picker.
            if (birthday == null || TextUtils.isEmpty(birthdayInput.getText())) {
                birthdayLayout.setError(getString(R.string.err_required_field));
                valid = false;
            } else {
                birthdayLayout.setError(null);
            }
        }

        if (!isFieldFilled(emailInput)) {
            emailLayout.setError(getString(R.string.err_required_field));
            valid = false;
        } else {
            emailLayout.setError(null);
        }
        if (!isFieldFilled(password1Input)) {
            password1Layout.setError(getString(R.string.err_required_field));
            valid = false;
        } else {
            password1Layout.setError(null);
        }
        if (!isFieldFilled(password2Input)) {
            password2Layout.setError(getString(R.string.err_required_field));
            valid = false;
        } else if (!TextUtils.equals(password1Input.getText(), password2Input.getText())) {
            password2Layout.setError(getString(R.string.err_value_doesnt_match_the_first_password));
            valid = false;
        } else {
            password2Layout.setError(null);
        }
        return valid;
    }

    private void showDatePicker() {
        Logger.debug("showDatePicker");
        DatePickerFragment fragment = DatePickerFragment.newInstance(birthday);
        DialogUtil.showDialogFragment(this, fragment, TAG_DIALOG_DATE_PICKER);
    }

    /**
     * Keyboard is closed and stale server errors dropped before validating, so a failed local
     * check leaves no old server errors to be saved.
     */
    private void startRegistration() {
        Logger.debug("startRegistration");
        AppUtil.closeKeyboard(getActivity(), firstNameInput);
        serverErrors = null;
        if (!validateForm()) return;

        CustomerCreateInput input = new CustomerCreateInput();
        // Website, store and group ids are fixed values sent with every registration.
        input.setWebsiteId(1L);
        input.setStoreId(1L);
        input.setGroupId(4L);
        input.setEmail(emailInput.getText().toString());
        input.setFirstName(firstNameInput.getText().toString());
        input.setLastName(lastNameInput.getText().toString());
        // The personal code or the birthday is sent, never both, following the same country check
        // as validateForm; the birthday uses the SHORT_YEAR_DATE format while the field shows
        // DATE_DOTS.
        if (isEstonianSelected()) {
            input.setClientCode(idNumberInput.getText().toString());
        } else {
            input.setDob(DateUtils.formatCalendar(birthday, DateUtils.SHORT_YEAR_DATE));
        }
        input.setPassword(password1Input.getText().toString());
        // Country id is left unset if nothing is selected.
        AddressCountry country = (AddressCountry)countrySpinner.getSelectedItem();
        if (country != null) {
            input.setCountryId(country.getCountryId());
        }
        Logger.debug("startRegistration - sending: "+input);
        // The progress dialog stays until onCustomerCreationResult or onRequestFailed dismisses it
        // by tag; cancelling it finishes the activity through onDialogEvent.
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REGISTER_PROGRESS);
        SessionManager.getInstance(getActivity()).registerCustomer(input, TAG_REQUEST_REGISTER_PROFILE);
    }

    /**
     * Called when the date picker's positive button fires. It stores the date, shows it with
     * DATE_DOTS and clears the field error.
     */
    public void onDatePicked(Calendar cal) {
        if (birthdayInput == null) return;
        String display = DateUtils.formatCalendar(cal, DateUtils.DATE_DOTS);
        Logger.debug("onDatePickerDialogFragmentDatePicked: "+display);
        birthday = cal;
        birthdayInput.setText(display);
        birthdayInput.setError(null);
        // When Enter on the last name opened the picker, focus moves to the field in
        // pendingFocusKey after the current layout pass, and the key is then cleared.
        if (pendingFocusKey != null && fieldViews.containsKey(pendingFocusKey)) {
            final View view = fieldViews.get(pendingFocusKey);
            view.post(() -> {
                if (view == null) {
                    return;
                }
                view.requestFocus();
                pendingFocusKey = null;
            });
        } else {
            // Otherwise the birthday field is made focusable for a moment so focus lands on it,
            // and the keyboard is closed afterwards since the field takes no typing.
            birthdayInput.setFocusableInTouchMode(true);
            birthdayInput.setFocusable(true);
            birthdayInput.requestFocus();
            birthdayInput.post(() ->
                    AppUtil.closeKeyboard(getActivity(), birthdayInput));
            // On losing focus the field goes back to non-focusable and the click listener that
            // opens the picker is set again, so a later tap opens the dialog rather than placing a
            // cursor.
            birthdayInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    birthdayInput.setFocusableInTouchMode(false);
                    birthdayInput.setFocusable(false);
                    birthdayInput.setOnFocusChangeListener(null);
                    birthdayInput.setOnClickListener(v1 -> showDatePicker());
                }
            });
        }
    }

    /**
     * Does nothing until both the activity and the country list exist. It may run more than once,
     * as each country response calls it; listeners are installed again each time.
     */
    public void populateCountries() {
        if (getActivity() == null) return;
        if (countries == null) return;
        // The first call creates the adapter; on a fresh form it also selects country id "EE", or
        // the first entry when indexOfCountry returns -1, and focuses the first name.
        if (countryAdapter == null) {
            countryAdapter = new NamedSpinnerAdapter(getActivity(), countries);
            countrySpinner.setAdapter(countryAdapter);
            if (autoFocusFirstField) {
                int id = AppUtil.indexOfCountry(countries, "EE");
                //if we were not able to pick the default country, pick first then.
                countrySpinner.setSelection(id == -1 ? 0 : id);
                firstNameInput.requestFocus();
            }
        } else {
            // Later calls only replace the adapter items, leaving the spinner's adapter and
            // current selection handling in place.
            countryAdapter.setItems(countries, true);
        }
        // While the spinner is open focus sits on spinnerFocusView with the keyboard closed; on
        // closing, focus and the keyboard return to the first name, posted so the keyboard opens
        // after focus has moved.
        countrySpinner.setObservableSpinnerListener(new ObservableSpinner.ObservableSpinnerListener() {
            @Override
            public void onObservableSpinnerOpened(ObservableSpinner spinner) {
                // move focus to a background view so the field views lose focus
                spinnerFocusView.requestFocus();
                AppUtil.closeKeyboard(getContext(), spinnerFocusView);
            }

            @Override
            public void onObservableSpinnerClosed(ObservableSpinner spinner) {
                firstNameInput.requestFocus();
                firstNameInput.post(() -> AppUtil.openKeyboard(getContext(), firstNameInput, false));
            }
        });

        countrySpinner.setOnItemSelectedListener((parent, itemView, position, id) -> {
            // The bounds check guards against a position outside the current countries list.
            if (position >= 0 && position < countries.size()) {
                onCountrySelected(countries.get(position));
            }
        });

        // Restores the birthday text after recreation, since the Calendar comes back from saved
        // state but the field text is set here.
        if (birthday != null) {
            String display = DateUtils.formatCalendar(birthday, DateUtils.DATE_DOTS);
            birthdayInput.setText(display);
        }
        birthdayInput.setOnClickListener(view -> showDatePicker());
        // The form was hidden on fresh creation in onCreateView and is shown only once countries
        // are in place.
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Any address data response rebuilds the country list; the progress dialog is dismissed only
     * when the response matches the tag checked here.
     */
    @Subscribe
    public void onAddressDataChanged(AddressDataResp response) {
        if (response.isFor("ee.apollocinema.TAG_REQUEST_GET_COUNTRIES")) {
            DialogUtil.dismissDialogFragment(getActivity(), TAG_GET_COUNTRIES_PROGRESS);
        }
        // A fresh list replaces any earlier one, so an empty or null country set yields an empty
        // spinner list rather than stale entries.
        countries = new ArrayList<>();
        if (response.getAddressData().getCountries() != null &&
                response.getAddressData().getCountries().size() > 0) {
            countries.addAll(response.getAddressData().getCountries());
            AppUtil.sortCountriesByName(countries);
        }
        populateCountries();
    }

    /**
     * Restores state saved by onSaveInstanceState; missing keys leave the field defaults, and
     * fieldErrors may become null if that key is absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            birthday = (Calendar)savedInstanceState.getSerializable(STATE_CAL_BIRTHDAY);
            serverErrors = (ArrayList<ModelValidationResult>)savedInstanceState.getSerializable(STATE_SERVER_VALIDATION_ERRORS);
            fieldErrors = (HashMap<String,CharSequence>)savedInstanceState.getSerializable(STATE_FORM_VIEW_ERRORS);
            pendingFocusKey = savedInstanceState.getString(STATE_TO_SELECT_INPUT_KEY);
        }
    }

    /**
     * Builds the form, registers each error-bearing view in fieldViews under the property names
     * the server uses, reapplies saved errors, starts the country request when needed and
     * subscribes to bus events.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_fragment_layout, container, false);
        countrySpinner = (ObservableSpinner)view.findViewById(R.id.spinner_registration_country);
        spinnerFocusView = view.findViewById(R.id.view_focus_for_spinner_registration_country);
        scrollView = (ScrollView)view.findViewById(R.id.scroll_register);
        // On fresh creation the form stays hidden until populateCountries shows it.
        scrollView.setVisibility(savedInstanceState == null ? View.INVISIBLE : View.VISIBLE);
        firstNameInput = (EditText)view.findViewById(R.id.input_registration_first_name);
        firstNameLayout = (TextInputLayout)view.findViewById(R.id.layout_registration_first_name);
        fieldViews.put("FirstName", firstNameLayout);
        lastNameInput = (EditText)view.findViewById(R.id.input_registration_last_name);
        lastNameLayout = (TextInputLayout)view.findViewById(R.id.layout_registration_last_name);
        // Enter released on the last name opens the date picker when a birthday is required, and
        // marks Email to be focused once a date is picked.
        lastNameInput.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP
                    && keyCode == KeyEvent.KEYCODE_ENTER) {
                if (!isEstonianSelected()) {
                    pendingFocusKey = "Email";
                    showDatePicker();
                    return true;
                }
            }
            return false;
        });
        fieldViews.put("LastName", lastNameLayout);
        idNumberInput = (EditText)view.findViewById(R.id.input_registration_id_number);
        idNumberLayout = (TextInputLayout)view.findViewById(R.id.layout_registration_id_number);
        fieldViews.put("PersonalCode", idNumberLayout);
        birthdayInput = (EditText)view.findViewById(R.id.text_registration_birthday);
        birthdayLayout = (TextInputLayout)view.findViewById(R.id.layout_registration_birthday);
        // With no key listener the birthday field cannot be typed into, so the date picker is its
        // only input.
        birthdayInput.setKeyListener(null);
        fieldViews.put("dtBirthday", birthdayLayout);
        // Starts hidden; onCountrySelected decides which of birthday or personal code is visible.
        birthdayLayout.setVisibility(View.INVISIBLE);
        emailInput = (EditText)view.findViewById(R.id.input_registration_email);
        emailLayout = (TextInputLayout)view.findViewById(R.id.layout_registration_email);
        // Three server property names map to the one email layout, which
        // fillServerValidationResults relies on when choosing between Email and UserName results.
        fieldViews.put("Email",emailLayout);
        fieldViews.put("EMail",emailLayout);
        fieldViews.put("UserName",emailLayout);
        password1Layout = (TextInputLayout)view.findViewById(R.id.layout_registration_password_1);
        password2Layout = (TextInputLayout)view.findViewById(R.id.layout_registration_password_2);
        password1Input = (EditText)view.findViewById(R.id.input_registration_password_1);
        // The email field's typeface, or Typeface.DEFAULT when it has none, is passed to
        // ViewUtils.applyTypeface for both password inputs and their layouts.
        Typeface tf = emailInput.getTypeface() != null ? emailInput.getTypeface() : Typeface.DEFAULT;
        ViewUtils.applyTypeface(tf, password1Input, password1Layout);
        fieldViews.put("Password", password1Layout);
        password2Input = (EditText)view.findViewById(R.id.input_registration_password_2);
        ViewUtils.applyTypeface(tf, password2Input, password2Layout);
        fieldViews.put("PasswordConfirm", password2Layout);
        // Enter on the confirmation field submits the form, the same as the register button.
        AppUtil.setOnEnterKeyClickListener(password2Input, v -> startRegistration());

        Button registerButton = (Button) view.findViewById(R.id.button_registration_register);
        registerButton.setOnClickListener(v -> startRegistration());

        TextView privacyTerms = (TextView) view.findViewById(R.id.text_register_privacy_terms);

        NoUnderlineClickableSpan span = new NoUnderlineClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (getActivity() != null) {
                    AppUtil.openPrivacyPolicy(getActivity());
                }
            }
        };
        ViewUtils.linkify(privacyTerms, new String[] {getString(R.string.text_privacy_terms)},
                new NoUnderlineClickableSpan[] {span});

        // Only keys present in fieldViews are restored, so saved entries without a matching view
        // are skipped.
        if (fieldErrors != null && fieldErrors.size() > 0) {
            for (String key : fieldErrors.keySet()) {
                if (!fieldViews.containsKey(key)) continue;
                setFieldError(fieldViews.get(key), fieldErrors.get(key));
            }
        }
        // Countries are requested on a fresh start, or after recreation when the session has no
        // address data; otherwise the existing data is expected to arrive as an event.
        if (savedInstanceState == null ||
                !SessionManager.getInstance(getActivity()).hasAddress()) {
            DialogUtil.showDialogFragment(
                    this, ProgressDialogFragment.newInstance(), TAG_GET_COUNTRIES_PROGRESS);

            SessionManager.getInstance(getActivity()).requestCountries(null);
        }

        // Set after the country request, but it only matters when populateCountries creates the
        // adapter.
        autoFocusFirstField = savedInstanceState == null;
        // Subscribing last means events are delivered only once all views and fieldViews are
        // ready.
        SessionManager.subscribeActivity(this);
        return view;
    }

    /**
     * Ignores responses for other requests. Success shows a dialog whose dismissal leads to
     * returnResultAndFinish; failure tries server validation results first and falls back to a
     * generic message.
     */
    @Subscribe
    public void onCustomerCreationResult(CustomerCreateResp resp) {
        if (!resp.isFor(TAG_REQUEST_REGISTER_PROFILE)) return;
        DialogUtil.dismissDialogFragment(getActivity(), TAG_REGISTER_PROGRESS);
        Logger.debug("onCustomerCreationResult: "+resp);
        if (resp.getInfo().isValid()) {
            serverErrors = null;
            MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(
                    getString(R.string.title_registration_successful),
                    getString(R.string.text_registration_successful),
                    getString(R.string.btn_ok));
            DialogUtil.showDialogFragment(this, dialogFragment, TAG_REGISTER_SUCCESS);
        } else {
            if (!handleServerErrors(resp.getInfo().getError())) {
                MessageDialogFragment failDialog = MessageDialogFragment.newInstance(
                        getString(R.string.title_registration_failed),
                        getString(R.string.err_registration_start_fail_1),
                        getString(R.string.btn_ok));
                DialogUtil.showDialogFragment(this, failDialog, TAG_REGISTER_FAILED);
            }
        }
    }

    /**
     * Unsubscribing here stops bus events from touching released views, and clearing fieldViews
     * drops references to them; onCreateView fills both again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SessionManager.unsubscribeActivity(this);
        fieldViews.clear();
    }

    /**
     * && binds tighter than ||, so the first branch finishes the activity on any country-failure
     * dialog event or on a cancelled country progress dialog, when an activity exists.
     */
    @Subscribe
    public void onDialogEvent(DialogEvent event) {
        if (event.isFor(TAG_GET_COUNTRIES_FAILED) && getActivity() != null
                || event.isFor(TAG_GET_COUNTRIES_PROGRESS, DialogEvent.DIALOG_CANCELLED)
                    && getActivity() != null) {
            getActivity().finish();
        } else if (event.isFor(TAG_REGISTER_SUCCESS)) {
            returnResultAndFinish();
        } else if (event.isFor(TAG_REGISTER_PROGRESS, DialogEvent.DIALOG_CANCELLED)
                && getActivity() != null) {
            getActivity().finish();
        } else if (event.isFor(TAG_DIALOG_DATE_PICKER, DialogEvent.BUTTON_POSITIVE)) {
            // The picked date arrives as the event's first serializable extra; anything that is
            // not a Calendar is ignored.
            if (event.getSerializable1Extra() instanceof Calendar) {
                onDatePicked((Calendar)event.getSerializable1Extra());
            }
        }
    }

    /**
     * Failures of other requests are ignored, leaving failDialog null and nothing shown.
     */
    @Subscribe
    public void onRequestFailed(ErrorResponse errorResponse) {
        MessageDialogFragment failDialog = null;
        String failTag = null;
        Logger.debug("onRequestFailed: "+errorResponse);
        if (errorResponse.isFor("ee.apollocinema.TAG_REQUEST_GET_COUNTRIES")) {
            DialogUtil.dismissDialogFragment(getActivity(), TAG_GET_COUNTRIES_PROGRESS);
            failDialog = MessageDialogFragment.newInstance(getString(R.string.title_registration_failed),
                    getModelProvider().getErrorMessage(getActivity(),
                            getString(R.string.err_registration_start_fail_1), errorResponse),
                    getString(R.string.btn_ok));
            failTag = TAG_GET_COUNTRIES_FAILED;
        } else if (errorResponse.isFor(TAG_REQUEST_REGISTER_PROFILE)) {
            DialogUtil.dismissDialogFragment(getActivity(), TAG_REGISTER_PROGRESS);
            // Server validation results, if present, replace the generic dialog with the detailed
            // one from handleServerErrors.
            if (handleServerErrors(errorResponse.getMagentoError())) {
                return;
            }
            failDialog = MessageDialogFragment.newInstance(
                    getString(R.string.title_registration_failed),
                    getModelProvider().getErrorMessage(getActivity(),
                            getString(R.string.err_registration_start_fail_1), errorResponse),
                    getString(R.string.btn_ok));
            failTag = TAG_REGISTER_FAILED;
        }
        if (failDialog != null) {
            DialogUtil.showDialogFragment(this, failDialog, failTag);
        }
    }

    /**
     * Birthday and server errors are saved only when set; pendingFocusKey is written even when
     * null.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (birthday != null) {
            outState.putSerializable(STATE_CAL_BIRTHDAY, birthday);
        }
        if (serverErrors != null) {
            outState.putSerializable(STATE_SERVER_VALIDATION_ERRORS, serverErrors);
        }
        // store form error states
        if (fieldViews != null) {
            // Errors are read from the live views at save time, so the snapshot reflects what the
            // user sees, including null for fields without an error and one entry for each of the
            // email layout's three keys.
            fieldErrors.clear();
            for (String key : fieldViews.keySet()) {
                fieldErrors.put(key, getFieldError(fieldViews.get(key)));
            }
        }
        outState.putSerializable(STATE_FORM_VIEW_ERRORS, fieldErrors);
        outState.putString(STATE_TO_SELECT_INPUT_KEY, pendingFocusKey);
    }
}
