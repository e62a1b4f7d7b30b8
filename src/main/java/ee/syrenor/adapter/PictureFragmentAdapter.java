/*
 * Pages through pictures, creating an ImageViewFragment with the same tag for each position. It
 * lets the pager keep or drop existing fragments by looking up each fragment's picture in the
 * current list.
 */
package ee.syrenor.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ee.syrenor.fragment.ImageViewFragment;
import ee.syrenor.network.api.magento.dto.PictureData;

import java.util.ArrayList;
import java.util.List;

public class PictureFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * This starts as the caller's list, not a copy, so setPictures also writes into that list.
     */
    private List<PictureData> pictures;

    private final String tag;

    public PictureFragmentAdapter(@NonNull final FragmentManager fragmentManager,
                                  @NonNull final List<PictureData> pictures,
                                  @NonNull final String tag) {
        super(fragmentManager);
        this.pictures = pictures;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public int getItemPosition(final Object object) {
        final ImageViewFragment fragment = (ImageViewFragment) object;
        // indexOf relies on PictureData equality. A picture still present moves to its current
        // index; a missing one gives POSITION_NONE and its fragment is removed.
        final int index = pictures.indexOf(fragment.getPictureData());
        if (index >= 0) {
            return index;
        }
        return POSITION_NONE;
    }

    public void setPictures(@NonNull final List<PictureData> pictures) {
        if (this.pictures == null) {
            this.pictures = new ArrayList<>();
        }
        // The copy is taken before clear. Otherwise, passing back the same list given to the
        // constructor would empty it first and leave zero pages.
        final List<PictureData> newPictures = new ArrayList<>(pictures);
        this.pictures.clear();
        this.pictures.addAll(newPictures);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(final int position) {
        return ImageViewFragment.createInstance(pictures.get(position), tag);
    }
}
