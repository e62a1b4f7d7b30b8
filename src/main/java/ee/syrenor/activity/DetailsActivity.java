/*
 * Shows product details. Callers start it with a product id and display title, and onCreate hosts
 * one DetailsFragment. On back and up navigation, the fragment gets the first chance to handle the
 * exit before the activity closes. Result code 2 is set when leaving through the toolbar home
 * button and when a child started with request code 1 returns 2.
 */
package ee.syrenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import ee.syrenor.R;
import ee.syrenor.fragment.DetailsFragment;
import ee.syrenor.network.api.magento.dto.Product;
import ee.syrenor.network.api.magento.dto.ProductDetails;
import ee.syrenor.util.ValueUtil;

public class DetailsActivity extends BaseAuthActivity
{

    /**
     * Returns the product itself only when it is a ProductDetails whose getId is null. For any
     * product with a non-null id, or one that is not a ProductDetails, it returns null.
     */
    private static ProductDetails toProductDetails ( Product product )
    {
        if ( ( product.getId () == null ) && ( product instanceof ProductDetails ) )
        {
            return ( ProductDetails ) product;
        }

        return null;
    }


    public static void start ( Activity activity, Product product )
    {
        ProductDetails details = toProductDetails ( product );

        // Example: a ProductDetails with a null id starts the screen with its getProductId, while
        // a Product whose id is set starts it with that id.
        start ( activity, details != null ? details.getProductId () : product.getId (),
            ValueUtil.getMetaLineText ( ValueUtil.getProductTitleValue ( activity, product ) ) );
    }

    public static void start ( Activity activity, String productId, String productTitle )
    {
        Intent intent = new Intent ( activity, DetailsActivity.class );

        intent.putExtra ( "ee.syrenor.EXTRA_PRODUCT_ID", productId );
        intent.putExtra ( "ee.syrenor.EXTRA_PRODUCT_TITLE", productTitle );

        activity.startActivity ( intent );
    }


    private void showFragment ( String productId )
    {
        FragmentManager fm = getSupportFragmentManager ();

        DetailsFragment fragment =
            ( DetailsFragment ) fm.findFragmentByTag ( "ee.syrenor.TAG_FRAGMENT_DETAILS" );

        if ( fragment != null )
        {
            return;
        }

        fragment = DetailsFragment.newInstance ( productId );

        FragmentTransaction ft = fm.beginTransaction ();

        ft.add ( R.id.layout_fragment_container, fragment, "ee.syrenor.TAG_FRAGMENT_DETAILS" );

        ft.commit ();
    }

    // True when the details fragment consumed the exit request itself
    private boolean isExitHandledByFragment ()
    {
        FragmentManager fm = getSupportFragmentManager ();

        DetailsFragment fragment = ( DetailsFragment ) fm.findFragmentByTag ( "ee.syrenor.TAG_FRAGMENT_DETAILS" );

        return ( fragment != null ) && fragment.requestExit ();
    }

    @ Override
    protected boolean hasShoppingCart ()
    {
        return true;
    }


    @ Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult ( requestCode, resultCode, data );

        // When a child started with request code 1 finishes with result 2, this screen also
        // returns 2 and closes. That passes the result one level further up.
        if ( ( requestCode == 1 ) && ( resultCode == 2 ) )
        {
            setResult ( 2 );

            finish ();
        }

    }

    @ Override
    public void onBackPressed ()
    {
        // Back is consumed when the fragment reports that it handled the exit; otherwise normal
        // back navigation proceeds.
        if ( isExitHandledByFragment () )
        {
            return;
        }

        super.onBackPressed ();
    }

    @ Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.detail_activity_layout );

        String productId = null;
        String productTitle = null;

        if ( getIntent ().getExtras () != null )
        {
            productId = getIntent ().getExtras ().getString ( "ee.syrenor.EXTRA_PRODUCT_ID" );
            productTitle = getIntent ().getExtras ().getString ( "ee.syrenor.EXTRA_PRODUCT_TITLE" );
        }

        setupToolbar ( productTitle, true );

        showFragment ( productId );
    }

    @ Override
    public boolean onOptionsItemSelected ( MenuItem item )
    {
        // The fragment is consulted first. Only when it declines does the home press set result 2
        // and fall through to the base handling.
        if ( ( item.getItemId () == android.R.id.home ) && isExitHandledByFragment () )
        {
            return true;
        }

        if ( item.getItemId () == android.R.id.home )
        {
            setResult ( 2 );
        }

        return super.onOptionsItemSelected ( item );
    }
}
