/*
 * Tests logging in from the drawer's profile entry and logging in again after the shop ends the
 * session. The first test walks the login form through an empty password, wrong credentials, the
 * forgot-password link and a correct login, which moves the main activity from page 9 to page 6.
 * The second test expects a login screen with a session-expired dialog and the e-mail already
 * filled in, and a login there finishes that screen with RESULT_OK.
 */
package ee.syrenor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.LoginActivity;
import ee.syrenor.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Test
    public void logsInFromTheProfilePage() {
        MainActivity activity = AccountScreens.startMain();
        AccountScreens.openDrawerItem(activity, R.id.layout_my_profile);
        // Logged out, the profile entry opens page 9, which holds the login fragment looked up by
        // tag below.
        assertEquals(9, activity.getPageId());
        View login = activity.getSupportFragmentManager().findFragmentByTag("ee.syrenor.TAG_FRAGMENT_LOGIN").getView();
        EditText password = login.findViewById(R.id.input_login_password);
        ((EditText) login.findViewById(R.id.input_login_username)).setText(AccountScreens.EMAIL);

        // An empty password is marked on its field and nothing is sent.
        login.findViewById(R.id.button_login).performClick();
        // The check is local: the error is read at once, with no wait for a server.
        assertEquals(AccountScreens.text(R.string.err_required_field),
                ((TextInputLayout) login.findViewById(R.id.layout_login_password)).getError().toString());

        password.setText("wrong");
        login.findViewById(R.id.button_login).performClick();
        // A dialog with this tag appears only after the server refuses the password, so the test
        // waits for it.
        ShopTestSupport.waitUntil("the login failure", () ->
                AccountScreens.dialogMessage(activity, "ee.syrenor.LoginFragment.TAG_LOGIN_FAILED") != null);
        assertEquals(AccountScreens.text(R.string.err_login_wrong_credentials),
                AccountScreens.dialogMessage(activity, "ee.syrenor.LoginFragment.TAG_LOGIN_FAILED"));

        login.findViewById(R.id.button_login_forgot_password).performClick();
        // The started intent carries the browser's VIEW intent in EXTRA_INTENT, as a chooser does,
        // so the link is read from there.
        Intent browser = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AccountScreens.text(R.string.link_forgot_password), browser.getData().toString());

        password.setText(AccountScreens.PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        // A successful login moves the page from 9 to 6.
        ShopTestSupport.waitUntil("the profile page", () -> activity.getPageId() == 6);
    }

    @Test
    public void asksToLogInAgainWhenTheSessionExpires() throws Exception {
        MainActivity activity = AccountScreens.startMain();
        AccountScreens.logIn(activity);
        // The shop ends the session; the next customer call is refused.
        AccountScreens.expireSession();
        // Opening the profile makes a customer call, which is refused now and starts the login
        // screen.
        AccountScreens.openDrawerItem(activity, R.id.layout_my_profile);
        ShopTestSupport.waitUntil("the login screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity loginActivity = controller.get();
        // Settling lets the login screen show its session-expired dialog before it is read.
        AccountScreens.settle();
        assertEquals(AccountScreens.text(R.string.err_login_has_expired),
                AccountScreens.dialogMessage(loginActivity, "ee.syrenor.LoginFragment.TAG_FRAGMENT_SESSION_IS_INVALIDATED"));
        View login = loginActivity.getSupportFragmentManager().findFragmentByTag("ee.syrenor.TAG_FRAGMENT_LOGIN").getView();
        // The username field comes back filled with the e-mail that was logged in.
        assertEquals(AccountScreens.EMAIL, ((EditText) login.findViewById(R.id.input_login_username)).getText().toString());
        ((EditText) login.findViewById(R.id.input_login_password)).setText(AccountScreens.PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        ShopTestSupport.waitUntil("the login screen to close", loginActivity::isFinishing);
        // RESULT_OK is what the screen that started the login acts on.
        assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());
        assertTrue(ee.syrenor.holder.SessionManager.getInstance(loginActivity).isLoggedIn());
    }
}
