/*
 * A login screen that checks that both fields are filled, shows a progress dialog, and passes the
 * credentials to SessionManager.requestAddressUpdate under a tag built from the exit and address
 * modes. Results come back on the event bus to the @Subscribe methods. Each one ignores events
 * whose tag differs, so the subscription made in onCreateView and dropped in onDestroyView must
 * cover the whole request. On a log-in event, exitOnSuccess uses the exit-mode argument to finish
 * the host, switch a MainActivity page or open checkout address. Field error texts survive
 * recreation through saved state.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import ee.syrenor.R;
import ee.syrenor.activity.CheckoutAddressActivity;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.activity.RegisterActivity;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.SessionResp;
import ee.syrenor.ui.NoUnderlineClickableSpan;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.PrefsHelper;
import ee.syrenor.util.ViewUtils;

import java.util.Locale;

public class LoginFragment extends EmptyStateFragment {

    private EditText usernameInput;
    private EditText passwordInput;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    /**
     * Error texts read back in onCreate and applied in onCreateView. onSaveInstanceState falls
     * back to them only when the layouts have not been created.
     */
    private CharSequence usernameError;
    private CharSequence passwordError;

    /**
     * Every getter below reads its setting back from these arguments, so getArguments() is
     * non-null only for instances built here. The pageToActivateOnSuccess value is stored under
     * the exit-mode key and is what getExitMode returns.
     */
    public static LoginFragment newInstance( boolean isFromSessionInvalidation, String username, int addressMode, int pageToActivateOnSuccess ) {

        LoginFragment fragment = new LoginFragment();

        Bundle args = new Bundle();

        args.putBoolean( "ee.syrenor.ARG_IS_FROM_SESSION_INVALIDATION", isFromSessionInvalidation );
        args.putString( "ee.syrenor.ARG_USERNAME", username );
        args.putInt( "ee.syrenor.ARG_EXIT_MODE", pageToActivateOnSuccess );
        args.putInt("ee.syrenor.ARG_ADDRESS_MODE", addressMode);

        fragment.setArguments( args );

        return fragment;
    }

    /**
     * Request code 2000 is what onActivityResult matches to hand the checkout result to
     * ShoppingCartFragment.handleActivityResult.
     */
    private void startCheckoutAddress()
    {
        CheckoutAddressActivity.startForResult(this, getAddressMode(), 2000);
    }

    /**
     * Modes 1 and 2 switch MainActivity to page 6 or 2, mode 5 opens checkout address, and 6 and 7
     * finish like 0 and 4. Any other mode does nothing, and so do modes 1 and 2 when the host is
     * not MainActivity, so the user stays on this screen.
     */
    private void exitOnSuccess()
    {
        Logger.log(String.format(Locale.ENGLISH, "exitOnSuccess: %d", getExitMode()));

        // Modes 0 and 4 close the host activity with an OK result
        if ((getExitMode() == 0) ||
                (getExitMode() == 4))
        {
            if (getActivity() != null)
            {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
        else if (getExitMode() == 1)
        {
            if (getActivity() instanceof MainActivity)
            {
                ((MainActivity)getActivity()).navigateToPage(6);
            }
        }
        else if (getExitMode() == 2)
        {
            if (getActivity() instanceof MainActivity)
            {
                ((MainActivity)getActivity()).navigateToPage(2);
            }
        }
        else if (getExitMode() == 5)
        {
            startCheckoutAddress();
        }
        else if (((getExitMode() == 6)
                || ( getExitMode() == 7)) && ( getActivity() != null)) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private String getUsername() {

        return getArguments().getString( "ee.syrenor.ARG_USERNAME" );
    }

    private boolean isFromSessionInvalidation() {

        return getArguments().getBoolean( "ee.syrenor.ARG_IS_FROM_SESSION_INVALIDATION", false);
    }

    /**
     * Both fields are always checked rather than stopping at the first empty one, so each empty
     * field shows its own error and a filled field has any stale error cleared. The result is true
     * only when neither is empty. Whitespace counts as content because TextUtils.isEmpty does not
     * trim.
     */
    private boolean validateInputs() {

        boolean hasValidInput = true;

        if( TextUtils.isEmpty( usernameInput.getText() ) ) {

            usernameLayout.setError( getString( R.string.err_required_field ) );

            hasValidInput = false;
        }
        else {

            usernameLayout.setError( null );
        }

        if( TextUtils.isEmpty( passwordInput.getText() ) ) {

            passwordLayout.setError( getString( R.string.err_required_field ) );

            hasValidInput = false;
        }
        else {

            passwordLayout.setError( null );
        }

        return hasValidInput;
    }

    private void startForgotPassword() {

        Logger.log( "startForgotPassword" );

        AppUtil.openBrowser( getActivity(), getString( R.string.text_forgot_your_password ), getString( R.string.link_forgot_password ) );
    }

    private void startLogin() {

        Logger.log( "startLogin" );

        // Invalid input only shows field errors. No dialog opens and no request is sent.
        if( !validateInputs() ) {

            return;
        }

        // The dialog and the request share one tag. This lets the success and failure handlers
        // dismiss the dialog and lets onDialogEvent cancel the request.
        DialogUtil.showDialogFragment( this, ProgressDialogFragment.newInstance(), getLoginProgressTag() );

        SessionManager.getInstance( getActivity() ).requestAddressUpdate( usernameInput.getText().toString(),
                passwordInput.getText().toString(), getLoginProgressTag() );
    }

    /**
     * In exit mode 0 the register screen replaces this activity. Any other mode starts it for
     * result with request code 1, so onActivityResult can prefill the new username. The exit mode
     * travels along as an extra in both cases.
     */
    private void startRegister() {

        Logger.log( "startForgotPassword" );

        Intent registerIntent;

        registerIntent = new Intent( getActivity(), RegisterActivity.class );

        registerIntent.putExtra("ee.syrenor.EXTRA_EXIT_MODE", getExitMode());

        if (( getExitMode() == 0) && (getActivity() != null))
        {
            startActivity( registerIntent );

            getActivity().finish();
        }
        else if (getActivity() != null)
        {
            startActivityForResult(registerIntent, 1);
        }
    }

    public int getAddressMode()
    {
        return getArguments().getInt("ee.syrenor.ARG_ADDRESS_MODE");
    }

    public int getExitMode() {

        return getArguments().getInt( "ee.syrenor.ARG_EXIT_MODE" );
    }

    /**
     * Example: exit mode 5 with address mode 1 gives a tag ending in ID_5_1. Login fragments with
     * different modes therefore ignore each other's events on the shared bus.
     */
    public String getLoginProgressTag()
    {
        return "ee.syrenor.LoginFragment.TAG_LOGIN_PROGRESS_ID_" + getExitMode() + "_" + getAddressMode();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {

        super.onActivityResult( requestCode, resultCode, data );

        Logger.log( "onActivityResult - requestCode: " + requestCode + ", resultCode: " + resultCode );

        // 1 is the register request, 2000 the checkout address request
        if( ( requestCode == 1 ) && ( data != null ) && (resultCode == Activity.RESULT_OK)) {

            final String username = data.getStringExtra( "ee.syrenor.EXTRA_USERNAME" );

            Logger.log( "onActivityResult: Register concluded, username: " + username );

            if( !TextUtils.isEmpty( username ) ) {

                usernameInput.setText( username );

                passwordInput.setText( "" );
                passwordInput.requestFocus();
            }

        } else if ((requestCode == 2000) && (ShoppingCartFragment.handleActivityResult(this, requestCode, resultCode, data))) {

            if ((getActivity() != null)) getActivity().finish();
        }
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        // Restores only the error texts, since the views do not exist yet. The layouts pick them
        // up in onCreateView.
        if( null != savedInstanceState ) {

            usernameError = savedInstanceState.getCharSequence( "ee.syrenor.STATE_ERROR_USERNAME" );
            passwordError = savedInstanceState.getCharSequence( "ee.syrenor.STATE_ERROR_PASSWORD" );
        }
    }

    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {

        View rootView;
        Button loginButton;
        TextView privacyTermsTextView;
        NoUnderlineClickableSpan privacyClickableSpan;

        rootView = inflater.inflate( R.layout.login_fragment_layout, container, false );

        View toolbarPaddingView = rootView.findViewById( R.id.view_toolbar_padding );

        usernameLayout = (TextInputLayout) rootView.findViewById( R.id.layout_login_username );
        // Reapplies any error saved before recreation. A null value leaves the layout without an
        // error.
        usernameLayout.setError( usernameError );
        usernameInput = (EditText) rootView.findViewById( R.id.input_login_username );

        passwordLayout = (TextInputLayout) rootView.findViewById( R.id.layout_login_password );
        passwordLayout.setError( passwordError );
        passwordInput = (EditText) rootView.findViewById( R.id.input_login_password );

        // The password field and its layout take the username field's typeface, or
        // Typeface.DEFAULT when that field reports none.
        Typeface typeface = usernameInput.getTypeface() != null ? usernameInput.getTypeface() : Typeface.DEFAULT;

        ViewUtils.applyTypeface( typeface, passwordInput, passwordLayout );

        // Pressing enter on the password field acts like the login button: it closes the keyboard,
        // then starts the login.
        AppUtil.setOnEnterKeyClickListener( passwordInput, v -> {

            AppUtil.closeKeyboard( getActivity(), v );

            startLogin();
        } );

        loginButton = (Button) rootView.findViewById( R.id.button_login );
        loginButton.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick( View v ) {

                AppUtil.closeKeyboard( getActivity(), v );

                startLogin();
            }
        } );
        rootView.findViewById( R.id.button_login_forgot_password ).setOnClickListener( new OnClickListener() {

            @Override
            public void onClick( View v ) {

                startForgotPassword();
            }
        } );
        rootView.findViewById( R.id.button_login_new_account ).setOnClickListener( new OnClickListener() {

            @Override
            public void onClick( View v ) {

                startRegister();
            }
        } );

        View continueButton = rootView.findViewById(R.id.button_login_continue);

        // Shown only in exit mode 5, where it skips login and goes straight to checkout address.
        // Its click handler also finishes the host with RESULT_CANCELED in mode 4.
        continueButton.setVisibility(getExitMode() == 5 ? View.VISIBLE : View.GONE);

        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((getExitMode() == 4) && (getActivity() != null))
                {
                    getActivity().setResult(Activity.RESULT_CANCELED, null);

                    getActivity().finish();
                } else if (getExitMode() == 5)
                {
                    startCheckoutAddress();
                }
            }
        });

        toolbarPaddingView.setVisibility( ( getActivity() instanceof MainActivity ) ? View.VISIBLE : View.GONE );

        // Prefills only on first creation, so a restored view keeps what was typed. The username
        // argument wins, and the last login username from PrefsHelper is used only when the
        // argument is empty.
        if( ( savedInstanceState == null ) && ( !TextUtils.isEmpty( getUsername() ) ) ) {

            usernameInput.setText( getUsername() );
        }
        else if( ( savedInstanceState == null ) && ( !TextUtils.isEmpty( PrefsHelper.getLastLoginUsername( getActivity() ) ) ) ) {

            usernameInput.setText( PrefsHelper.getLastLoginUsername( getActivity() ) );
        }

        privacyTermsTextView = (TextView) rootView.findViewById( R.id.text_login_privacy_terms );

        privacyClickableSpan = new NoUnderlineClickableSpan() {

            @Override
            public void onClick( @NonNull View widget ) {

                AppUtil.openPrivacyPolicy( getActivity() );
            }
        };

        ViewUtils.linkify( privacyTermsTextView, new String[] {
                getString( R.string.text_privacy_terms ) }, new NoUnderlineClickableSpan[] {
                privacyClickableSpan } );

        // Paired with the unsubscribe in onDestroyView. Bus events for this fragment are only
        // delivered while its view exists.
        SessionManager.subscribeActivity( this );

        // Limited to first creation so that recreating the view does not show a second
        // session-expired notice.
        if( savedInstanceState == null && isFromSessionInvalidation() ) {

            DialogUtil.showDialogFragment( this, MessageDialogFragment.newInstance( getString( R.string.title_session_expired ), getString( R.string.err_login_has_expired ),
                    getString( R.string.btn_ok ) ), "ee.syrenor.LoginFragment.TAG_FRAGMENT_SESSION_IS_INVALIDATED" );
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        SessionManager.unsubscribeActivity( this );
    }

    @Subscribe
    public void onDialogEvent( DialogEvent event ) {

        // Only an event with code 3 for this fragment's progress tag reaches here, and it cancels
        // the pending login callback in SessionManager.
        if( event.isFor( getLoginProgressTag(), 3 ) ) {

            SessionManager.getInstance( getActivity() ).cancelCallback( getLoginProgressTag() );
        }
    }

    @Subscribe
    public void onRequestFailed( ErrorResponse error ) {

        // Failures from other requests, including another login fragment's, are ignored.
        if( !error.isFor( getLoginProgressTag() ) ) {

            return;
        }

        String errorMessage;
        DialogUtil.dismissDialogFragment( getActivity(), getLoginProgressTag() );

        Logger.log( "onRequestFailed" );

        errorMessage = getString( R.string.err_failed_to_login );

        // HTTP 401 and 404 both produce the wrong-credentials message. Any other failure starts
        // from the generic login-failed text, which the model provider then formats together with
        // the error.
        if( error.isHTTP401Error() || error.isHTTP404Error() ) {

            errorMessage = getString( R.string.err_login_wrong_credentials );
        }
        else {

            errorMessage = getModelProvider().formatError( getContext(), errorMessage, error );
        }

        DialogUtil.showDialogFragment( this, MessageDialogFragment.newInstance( getString( R.string.title_login_failed ), errorMessage,
                getString( R.string.btn_ok ) ), "ee.syrenor.LoginFragment.TAG_LOGIN_FAILED" );

        // After any matching failure the password is cleared, so the user must type it again.
        if( passwordInput != null ) {

            passwordInput.setText( "" );
        }
    }

    @Override
    public void onSaveInstanceState( @NonNull Bundle outState ) {

        super.onSaveInstanceState( outState );

        // Uses the layouts' current errors when the view exists, else the values restored earlier,
        // so errors survive repeated recreation even without a view.
        outState.putCharSequence( "ee.syrenor.STATE_ERROR_USERNAME", ( usernameLayout != null ) ? usernameLayout.getError() : usernameError );
        outState.putCharSequence( "ee.syrenor.STATE_ERROR_PASSWORD", ( passwordLayout != null ) ? passwordLayout.getError() : passwordError );
    }

    @Subscribe
    public void onSessionStateChanged( SessionResp event ) {

        if( !event.isFor( getLoginProgressTag() ) ) {

            return;
        }

        Logger.log( "onSessionStateChanged: " + event );

        DialogUtil.dismissDialogFragment( getActivity(), getLoginProgressTag() );

        Toast.makeText( getActivity(), getString( R.string.text_login_successful ), Toast.LENGTH_SHORT ).show();

        // The success toast shows for any session event with this tag, but only a log-in event
        // runs exitOnSuccess.
        if( event.isLogInEvent() ) {

            exitOnSuccess();
        }
    }
}
