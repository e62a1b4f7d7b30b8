/*
 * Presents the shipping options step. A calling fragment starts it for a result with no extras,
 * and onCreate sets the toolbar title and places one ShippingOptionsFragment in the generic
 * container.
 */
package ee.syrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ee.syrenor.R;
import ee.syrenor.fragment.ShippingOptionsFragment;

public class CheckoutShippingActivity extends BaseAuthActivity
{

    public static void start ( Fragment fragment, int requestCode )
    {
        Intent intent = new Intent ( fragment.getActivity (), CheckoutShippingActivity.class );

        fragment.startActivityForResult ( intent, requestCode );
    }


    private void showFragment ()
    {
        FragmentManager fm = getSupportFragmentManager ();

        // This tag is prefixed with the activity name, unlike the other screens' tags. The lookup
        // and the add must use the identical string.
        ShippingOptionsFragment fragment =
            ( ShippingOptionsFragment ) fm.findFragmentByTag (
                "ee.syrenor.CheckoutShippingActivity.TAG_FRAGMENT_SHIPPING" );

        // Returning here on recreation keeps the restored fragment and its state instead of adding
        // a fresh one.
        if ( fragment != null )
        {
            return;
        }

        fragment = ShippingOptionsFragment.newInstance ();

        FragmentTransaction ft = fm.beginTransaction ();

        ft.add ( R.id.layout_fragment_container, fragment, "ee.syrenor.CheckoutShippingActivity.TAG_FRAGMENT_SHIPPING" );

        ft.commit ();
    }


    @ Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.generic_activity_layout );

        setupToolbar ( getString ( R.string.title_shipping_options ), true );

        showFragment ();
    }
}
