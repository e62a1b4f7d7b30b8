/*
 * Hosts entry of an EveryPay SDK Card. A calling fragment starts it for a result with an optional
 * card, and onCreate passes that card to a single CardEntryFragment kept under a fixed tag.
 */
package ee.syrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.everypay.sdk.model.Card;

import ee.syrenor.R;
import ee.syrenor.fragment.CardEntryFragment;

public class CardEntryActivity extends BaseAuthActivity
{

    public static void start ( Fragment fragment, Card card, int requestCode )
    {
        Intent intent = new Intent ( fragment.getActivity (), CardEntryActivity.class );

        // The card is stored as a Parcelable extra and read back with getParcelable under the same
        // key. A null card reaches the fragment as null.
        intent.putExtra ( "ee.syrenor.EXTRA_CARD", card );

        fragment.startActivityForResult ( intent, requestCode );
    }


    private void showFragment ( Card card )
    {
        CardEntryFragment fragment =
            ( CardEntryFragment ) getSupportFragmentManager ().findFragmentByTag (
                "ee.syrenor.TAG_FRAGMENT_CARD_ENTRY" );

        // Skipping the add when the tag is already registered prevents a second fragment after the
        // activity is recreated.
        if ( fragment != null )
        {
            return;
        }

        fragment = CardEntryFragment.newInstance ( card );

        FragmentTransaction ft = getSupportFragmentManager ().beginTransaction ();

        ft.add ( R.id.layout_fragment_container, fragment, "ee.syrenor.TAG_FRAGMENT_CARD_ENTRY" );

        ft.commit ();
    }


    @ Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.generic_activity_layout );

        setupToolbar ( getString ( R.string.title_add_a_card ), true );

        showFragment ( getIntent ().getExtras () != null ? ( Card ) getIntent ().getExtras ().getParcelable (
            "ee.syrenor.EXTRA_CARD" ) : null );
    }
}
