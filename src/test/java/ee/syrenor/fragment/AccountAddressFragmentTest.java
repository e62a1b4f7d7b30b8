/*
 * Robolectric test that edits and saves the logged-in customer's profile, then reads it back on a
 * fresh start of the main screen. A save counts as finished once the progress dialog fragment,
 * found by its tag, has gone. It then checks the greeting and the drawer title and restores the
 * old values, because the shop keeps the change for later tests. Logging out must empty the form.
 */
package ee.syrenor.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.holder.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class AccountAddressFragmentTest {

    /**
     * Tag of the progress dialog fragment shown while a save is in progress.
     */
    private static final String TAG_SAVING = "ee.syrenor.AccountAddressFragment.TAG_POST_UPDATE_PROGRESS";

    @Test
    public void savesTheProfileAndShowsItAgain() {
        MainActivity activity = AccountScreens.startMain();
        AccountScreens.logIn(activity);
        View form = AccountScreens.openProfileTab(activity, 1, AccountAddressFragment.class).getView();
        EditText street = form.findViewById(R.id.input_account_info_address_line_1);
        // The form is filled asynchronously, so a non-empty street field means the profile has
        // arrived.
        ShopTestSupport.waitUntil("the profile", () -> street.getText().length() > 0);
        assertEquals("Mari", ((EditText) form.findViewById(R.id.input_account_info_first_name)).getText().toString());
        assertEquals(AccountScreens.EMAIL, ((EditText) form.findViewById(R.id.input_account_info_email)).getText().toString());
        // Kept so the street can be written back at the end of the test.
        String oldStreet = street.getText().toString();

        street.setText("Narva mnt 5");
        ((EditText) form.findViewById(R.id.input_account_info_first_name)).setText("Maria");
        form.findViewById(R.id.button_account_info_save).performClick();
        // settle runs the looper's posted work so the save can start before the wait.
        AccountScreens.settle();
        // Waits for the progress fragment to be removed, which marks the save as done.
        ShopTestSupport.waitUntil("the save", () ->
                activity.getSupportFragmentManager().findFragmentByTag(TAG_SAVING) == null);
        // The greeting and the drawer header show the saved name at once.
        assertEquals(activity.getString(R.string.text_hello_x_1, "Maria Maasikas"), ((TextView) activity.getProfileFragment().getView()
                .findViewById(R.id.text_account_greeting_1)).getText().toString());
        // The drawer title shows the full name built from the new first name.
        assertEquals("Maria Maasikas", ((TextView) activity.findViewById(R.id.text_drawer_title_login)).getText().toString());

        // A new start of the app loads the profile from the shop again.
        MainActivity again = AccountScreens.startMain();
        View form2 = AccountScreens.openProfileTab(again, 1, AccountAddressFragment.class).getView();
        EditText street2 = form2.findViewById(R.id.input_account_info_address_line_1);
        ShopTestSupport.waitUntil("the saved profile", () -> street2.getText().length() > 0);
        // The new street, read back after a new start, shows that the shop stored it.
        assertEquals("Narva mnt 5", street2.getText().toString());

        // Put the demo customer's address back for the other tests.
        street2.setText(oldStreet);
        ((EditText) form2.findViewById(R.id.input_account_info_first_name)).setText("Mari");
        // The restore uses the same save flow, so the next wait also waits for its progress dialog
        // to go.
        form2.findViewById(R.id.button_account_info_save).performClick();
        AccountScreens.settle();
        ShopTestSupport.waitUntil("the save", () ->
                again.getSupportFragmentManager().findFragmentByTag(TAG_SAVING) == null);

        // Logging out empties the form.
        again.findViewById(R.id.layout_help_logout).performClick();
        // isLoggedIn2 turning false marks the end of the logout.
        ShopTestSupport.waitUntil("the logout", () -> !SessionManager.getInstance(again).isLoggedIn2());
        // street2 is still the field from before the logout, and it is cleared in place.
        assertEquals("", street2.getText().toString());
    }
}
