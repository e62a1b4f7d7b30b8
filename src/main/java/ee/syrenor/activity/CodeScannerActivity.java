/*
 * Hosts a code scanner. A calling fragment starts it for a result; onCreate then locks the
 * orientation and shows one CodeScannerFragment. onActivityResult handles the return from a Play
 * Services problem. The orientation is read from the display on first creation and kept in the
 * saved state, so recreations reuse that stored value rather than what the display reports at that
 * moment.
 */
package ee.syrenor.activity;

import app.logging.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ee.syrenor.R;
import ee.syrenor.fragment.CodeScannerFragment;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.PlayServicesUtils;

public class CodeScannerActivity extends BaseAuthActivity
{

    public static void startForResult ( Fragment fragment, int requestCode )
    {
        Intent intent = new Intent ( fragment.getActivity (), CodeScannerActivity.class );

        fragment.startActivityForResult ( intent, requestCode );
    }


    private void showFragment ()
    {
        FragmentManager fm = getSupportFragmentManager ();

        CodeScannerFragment fragment =
            ( CodeScannerFragment ) fm.findFragmentByTag ( "ee.syrenor.TAG_FRAGMENT_CODE_SCANNER" );

        if ( fragment != null )
        {
            return;
        }

        fragment = CodeScannerFragment.newInstance ();

        FragmentTransaction ft = fm.beginTransaction ();

        ft.add ( R.id.layout_fragment_container, fragment, "ee.syrenor.TAG_FRAGMENT_CODE_SCANNER" );

        ft.commit ();
    }


    @ Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent intent )
    {
        // Request code 0: returning from resolving a Play Services problem
        if ( requestCode == 0 )
        {
            Logger.log ( "onActivityResult for REQUEST_PLAY_SERVICES_PROBLEM" );

            // If Play Services is now available, the existing fragment is asked to
            // createCameraSource. If it is still unavailable, the scanner cannot run and the
            // activity closes.
            if ( PlayServicesUtils.isAvailable ( this ) )
            {
                CodeScannerFragment fragment =
                    ( CodeScannerFragment ) getSupportFragmentManager ().findFragmentByTag (
                        "ee.syrenor.TAG_FRAGMENT_CODE_SCANNER" );

                if ( fragment != null )
                {
                    fragment.createCameraSource ();
                }
            }
            else
            {
                finish ();
            }
        }
        else
        {
            // Every other request code goes to the base class, so results meant elsewhere are
            // still delivered.
            super.onActivityResult ( requestCode, resultCode, intent );
        }
    }

    @ Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.generic_activity_layout );

        setupToolbar ( getString ( R.string.title_scan ), true );

        // On first creation the value comes from AppUtil.getDisplayOrientation. On recreation it
        // comes from the key written in onSaveInstanceState, and getInt returns 0 if that key is
        // absent.
        int orientation =
            savedInstanceState != null ? savedInstanceState.getInt ( "ee.apollocinema.STATE_ORIENTATION" ) : AppUtil
                .getDisplayOrientation ( this );

        Logger.log ( "onCreate locking Voucher details to " + orientation );

        setRequestedOrientation ( orientation );

        showFragment ();
    }

    @ Override
    protected void onSaveInstanceState ( Bundle outState )
    {
        super.onSaveInstanceState ( outState );

        // The key here must match the one read in onCreate, or the restored orientation falls back
        // to 0.
        outState.putInt ( "ee.apollocinema.STATE_ORIENTATION", AppUtil.getDisplayOrientation ( this ) );
    }
}
