/*
 * Shows a discount picker screen. A calling fragment starts it for a result and passes the
 * currently selected Discount list. onCreate hands that list to a single AddDiscountsFragment in
 * the generic container layout. startForResult and onCreate must use the same extra key.
 */
package ee.syrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ee.syrenor.R;
import ee.syrenor.base.dto.loyalty.Discount;
import ee.syrenor.fragment.AddDiscountsFragment;

import java.util.ArrayList;

public class AddDiscountsActivity extends SoftKeyboardActivity
{
    /**
     * The list goes in as a Serializable extra. The outcome returns to the calling fragment's
     * onActivityResult under requestCode.
     */
    public static void startForResult ( Fragment fragment, int requestCode, ArrayList<Discount> selectedDiscounts )
    {
        Intent intent = new Intent ( fragment.getActivity (), AddDiscountsActivity.class );

        intent.putExtra ( "ee.syrenor.EXTRA_SELECTED_DISCOUNTS", selectedDiscounts );

        fragment.startActivityForResult ( intent, requestCode );
    }

    private void showFragment ( ArrayList<Discount> selectedDiscounts )
    {
        FragmentManager fm = getSupportFragmentManager ();

        AddDiscountsFragment fragment =
            ( AddDiscountsFragment ) fm.findFragmentByTag ( "ee.syrenor.TAG_FRAGMENT_ADD_DISCOUNTS" );

        // After a configuration change the fragment manager restores the tagged fragment. Adding
        // another one here would stack a duplicate built from the original arguments.
        if ( fragment != null )
        {
            return;
        }

        fragment = AddDiscountsFragment.newInstance ( selectedDiscounts, false );

        FragmentTransaction ft = fm.beginTransaction ();

        ft.add ( R.id.layout_fragment_container, fragment, "ee.syrenor.TAG_FRAGMENT_ADD_DISCOUNTS" );

        ft.commit ();
    }


    @ SuppressWarnings ( "unchecked" )
    @ Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.generic_activity_layout );

        setupToolbar ( getString ( R.string.title_discount ), true );

        // With no extras, the fragment is created with a null list.
        showFragment ( getIntent ().getExtras () != null ? ( ArrayList<Discount> ) getIntent ().getExtras ()
            .getSerializable ( "ee.syrenor.EXTRA_SELECTED_DISCOUNTS" ) : null );

        bindImage ();
    }
}
