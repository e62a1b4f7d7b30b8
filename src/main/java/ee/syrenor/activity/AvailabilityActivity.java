/*
 * Opens a product availability screen. Callers pass a product id, SKU and title, either directly
 * or taken from a Product. onCreate uses the title for the toolbar and the id and SKU to build one
 * AvailabilityFragment. All three travel as string extras, so missing extras become null rather
 * than causing a failure.
 */
package ee.syrenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import ee.syrenor.R;
import ee.syrenor.fragment.AvailabilityFragment;
import ee.syrenor.network.api.magento.dto.Product;
import ee.syrenor.util.ValueUtil;

public class AvailabilityActivity extends BaseAuthActivity
{

    /**
     * The title comes from ValueUtil.getProductTitleValue and is then passed through
     * getMetaLineText before it becomes the toolbar text.
     */
    public static void startFromProduct ( Activity activity, Product product )
    {
        start ( activity, product.getId (), product.getSku (),
            ValueUtil.getMetaLineText ( ValueUtil.getProductTitleValue ( activity, product ) ) );
    }

    public static void start ( Activity activity, String productId, String productSku, String productTitle )
    {
        Intent intent = new Intent ( activity, AvailabilityActivity.class );

        intent.putExtra ( "ee.syrenor.EXTRA_PRODUCT_ID", productId );
        intent.putExtra ( "ee.syrenor.EXTRA_PRODUCT_SKU", productSku );
        intent.putExtra ( "ee.syrenor.EXTRA_PRODUCT_TITLE", productTitle );

        activity.startActivity ( intent );
    }


    private void showFragment ( String productId, String productSku )
    {
        AvailabilityFragment fragment =
            ( AvailabilityFragment ) getSupportFragmentManager ().findFragmentByTag (
                "ee.syrenor.TAG_FRAGMENT_AVAILABILITY" );

        // A fragment already registered under this tag means the activity is being recreated and
        // the manager has restored it. Returning keeps exactly one instance.
        if ( fragment != null )
        {
            return;
        }

        fragment = AvailabilityFragment.newInstance ( productId, productSku );

        FragmentTransaction ft = getSupportFragmentManager ().beginTransaction ();

        ft.add ( R.id.layout_fragment_container, fragment, "ee.syrenor.TAG_FRAGMENT_AVAILABILITY" );

        ft.commit ();
    }

    /**
     * Answers the inherited hasShoppingCart query with false for this screen.
     */
    @ Override
    protected boolean hasShoppingCart ()
    {
        return false;
    }


    @ Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.generic_activity_layout );

        String productId = null;
        String productSku = null;
        String productTitle = null;

        // Without extras all three values stay null. The toolbar then gets a null title, and the
        // fragment gets a null id and SKU.
        if ( getIntent ().getExtras () != null )
        {
            productId = getIntent ().getExtras ().getString ( "ee.syrenor.EXTRA_PRODUCT_ID" );
            productSku = getIntent ().getExtras ().getString ( "ee.syrenor.EXTRA_PRODUCT_SKU" );
            productTitle = getIntent ().getExtras ().getString ( "ee.syrenor.EXTRA_PRODUCT_TITLE" );
        }

        setupToolbar ( productTitle, true );

        showFragment ( productId, productSku );
    }
}
