/*
 * Collects gift card entry data. A calling fragment starts it for a result with a ProductDetails
 * gift card, and onCreate builds one GiftCardEntryFragment from that product. The extra keys and
 * the fragment tag are built from the fully qualified class name rather than written as literal
 * strings.
 */
package ee.syrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import ee.syrenor.R;
import ee.syrenor.fragment.GiftCardEntryFragment;
import ee.syrenor.network.api.magento.dto.ProductDetails;
import ee.syrenor.network.api.magento.dto.ProductDetailsBase;

public class GiftCardEntryActivity extends BaseAuthActivity
{

    private static final String extraGiftCard = GiftCardEntryActivity.class.getName () + ".EXTRA_GIFT_CARD";

    private static final String tagFragment = GiftCardEntryActivity.class.getName () + ".TAG_FRAGMENT_GIFT_CARD_ENTRY";

    /**
     * This key is public, unlike the others, so code outside this class can refer to it.
     */
    public static final String extraGiftCardEntryData = GiftCardEntryActivity.class.getName ()
        + ".EXTRA_GIFTCARD_ENTRY_DATA";


    public static void startForResult ( Fragment fragment, ProductDetails giftCard, int requestCode )
    {
        Intent intent = new Intent ( fragment.getActivity (), GiftCardEntryActivity.class );

        intent.putExtra ( extraGiftCard, giftCard );

        fragment.startActivityForResult ( intent, requestCode );
    }


    private void showFragment ( ProductDetailsBase giftCard )
    {
        GiftCardEntryFragment fragment =
            ( GiftCardEntryFragment ) getSupportFragmentManager ().findFragmentByTag ( tagFragment );

        // A fragment restored under the tag means recreation, so no second instance is added.
        if ( fragment != null )
        {
            return;
        }

        fragment = GiftCardEntryFragment.createInstance ( giftCard );

        FragmentTransaction ft = getSupportFragmentManager ().beginTransaction ();

        ft.add ( R.id.layout_fragment_container, fragment, tagFragment );

        ft.commit ();
    }


    @ Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.generic_activity_layout );

        setupToolbar ( getString ( R.string.title_giftcard_data ), true );

        // The stored ProductDetails is read back with getSerializable and cast to
        // ProductDetailsBase, the type that createInstance accepts. With no extras, the fragment
        // gets null.
        showFragment ( getIntent ().getExtras () == null ? null : ( ProductDetailsBase ) getIntent ()
            .getExtras ().getSerializable ( extraGiftCard ) );
    }
}
