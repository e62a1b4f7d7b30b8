/*
 * Supplies a ViewPager with one new page per ad banner. Each page is an image inside a frame that
 * shows press feedback and reports taps through the product list listener. The adapter keeps its
 * own copy of the banner list, filled by setBanners both at construction and on later updates.
 * Each page view is also its page key, so instantiateItem, destroyItem and isViewFromObject agree
 * by identity.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ee.syrenor.R;
import ee.syrenor.image.PictureLoader;
import ee.syrenor.network.api.magento.dto.AdBanner;

import java.util.ArrayList;

public class AdBannerPagerAdapter extends PagerAdapter {

	private final Context context;
	private ArrayList<AdBanner> banners;
	private final ProductListAdapter.ProductListListener listener;
	private final int maxWidth;
	private final int maxHeight;

	AdBannerPagerAdapter(Context context, ArrayList<AdBanner> banners,
					     int maxWidth, int maxHeight,
					     ProductListAdapter.ProductListListener listener) {
		this.context = context;
		this.listener = listener;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;

		// Passes false because the list is only being filled for the first time here.
		setBanners(banners, false);
	}

	private View createBannerView(AdBanner banner) {
		final ImageView imageView = new ImageView(context);
		final ViewGroup.LayoutParams params = new ViewPager.LayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(R.drawable.placeholder_ad);

		// Limits apply only when both bounds are positive; otherwise the image is left unbounded.
		if (maxWidth > 0 && maxHeight > 0) {
			imageView.setMaxWidth(maxWidth);
			imageView.setMaxHeight(maxHeight);
		}

		// With an empty path the placeholder set above stays; otherwise the loader replaces it.
		if (!TextUtils.isEmpty(banner.getAppImagePath())) {
			PictureLoader.display(context, banner.getAppImagePath(), imageView, R.drawable.placeholder_ad, false, true, true, null, false, null);
		}
		imageView.setTag(banner.getAppImagePath());

		final FrameLayout frame = new FrameLayout(context);
		frame.setForeground(context.getResources().getDrawable(R.drawable.pressed_foreground_1));
		frame.addView(imageView);
		frame.setOnClickListener(v -> {
			if (listener != null) {
				listener.onAdClicked(banner);
			}
		});

		return frame;
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		// Builds a new view on every call; no pages are reused.
		final View view = createBannerView(banners.get(position));

		container.addView(view);

		return view;
	}

	/**
	 * Assumes the container is a ViewPager, since the cast requires it.
	 */
	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
		return view == o;
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list do not
	 * show here; a null argument leaves the pager empty.
	 */
	void setBanners(ArrayList<AdBanner> banners, boolean notifyDataSetChanged) {
		if (this.banners == null) {
			this.banners = new ArrayList<>();
		}
		this.banners.clear();
		if (banners != null) {
			this.banners.addAll(banners);
		}

		if (notifyDataSetChanged) {
			notifyDataSetChanged();
		}
	}
}
