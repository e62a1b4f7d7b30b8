/*
 * Shows one picture in a zoomable PhotoView, taking the picture and a scale-type name from the
 * arguments. The view uses CENTER_INSIDE while loading, switches to the argument's scale type on
 * success, and shows a toast on failure. Every matrix change checks whether the scaled picture
 * exceeds the screen by at least 100 dp on either axis. If so, it locks the enclosing pager so
 * that drags pan the image instead of flipping pages. Taps go to an ImageClickListener.
 */
package ee.syrenor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import uk.co.senab.photoview.PhotoView;

import ee.syrenor.R;
import ee.syrenor.activity.ImagesActivity;
import ee.syrenor.image.PictureLoader;
import ee.syrenor.network.api.magento.dto.PictureData;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.LockableViewPager;

/**
 * Fragment for displaying a single a full screen image
 */
public class ImageViewFragment extends EmptyStateFragment implements View.OnClickListener {

    /**
     * These are argument keys for the serialized PictureData and the ImageView.ScaleType constant
     * name.
     */
    private static final String ARG_POI_IMAGE = "ee.apollocinema.ARG_POI_IMAGE";
    private static final String ARG_SCALE_TYPE_NAME = "ee.apollocinema.ARG_SCALE_TYPE_NAME";

    private PhotoView photoView;
    /**
     * Filled lazily on the first overflow check together with minSwipeDistance. Index 0 is
     * compared with width and index 1 with height.
     */
    private int[] screenSize;
    private int minSwipeDistance;

    public interface ImageClickListener {
        void onImageClicked(PictureData data);
    }

    public static ImageViewFragment createInstance(PictureData data, String scaleTypeName) {
        ImageViewFragment fragment = new ImageViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_POI_IMAGE, data);
        args.putString(ARG_SCALE_TYPE_NAME, scaleTypeName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Check if the displayed content is larger than screen size in some axis
     *
     * @param matcher photoview matcher for getting current image rectangle
     * @return true if we have content on sides, where it is not shown
     */
    private boolean isContentOverflowing(RectF matcher) {
        // The screen size and threshold are computed once, on the first matrix change, and reused
        // afterwards.
        if (screenSize == null) {
            screenSize = AppUtil.getScreenSize(getActivity());
            minSwipeDistance = AppUtil.dpToPx(getActivity(), 100.0F);
        }
        // The displayed size is right minus left (and bottom minus top). Example: left -300 and
        // right 1500 give 1800. On a 1080 px wide screen that exceeds the width by 720, which
        // locks the pager whenever the threshold is at most 720 px.
        int width  = (int) (matcher.left * -1 + matcher.right);
        int height = (int) (matcher.top * -1 + matcher.bottom);

        return (width - screenSize[0]) >= minSwipeDistance ||
                (height - screenSize[1]) >= minSwipeDistance;
    }

    /**
     * Loads image into image view for displaying
     */
    private void loadImage() {
        if (photoView == null) {
            return;
        }
        // The application context is taken up front for the error toast, which may run after the
        // callback outlives the fragment's view.
        final Context appContext = getActivity().getApplication();

        PictureLoader.display(getActivity(), photoView);
        // CENTER_INSIDE applies only while loading; onSuccess replaces it with the argument's
        // scale type.
        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        PictureLoader.display(getActivity(), getPictureData().getPictureUrl(), photoView,
                R.drawable.placeholder_1, true, true, true, null, false, new PictureLoader.PictureLoadListener() {
                    @Override
                    public void onSuccess(Bitmap loaded) {
                        // Enum.valueOf needs the stored name to match a ScaleType constant
                        // exactly, and throws otherwise.
                        photoView.setScaleType(ImageView.ScaleType.valueOf(getArguments().getString(ARG_SCALE_TYPE_NAME)));
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(appContext, appContext.getString(R.string.err_failed_to_load_image_from_x, getPictureData().getPictureUrl()), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Get a channel to block user swiping between pages. Is designed to be contextual to the current page locking.
     *
     * @return ViewPager if the scaled content is larger than its window, so that touch is used to control drag/pan
     */
    private LockableViewPager getPager() {
        // The parent ImagesFragment's pager is checked first, then the activity's. When neither
        // exists, null is returned and overflow checks lock nothing.
        if (getParentFragment() instanceof ImagesFragment) {
            return ((ImagesFragment) getParentFragment()).getPager();
        }
        if (getActivity() instanceof ImagesActivity) {
            return ((ImagesActivity) getActivity()).getViewPager();
        }
        return null;
    }

    @Nullable
    protected ImageClickListener getListener() {
        // A target fragment takes priority over the activity. With neither, taps are ignored.
        if (getTargetFragment() instanceof ImageClickListener) {
            return (ImageClickListener) getTargetFragment();
        } else if (getActivity() instanceof ImageClickListener) {
            return (ImageClickListener) getActivity();
        } else {
            return null;
        }
    }

    public PictureData getPictureData() {
        return (PictureData) getArguments().getSerializable(ARG_POI_IMAGE);
    }

    @Override
    public void onClick(View v) {
        if (getListener() != null) {
            getListener().onImageClicked(getPictureData());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        photoView = (PhotoView) inflater.inflate(R.layout.image_view_fragment_layout, container, false);
        // Runs on every zoom or pan. It locks the pager while the picture overflows and unlocks it
        // once the picture fits again.
        photoView.setOnMatrixChangeListener(rect -> {
            boolean overlowing = isContentOverflowing(rect);
            logger.debug("onMatrixChanged:" + overlowing);
            LockableViewPager pager = getPager();
            if (pager == null) {
                return;
            }
            pager.setLocked(overlowing);
        });
        // This has to come after photoView is assigned, because loadImage returns early on null.
        loadImage();
        photoView.setOnClickListener(this);
        return photoView;
    }
}
