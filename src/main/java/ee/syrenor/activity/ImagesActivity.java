/*
 * Shows a full-screen image gallery. onCreate reads a picture list and a starting index from the
 * intent, and closes at once when the list is missing or empty. Otherwise it hosts one
 * ImagesFragment under a transparent toolbar. getViewPager gives other code access to the
 * fragment's LockableViewPager through this activity.
 */
package ee.syrenor.activity;

import app.logging.Logger;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import ee.syrenor.R;
import ee.syrenor.fragment.ImagesFragment;
import ee.syrenor.network.api.magento.dto.PictureData;
import ee.syrenor.util.LockableViewPager;

import java.util.List;

public class ImagesActivity extends BaseAuthActivity
{

    private void showFragment ( int selectedIndex, @ NonNull List<PictureData> images )
    {
        FragmentManager fm = getSupportFragmentManager ();

        ImagesFragment f = ( ImagesFragment ) fm.findFragmentByTag ( "ee.syrenor.TAG_IMAGES_FRAGMENT" );

        if ( f != null )
        {
            return;
        }

        f = ImagesFragment.createInstance ( selectedIndex, images );

        FragmentTransaction ft = fm.beginTransaction ();

        ft.add ( R.id.layout_fragment_container, f, "ee.syrenor.TAG_IMAGES_FRAGMENT" );

        ft.disallowAddToBackStack ();

        ft.commit ();
    }


    /**
     * Returns null until the images fragment exists, so callers must handle a null pager.
     */
    public LockableViewPager getViewPager ()
    {
        FragmentManager fm = getSupportFragmentManager ();

        ImagesFragment f = ( ImagesFragment ) fm.findFragmentByTag ( "ee.syrenor.TAG_IMAGES_FRAGMENT" );

        if ( f == null )
        {
            return null;
        }

        return f.getPager ();
    }


    @ SuppressWarnings ( "unchecked" )
    @ Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.images_activity_layout );

        // The start index defaults to 0 when the extra is absent.
        int selectedIndex = getIntent ().getIntExtra ( "ee.syrenor.EXTRA_SELECTED_INDEX", 0 );

        List<PictureData> images = ( List<PictureData> ) getIntent ().getExtras ().getSerializable (
            "ee.syrenor.EXTRA_IMAGES" );

        // Finishing and returning before toolbar setup means an empty gallery is never shown.
        // showFragment never receives an empty list, which matches its NonNull parameter.
        if ( ( images == null ) || images.isEmpty () )
        {
            Logger.logError ( "No images! Aborting .." );

            finish ();

            return;
        }

        setupToolbar ( null, true );

        getToolbar ().setBackgroundColor ( ContextCompat.getColor ( this, android.R.color.transparent ) );

        showFragment ( selectedIndex, images );
    }
}
