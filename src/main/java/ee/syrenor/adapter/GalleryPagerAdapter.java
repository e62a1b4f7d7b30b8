/*
 * Builds one ViewPager page per product image, each an image view inside a clickable frame, from
 * the adapter's own copy of the image list. instantiateItem creates each page through
 * createItemView and returns the view itself as the page key, which is why isViewFromObject
 * compares by identity. Because getItemPosition always reports POSITION_NONE, every setItems call
 * that notifies makes the pager drop and rebuild all live pages.
 */
package ee.syrenor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ee.syrenor.R;
import ee.syrenor.image.PictureLoader;
import ee.syrenor.network.api.magento.dto.ProductListItemImage;

import java.util.ArrayList;
import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {

    /**
     * Refilled by setItems, so later changes to the list the caller passed in do not reach the
     * pager.
     */
    private ArrayList<ProductListItemImage> items;

    private final Context context;
    private final OnItemClickListener listener;

    public GalleryPagerAdapter(@NonNull final Context context,
                               @NonNull final List<ProductListItemImage> items,
                               @Nullable final OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        setItems(items, false);
    }

    private View createItemView(final ProductListItemImage item) {
        final ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewPager.LayoutParams());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder is set first so the page still shows something when the item has no
        // picture URL and no load is started.
        imageView.setImageResource(R.drawable.placeholder_gallery_sv);
        imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_generic_3));
        if (!TextUtils.isEmpty(item.getPictureUrl())) {
            PictureLoader.display(
                    context,
                    PictureLoader.getImageUrl(item),
                    imageView,
                    R.drawable.placeholder_gallery_sv,
                    false,
                    true,
                    true,
                    null,
                    false,
                    new PictureLoader.PictureLoadListener() {
                        @Override
                        public void onSuccess(final Bitmap bitmap) {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }
        // The tag is set whether or not a load was started above.
        imageView.setTag(PictureLoader.getImageUrl(item));
        final FrameLayout frame = new FrameLayout(context);
        // The frame draws the pressed-state foreground over the image, giving touch feedback
        // without changing the image view.
        frame.setForeground(context.getResources().getDrawable(R.drawable.pressed_foreground_1));
        frame.addView(imageView);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none, a tap does nothing.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        return frame;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View view = createItemView(items.get(position));
        container.addView(view);
        return view;
    }

    /**
     * The container is cast to ViewPager, so this adapter must be attached to one; the removed
     * object is the view that instantiateItem returned.
     */
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(final Object object) {
        // Reporting every page as gone makes notifyDataSetChanged recreate all pages, which
        // restarts each image load.
        return POSITION_NONE;
    }

    /**
     * A null list leaves the adapter empty. The constructor passes callNotify false because no
     * pager has read the data yet.
     */
    public void setItems(final List<ProductListItemImage> items, final boolean callNotify) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        if (callNotify) {
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ProductListItemImage image);
    }
}
