package ee.syrenor.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ee.syrenor.R;
import ee.syrenor.adapter.PictureFragmentAdapter;
import ee.syrenor.network.api.magento.dto.PictureData;
import ee.syrenor.util.LockableViewPager;

import java.io.Serializable;
import java.util.List;

/**
 * Fragment for showing multiple images using {@link LockableViewPager}
 */
public class ImagesFragment extends EmptyStateFragment {

    private static final String ARG_INDEX = "ee.apollocinema.RG_INDEX";
    private static final String ARG_IMAGES = "ee.apollocinema.ARG_IMAGES";

    private PictureFragmentAdapter adapter;
    private LockableViewPager pager;

    public static ImagesFragment createInstance(int startIndex, List<PictureData> images) {
        ImagesFragment fragment = new ImagesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, startIndex);
        args.putSerializable(ARG_IMAGES, (Serializable) images);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Prepare and bind adapter and default values to pager
     *
     * @param useState true to move the pager to the start index after creating the adapter
     */
    private void setupAdapter(boolean useState) {
        if (pager == null || getActivity() == null) {
            return;
        }
        // The adapter is created once per fragment instance; a later view reuses it, binds it
        // to the new pager and resets its pictures.
        if (adapter == null) {
            // Child pages are created through this fragment's child fragment manager, and each one
            // gets FIT_CENTER as its scale-type name.
            adapter = new PictureFragmentAdapter(getChildFragmentManager(),
                    getImages(), ImageView.ScaleType.FIT_CENTER.name());
            pager.setAdapter(adapter);
            if (useState) {
                // Jumps to the start index only on first creation; after recreation the pager
                // keeps its restored position.
                pager.setCurrentItem(getStartIndex());
            }
        } else {
            pager.setAdapter(adapter);
            adapter.setPictures(getImages());
        }
    }

    @SuppressWarnings("unchecked")
    private List<PictureData> getImages() {
        return (List<PictureData>) getArguments().getSerializable(ARG_IMAGES);
    }

    private int getStartIndex() {
        return getArguments().getInt(ARG_INDEX);
    }

    public LockableViewPager getPager() {
        return pager;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.images_fragment_layout, container, false);

        pager = (LockableViewPager) rootView.findViewById(R.id.pager_images);
        // A null savedInstanceState means first creation, the only time the start index is
        // applied.
        setupAdapter(savedInstanceState == null);
        return rootView;
    }
}
