/*
 * Shows the address step of checkout by hosting one AccountAddressFragment. The fragment is
 * configured by an integer mode that the launching fragment supplies, and the outcome returns to
 * that fragment as an activity result.
 */
package ee.syrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import ee.syrenor.R;
import ee.syrenor.fragment.AccountAddressFragment;

public class CheckoutAddressActivity extends BaseAuthActivity
{

    public static void startForResult ( Fragment fragment, int mode, int requestCode )
    {
        Intent intent = new Intent ( fragment.getActivity (), CheckoutAddressActivity.class );

        intent.putExtra ( "ee.syrenor.EXTRA_MODE", mode );

        fragment.startActivityForResult ( intent, requestCode );
    }


    private void showFragment ( int mode )
    {
        AccountAddressFragment fragment =
            ( AccountAddressFragment ) getSupportFragmentManager ().findFragmentByTag (
                "ee.syrenor.TAG_FRAGMENT_ACCOUNT_ADDRESS" );

        // A tagged fragment already present was restored along with the activity, so no new one is
        // added.
        if ( fragment != null )
        {
            return;
        }

        fragment = AccountAddressFragment.newInstance ( mode );

        FragmentTransaction ft = getSupportFragmentManager ().beginTransaction ();

        ft.add ( R.id.layout_fragment_container, fragment, "ee.syrenor.TAG_FRAGMENT_ACCOUNT_ADDRESS" );

        ft.commit ();
    }


    @ Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.generic_activity_layout );

        setupToolbar ( getString ( R.string.title_client_info ), true );

        // The mode defaults to 1 only when the intent has no extras. start always puts a mode, so
        // the default applies only to intents built some other way.
        showFragment ( getIntent ().getExtras () != null ? getIntent ().getExtras ().getInt (
            "ee.syrenor.EXTRA_MODE" ) : 1 );
    }
}
