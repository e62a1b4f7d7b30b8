/*
 * Hosts the login screen for both activity and fragment callers. The start methods pack the exit
 * mode and address mode into intent extras; the activity variant also adds a session invalidation
 * flag. onCreate unpacks these extras into one LoginFragment. The activity variant can also be
 * started without a result, and it reuses a login screen already on top after a session is
 * invalidated.
 */
package ee.syrenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import ee.syrenor.R;
import ee.syrenor.fragment.LoginFragment;

public class LoginActivity extends BaseAuthActivity
{

    public static void start ( Activity activity, int exitMode, int addressMode, int requestCode,
        boolean afterSessionInvalidation )
    {
        Intent intent = new Intent ( activity, LoginActivity.class );

        intent.putExtra ( "ee.syrenor.EXTRA_EXIT_MODE", exitMode );
        intent.putExtra ( "ee.syrenor.EXTRA_ADDRESS_MODE", addressMode );
        intent.putExtra ( "ee.syrenor.EXTRA_AFTER_SESSION_INVALIDATION", afterSessionInvalidation );

        // With FLAG_ACTIVITY_SINGLE_TOP, a login screen already at the top of the task receives
        // the intent instead of a second copy being created.
        if ( afterSessionInvalidation )
        {
            intent.setFlags ( Intent.FLAG_ACTIVITY_SINGLE_TOP );
        }

        // Integer.MIN_VALUE marks a start with no result; any other request code starts the screen
        // for a result.
        if ( requestCode != Integer.MIN_VALUE )
        {
            activity.startActivityForResult ( intent, requestCode );
        }
        else
        {
            activity.startActivity ( intent );
        }
    }

    /**
     * This variant puts no invalidation flag, so onCreate reads false for it.
     */
    public static void startForResult ( Fragment fragment, int exitMode, int addressMode, int requestCode )
    {
        Intent intent = new Intent ( fragment.getActivity (), LoginActivity.class );

        intent.putExtra ( "ee.syrenor.EXTRA_EXIT_MODE", exitMode );
        intent.putExtra ( "ee.syrenor.EXTRA_ADDRESS_MODE", addressMode );

        fragment.startActivityForResult ( intent, requestCode );
    }


    private void showFragment ( boolean afterSessionInvalidation, String username, int addressMode, int exitMode )
    {
        LoginFragment fragment = ( LoginFragment ) getSupportFragmentManager ().findFragmentByTag (
            "ee.syrenor.TAG_FRAGMENT_LOGIN" );

        if ( fragment != null )
        {
            return;
        }

        fragment = LoginFragment.newInstance ( afterSessionInvalidation, username, addressMode, exitMode );

        FragmentTransaction ft = getSupportFragmentManager ().beginTransaction ();

        ft.add ( R.id.layout_fragment_container, fragment, "ee.syrenor.TAG_FRAGMENT_LOGIN" );

        ft.commit ();

    }


    @ Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.generic_activity_layout );

        setupToolbar ( getString ( R.string.title_login ), true );

        String maybeUsername = null;
        boolean maybeAfterSessionInvalidation = false;
        // These defaults apply only when the intent has no extras at all. When extras exist but
        // lack a mode key, getInt returns 0 instead, so the address mode becomes 0 rather than 1.
        int maybeExitMode = 0, maybeAddressMode = 1;

        if ( getIntent ().getExtras () != null )
        {
            maybeAfterSessionInvalidation =
                getIntent ().getExtras ().getBoolean ( "ee.syrenor.EXTRA_AFTER_SESSION_INVALIDATION", false );

            // The username is passed on when present; getString yields null when the key is
            // missing.
            maybeUsername = getIntent ().getExtras ().getString ( "ee.syrenor.EXTRA_USERNAME" );

            maybeExitMode = getIntent ().getExtras ().getInt ( "ee.syrenor.EXTRA_EXIT_MODE" );

            maybeAddressMode = getIntent ().getExtras ().getInt ( "ee.syrenor.EXTRA_ADDRESS_MODE" );
        }

        showFragment ( maybeAfterSessionInvalidation, maybeUsername, maybeAddressMode, maybeExitMode );
    }
}
