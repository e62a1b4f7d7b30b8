/*
 * Registers a customer from the login page's new-account button. The form waits for the server's
 * countries and starts with Estonia, which asks for a personal code; a known e-mail brings a
 * server error marked on the e-mail field. Latvia swaps in a birthday field filled from a date
 * picker, and a fresh e-mail succeeds. The register activity's result goes back to the main
 * activity, whose login field receives the new e-mail, so the main activity and its login view
 * must outlive the register screen.
 */
package ee.syrenor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.activity.RegisterActivity;
import ee.syrenor.network.api.magento.dto.AddressCountry;
import ee.syrenor.ui.ObservableSpinner;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    @Test
    public void registersANewCustomer() {
        MainActivity main = AccountScreens.startMain();
        AccountScreens.openDrawerItem(main, R.id.layout_my_profile);
        View login = main.getSupportFragmentManager().findFragmentByTag("ee.syrenor.TAG_FRAGMENT_LOGIN").getView();
        login.findViewById(R.id.button_login_new_account).performClick();
        Intent registerIntent = shadowOf(main).getNextStartedActivity();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
        View form = activity.findViewById(R.id.scroll_register);
        // The form is only made visible once the country list has arrived.
        ShopTestSupport.waitUntil("the countries", () -> form.getVisibility() == View.VISIBLE);

        // Estonia comes preselected and asks for the personal code.
        ObservableSpinner country = activity.findViewById(R.id.spinner_registration_country);
        assertEquals("EE", ((AddressCountry) country.getSelectedItem()).getCountryId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_registration_id_number).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_registration_birthday).getVisibility());

        ((EditText) activity.findViewById(R.id.input_registration_first_name)).setText("Kati");
        ((EditText) activity.findViewById(R.id.input_registration_last_name)).setText("Karu");
        ((EditText) activity.findViewById(R.id.input_registration_id_number)).setText("49403136515");
        ((EditText) activity.findViewById(R.id.input_registration_email)).setText(AccountScreens.EMAIL);
        ((EditText) activity.findViewById(R.id.input_registration_password_1)).setText("Salasona1");
        ((EditText) activity.findViewById(R.id.input_registration_password_2)).setText("Salasona1");
        activity.findViewById(R.id.button_registration_register).performClick();

        // The shop knows the e-mail already (code 100): the error is shown on the e-mail field.
        ShopTestSupport.waitUntil("the server's answer", () -> AccountScreens.dialogMessage(activity,
                "ee.syrenor.RegisterFragment.TAG_REGISTER_FAILED_SERVERSIDE") != null);
        // Only the e-mail field carries the error; the password field is left clean.
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.layout_registration_email)).getError());
        assertNull(((TextInputLayout) activity.findViewById(R.id.layout_registration_password_1)).getError());

        // Another country asks for the date of birth instead, picked from the date picker.
        for (int i = 0; i < country.getAdapter().getCount(); i++) {
            if ("LV".equals(((AddressCountry) country.getAdapter().getItem(i)).getCountryId())) {
                // There is no break, so the last LV entry would be selected if there were several.
                country.setSelection(i);
            }
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_registration_id_number).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_registration_birthday).getVisibility());
        EditText birthday = activity.findViewById(R.id.text_registration_birthday);
        birthday.performClick();
        AccountScreens.settle();
        // The date picker is a dialog fragment shown under this tag after the birthday field is
        // clicked and the looper settles.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ee.syrenor.RegisterFragment.TAG_DIALOG_DATE_PICKER")).getDialog();
        // Months are zero-based, so 2 is March and the field shows "13.03.1994".
        picker.updateDate(1994, 2, 13);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountScreens.settle();
        assertEquals("13.03.1994", birthday.getText().toString());

        // The nanoTime suffix gives an e-mail the shop has not seen, so the server does not refuse
        // it as taken.
        String email = "kati" + System.nanoTime() + "@example.com";
        ((EditText) activity.findViewById(R.id.input_registration_email)).setText(email);
        activity.findViewById(R.id.button_registration_register).performClick();
        ShopTestSupport.waitUntil("the registration", () -> AccountScreens.dialogMessage(activity,
                "ee.syrenor.RegisterFragment.TAG_REGISTER_SUCCESS") != null);
        ((android.support.v7.app.AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ee.syrenor.RegisterFragment.TAG_REGISTER_SUCCESS")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountScreens.settle();

        // The login screen gets the new e-mail back, ready for the password.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent is passed on to the main activity, which writes the e-mail into the
        // login field that was found before registering.
        shadowOf(main).receiveResult(registerIntent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(email, ((EditText) login.findViewById(R.id.input_login_username)).getText().toString());
    }
}
