/*
 * Feeds a RecyclerView with up to four kinds of rows: an optional ad banner pager at the top, an
 * optional category bar, one row of products per product group, and an optional feedback row at
 * the end. setData sizes the items once, turns the groups into rows and keeps the banners sorted
 * by position. getItemViewType maps each position to a row type. onCreateViewHolder,
 * onBindViewHolder and getItem all dispatch on that type. Product taps, category bar taps and ad
 * pager events go to a ProductListListener. The pager bound last is kept so that showNextAd can
 * move it forward.
 */
package ee.syrenor.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import app.logging.Logger;

import ee.syrenor.R;
import ee.syrenor.base.dto.loyalty.BaseDto;
import ee.syrenor.network.api.magento.dto.AdBanner;
import ee.syrenor.network.api.magento.dto.Product;
import ee.syrenor.network.api.magento.dto.ProductGroup;
import ee.syrenor.network.api.magento.dto.ProductListItem;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.ValueUtil;

import java.util.ArrayList;
import java.util.Collections;

public class ProductListAdapter extends StoreRowAdapter {
    /**
     * View type codes returned by getItemViewType. onCreateViewHolder and onBindViewHolder both
     * dispatch on them, so each value must stay distinct.
     */
    private static final int INDEX_PRODUCT_ROW = 0;
    private static final int INDEX_AD_ROW = 1;
    private static final int INDEX_CATEGORY_ROW = 2;
    private static final int INDEX_FEEDBACK_ROW = 3;

    private ProductListListener listener;
    private CategoryItem categoryItem;
    private AdBannerList adBanners;
    /**
     * Pager and pager adapter taken from the most recent bindAdRow. They are null until the ad row
     * has been bound, and showNextAd and hasPagingItem check for that.
     */
    private ViewPager adPager;
    private AdBannerPagerAdapter adPagerAdapter;
    private FeedbackItem feedbackItem;

    /**
     * Ad pager size in pixels. calculateAdRowSize sets it, and createPagingViewHolder and the
     * pager adapter use it.
     */
    private int adRowWidth;
    private int adRowHeight;
    /**
     * Page the pager is moved to only when its adapter is first created in bindAdRow.
     */
    private int adStartPage;

    /**
     * Every call site checks for a null listener, so the adapter also works without one.
     */
    public interface ProductListListener {
        void onCategoryBarClicked();
        void onProductClicked(Product product);
        void onCategoryClicked(String placeholder, ArrayList<Product> products, String categoryName);
        void onAdClicked(AdBanner banner);

        void onAdPageSelected(int position);
        void onScrollStateChanged(int state);
    }

    /**
     * Builds a throwaway adapter from the category's display properties and sizes its items
     * against the screen. Width and height are swapped if needed so the longer side counts as
     * width, and the result is itemsPerRow plus one. Example: a 1080x1920 screen is sized as
     * 1920x1080.
     */
    public static int getMaxItemCountPerRow(Activity activity,
                                            String category,
                                            int viewWidth) {
        ProductListAdapter adapter = new ProductListAdapter(activity, viewWidth);

        ValueUtil.ItemDisplayProperties props = ValueUtil.determineDisplayProperties(category);
        adapter.displayType = props.displayType;
        adapter.aspectRatio = props.itemRatio;
        adapter.scaleType = props.scaleType;
        adapter.placeholderRes = props.placeholderRes;

        int[] screenSize = AppUtil.getScreenSize(activity);
        if (screenSize[0] < screenSize[1]) {
            int temp = screenSize[1];
            screenSize[1] = screenSize[0];
            screenSize[0] = temp;
        }

        // The layout is treated as custom here whatever the category is.
        adapter.calculateMinItemDimensions(true, screenSize);
        adapter.calculateItemPositioning(screenSize);

        Logger.getLogger(ProductListAdapter.class).debug("getMaxItemCountPerRow - screenSize " + screenSize[0] + "x" + screenSize[1]
                + ", itemCountInARow: " + adapter.itemsPerRow);
        return adapter.itemsPerRow + 1;
    }

    /**
     * Sets only the width and leaves groups, banners and listener unset. getMaxItemCountPerRow
     * uses it to get an instance for sizing alone.
     */
    public ProductListAdapter(Activity activity, int maxScreenWidth) {
        super(activity);
        this.maxScreenWidth = maxScreenWidth;
    }

    /**
     * Listener and width are stored before setData runs. update is false because nothing is
     * attached yet that needs notifying.
     */
    public ProductListAdapter(Activity activity,
                              ArrayList<ProductGroup> items,
                              int adPageStart,
                              ArrayList<AdBanner> banners,
                              int viewWidth,
                              String category,
                              boolean showFeedback,
                              @Nullable ValueUtil.ItemDisplayProperties props,
                              ProductListListener listener) {
        super(activity);
        this.listener = listener;
        this.maxScreenWidth = viewWidth;

        setData(items, adPageStart, banners, category, showFeedback, props, false);
    }

    /**
     * Replaces all row data. If no group holds a product to preview (groups null, empty, or all
     * empty), it returns without changing anything, so the previous rows stay. Sizing runs only
     * while itemsPerRow, itemWidth or itemHeight is still -1, so later calls reuse the first
     * layout. The list is notified only when update is true.
     */
    public void setData(ArrayList<ProductGroup> groups,
                        int adPageStart,
                        ArrayList<AdBanner> banners,
                        String category,
                        boolean showFeedback,
                        @Nullable ValueUtil.ItemDisplayProperties props,
                        boolean update) {
        ArrayList<Product> preview = collectPreviewProducts(groups);
        if (preview == null) {
            return;
        }

        // Sizing uses up to three preview products per group plus the screen size. A non-empty
        // category marks the layout as custom.
        if (this.itemsPerRow == -1 || this.itemWidth == -1 || this.itemHeight == -1) {
            boolean isCustom = !TextUtils.isEmpty(category);

            determineItemDisplayProperties(props, preview);

            int[] screenSize = AppUtil.getScreenSize(activity);
            calculateMinItemDimensions(isCustom, screenSize);
            calculateItemPositioning(screenSize);

            calculateAdRowSize();
        }

        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }

        // Rows are rebuilt from scratch, but the same list object is kept.
        this.groups.clear();
        this.groups.addAll(groupProductsIntoRows(groups));

        if (this.adBanners == null) {
            this.adBanners = new AdBannerList();
        }

        // Banners are replaced, not merged. A null banner list leaves the ad row out, because
        // hasAdBanners then becomes false.
        this.adBanners.clearBanners();
        if (banners != null) {
            this.adBanners.addBanners(banners);
        }

        this.feedbackItem = showFeedback ? new FeedbackItem() : null;
        this.adStartPage = adPageStart;
        // A CategoryItem is made even for an empty category, and hasText then decides whether the
        // category row appears.
        this.categoryItem = new CategoryItem(category);

        if (update) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the ad pager's current page, or 0 when no ad row has been bound yet. showNextAd
     * counts from this value.
     */
    public int hasPagingItem() {
        if (adPager != null && adPagerAdapter != null) {
            return adPager.getCurrentItem();
        }

        return 0;
    }

    // +++ Click
    @Override
    protected void onProductClick(Product item) {
        if (listener != null) {
            listener.onProductClicked(item);
        }
    }

    @Override
    protected void onGroupBound(ProductRow group) {
        // Passes the row's category id, its products and its header to onCategoryClicked.
        if (listener != null) {
            listener.onCategoryClicked(group.key, group.products, group.header);
        }
    }

    // --- Click

    // +++ Creation
    private ArrayList<ProductRow> groupProductsIntoRows(ArrayList<ProductGroup> productGroups) {
        // Builds at most MAX_NUM_ROWS rows per group, each holding at most itemsPerRow products
        // and never more than maxItemsPerGroup in total. Example: with itemsPerRow 3,
        // maxItemsPerGroup 10 and a group of 7, one row of 3 products is made and the other 4 are
        // not shown.
        ArrayList<ProductRow> data = new ArrayList<>();
        String key, header;

        for (int j = 0; j < productGroups.size(); j++) {
            int itemIndex = 0;

            ProductGroup pg = productGroups.get(j);
            key = pg.getCategoryId();
            header = pg.getGroupName();

            ProductRow row = null;
            int rowCreated = 0;
            int MAX_NUM_ROWS = 1;

            boolean isFirstRow = true;
            // Only the first row can get this flag. It is true when the group fills a whole row or
            // reaches maxItemsPerGroup. With itemsPerRow 3, a group of 2 gives false and a group
            // of 3 gives true.
            boolean addHeader = pg.size() >= maxItemsPerGroup
                || pg.size() >= itemsPerRow * MAX_NUM_ROWS;

            // The group's full item list is handed to each ProductRow, not just the items the row
            // shows.
            ArrayList items = new ArrayList<>();

            Logger.getLogger(ProductListAdapter.class).debug("createDataRows maxItemsInGroup= " + maxItemsPerGroup + " itemCountInARow= " + itemsPerRow);

            for (ProductListItem item : pg.getProducts()) {
                items.add(item);
            }

            // A group with no products yields no rows and is skipped.
            if (items.size() < 1) {
                continue;
            }

            // A new row starts when there is none yet or the current one is full.
            while (itemIndex < items.size() && itemIndex < maxItemsPerGroup) {
                if (row == null || row.getItems().size() >= itemsPerRow) {
                    // Once MAX_NUM_ROWS rows exist and the current one is full, the remaining
                    // products are dropped.
                    if (rowCreated >= MAX_NUM_ROWS) {
                        break;
                    }

                    // A full row is stored only when a new row replaces it. The last row is added
                    // after the loop.
                    if (row != null) {
                        data.add(row);
                    }

                    row = new ProductRow(key, header, isFirstRow, isFirstRow && addHeader, items);
                    rowCreated++;
                    isFirstRow = false;
                }

                // Each item is wrapped as a Product in its own ProductItem.
                row.addItem(new ProductItem((Product) items.get(itemIndex)));
                itemIndex++;
            }

            // Adds the last row built for this group, whether or not it is full.
            data.add(row);
        }

        return data;
    }

    /**
     * Collects the first three products of each group as a sample for sizing. It returns null
     * rather than an empty list when there is nothing, and setData reads null as no data. Example:
     * groups of 5, 0 and 2 products give 3 + 2 = 5 previews.
     */
    private ArrayList<Product> collectPreviewProducts(ArrayList<ProductGroup> groups) {
        if (groups == null || groups.size() == 0) {
            return null;
        }

        // Raw list: group items are taken over as they are, without a Product cast
        ArrayList preview = new ArrayList<>();
        for (ProductGroup group : groups) {
            if (group.products == null || group.products.size() == 0) {
                continue;
            }

            for (int i = 0; i < group.products.size() && i < 3; i++) {
                preview.add(group.products.get(i));
            }
        }

        if (preview.size() == 0) {
            return null;
        }

        return preview;
    }

    // --- Creation

    // +++ View holders
    public static class AdRowViewHolder extends RecyclerView.ViewHolder {
        /**
         * Pager and indicator are kept so that bindAdRow can reach them without looking them up
         * again.
         */
        private final ViewPager pager;
        private final CirclePageIndicator indicator;

        public AdRowViewHolder(View view, ViewPager pager, CirclePageIndicator indicator) {
            super(view);
            this.pager = pager;
            this.indicator = indicator;
        }
    }

    /**
     * Banners kept in ascending numeric position order. getItem also returns this object for the
     * ad row.
     */
    public static class AdBannerList extends BaseDto {
        private ArrayList<AdBanner> banners;

        public AdBannerList() {
            this.banners = new ArrayList<>();
        }

        public void clearBanners() {
            if (banners == null) {
                return;
            }

            banners.clear();
        }

        public void addBanners(ArrayList<AdBanner> banners) {
            if (this.banners == null) {
                this.banners = new ArrayList<>();
            }

            this.banners.addAll(banners);

            // Sorts by position read as an integer. A pair where either position is not a number
            // compares as equal. Example: positions "3", "1", "2" end up as 1, 2, 3.
            Collections.sort(this.banners, (o1, o2) -> {
                int p1, p2;

                try {
                    p1 = Integer.parseInt(o1.getPosition());
                    p2 = Integer.parseInt(o2.getPosition());

                } catch (NumberFormatException e) {
                    return 0;
                }

                return p1 - p2;
            });
        }

        /**
         * Its result decides whether the ad row exists at all.
         */
        public boolean hasBanners() {
            return banners != null && banners.size() > 0;
        }
    }

    // +++ Actions
    public void showNextAd() {
        // Moves the bound pager one page forward with animation and wraps to the first page after
        // the last. With 4 banners, page 3 goes to 0. It does nothing before the ad row is bound.
        if (adPager == null || adPagerAdapter == null) {
            return;
        }

        int nextPage = hasPagingItem() + 1;
        if (nextPage >= adPagerAdapter.getCount()) {
            nextPage = 0;
        }

        adPager.setCurrentItem(nextPage, true);
    }

    // --- Actions

    // +++ List
    @Override
    public int getItemCount() {
        // Counts one row each for ads, category and feedback when present, plus one per product
        // row. Example: banners, a category text, 5 product rows and no feedback give 7.
        return getAdRowCount()
            + getCategoryRowCount()
            + groups.size()
            + getFeedbackRowCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Order is ad row first, then category row, then product rows, with the feedback row last.
        // Example: with banners and a category, position 0 is ads, 1 is category, and products
        // start at 2.
        if (position == 0 && hasAdBanners()) {
            return INDEX_AD_ROW;
        }
        if (position == 0 && !hasAdBanners() && hasCategoryText()) {
            return INDEX_CATEGORY_ROW;
        }
        if (position == 1 && hasAdBanners() && hasCategoryText()) {
            return INDEX_CATEGORY_ROW;
        }
        if (position == getItemCount() - 1 && hasFeedback()) {
            return INDEX_FEEDBACK_ROW;
        }
        return INDEX_PRODUCT_ROW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts rely on onCreateViewHolder having built the holder for the same view type.
        if (getItemViewType(position) == INDEX_AD_ROW) {
            bindAdRow((AdRowViewHolder) holder, position);
        } else if (getItemViewType(position) == INDEX_CATEGORY_ROW) {
            bindCategoryRow((CategoryViewHolder) holder, position);
        } else if (getItemViewType(position) == INDEX_FEEDBACK_ROW) {
            bindPagingItem((FeedbackViewHolder) holder, position);
        } else {
            bindStoreRow((StoreRowViewHolder) holder, position);
        }
    }

    private void bindAdRow(AdRowViewHolder holder, int position) {
        // Remembers this holder's pager so that showNextAd and hasPagingItem act on it.
        this.adPager = holder.pager;

        this.adPagerAdapter = (AdBannerPagerAdapter) holder.pager.getAdapter();
        // A pager with no adapter is new. It gets a fresh AdBannerPagerAdapter, the indicator is
        // attached, and adStartPage is applied. A recycled pager keeps its adapter and only
        // receives the current banners.
        if (this.adPagerAdapter == null) {
            this.adPagerAdapter = new AdBannerPagerAdapter(activity,
                adBanners.banners, adRowWidth, adRowHeight, listener);

            adPager.setAdapter(this.adPagerAdapter);
            holder.indicator.setViewPager(this.adPager);

            // The start page is applied only if that page exists. With 3 banners, a start page of
            // 3 is not applied.
            if (adBanners.banners.size() > adStartPage) {
                adPager.setCurrentItem(adStartPage, false);
            }

        } else {
            adPagerAdapter.setBanners(adBanners.banners, true);
        }

        // The page listener is set again on every bind, so pager events always reach the adapter's
        // current listener.
        holder.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onAdPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onScrollStateChanged(state);
                }
            }
        });

        // For a single banner the dots are hidden but keep their space, since INVISIBLE is used
        // rather than GONE.
        holder.indicator.setVisibility(adBanners.banners.size() > 1
            ? View.VISIBLE : View.INVISIBLE);
    }

    // --- List

    // +++ Category row
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView categoryLabel;

        public CategoryViewHolder(View view) {
            super(view);
            categoryLabel = (TextView) view.findViewById(R.id.text_category_item);
        }
    }

    /**
     * getItem returns this object for the category row, and hasText decides whether that row is
     * counted.
     */
    public static class CategoryItem extends BaseDto {
        private String categoryText;

        public CategoryItem(String categoryText) {
            this.categoryText = categoryText;
        }

        public String getText() {
            return categoryText;
        }

        public boolean hasText() {
            return !TextUtils.isEmpty(categoryText);
        }
    }

    // +++ Paging item
    private RecyclerView.ViewHolder createCategoryRow(ViewGroup parent, int viewType) {
        // The bar is inflated from the activity, not from the parent's context.
        View header = LayoutInflater.from(activity).inflate(R.layout.category_bar_item, parent, false);
        return new CategoryViewHolder(header);
    }

    private void bindCategoryRow(CategoryViewHolder holder, int position) {
        // Shows the category text and reports a tap anywhere on the row as onCategoryBarClicked.
        holder.categoryLabel.setText(categoryItem.getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryBarClicked();
                }
            }
        });
    }

    public AdRowViewHolder createPagingViewHolder(ViewGroup parent, int viewType) {
        // The pager is sized to adRowWidth x adRowHeight, so calculateAdRowSize must already have
        // run in setData.
        View view = LayoutInflater.from(activity).inflate(R.layout.ad_row_item, parent, false);

        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator_ads_gallery);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager_ads);

        ViewGroup.LayoutParams lp = pager.getLayoutParams();
        if (lp == null) {
            pager.setLayoutParams(new ViewGroup.LayoutParams(adRowWidth, adRowHeight));

        } else {
            lp.width = adRowWidth;
            lp.height = adRowHeight;
        }

        // Keeps every other banner page loaded next to the current one. For example, 4 banners
        // keep 3 offscreen pages.
        pager.setOffscreenPageLimit(adBanners.banners.size() - 1);

        return new AdRowViewHolder(view, pager, indicator);
    }

    public static class FeedbackViewHolder extends RecyclerView.ViewHolder {
        private final Button feedbackButton;

        public FeedbackViewHolder(View v) {
            super(v);
            feedbackButton = (Button) v.findViewById(R.id.button_feedback);
        }
    }

    /**
     * Carries no data. Its presence alone turns the feedback row on.
     */
    public static class FeedbackItem extends BaseDto {
    }

    // --- Paging item

    // ------------------------------------------------------------------------
    // UTILITIES
    // ------------------------------------------------------------------------

    @Override
    public StoreRowViewHolder createStoreRowViewHolder(ViewGroup parent, int viewType) {
        // Inflates a row with exactly itemsPerRow item views, each set to itemWidth x itemHeight.
        // A holder therefore only fits rows built with the same itemsPerRow.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewGroup storeRow = (ViewGroup) inflater.inflate(R.layout.store_row_item, parent, false);
        ViewGroup rowContent = (ViewGroup) storeRow.findViewById(R.id.layout_store_row_content);

        ArrayList<StoreItemViewHolder> items = new ArrayList<>();

        // Removes any children the row layout already has before adding the item views.
        rowContent.removeAllViews();

        for (int i = 0; i < itemsPerRow; i++) {
            ViewGroup ingredientItem = (ViewGroup) inflater.inflate(R.layout.include_store_item_1,
                rowContent, false);

            ViewGroup.LayoutParams lp = ingredientItem.getLayoutParams();
            if (lp == null) {
                ingredientItem.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));

            } else {
                lp.width = itemWidth;
                lp.height = itemHeight;
            }

            rowContent.addView(ingredientItem);
            // Each item holder is given the same size that was set on its view.
            items.add(new StoreItemViewHolder(ingredientItem, itemWidth, itemHeight));
        }

        return new StoreRowViewHolder(storeRow, items);
    }

    private RecyclerView.ViewHolder createFeedbackRow(ViewGroup parent, int viewType) {
        // The feedback row needs no data, so no DTO is bound to it.
        View view = LayoutInflater.from(activity).inflate(R.layout.feedback_list_item, parent, false);
        return new FeedbackViewHolder(view);
    }

    private void bindPagingItem(FeedbackViewHolder holder, int position) {
        // Tapping the button opens a mail intent with a chooser title from resources and a mailto
        // target whose subject also comes from a string resource.
        holder.feedbackButton.setOnClickListener(v -> AppUtil.sendMailIntent(holder.feedbackButton.getContext(),
            holder.feedbackButton.getContext().getString(R.string.text_send_email),
            "mailto:app@shop.example?subject="
                + holder.feedbackButton.getContext().getString(R.string.text_feedback_email_subject)));
    }

    private void calculateAdRowSize() {
        // The width is the screen width after capScreenWidth, and the height is derived from it.
        int[] screenSize = AppUtil.getScreenSize(activity);
        capScreenWidth(screenSize);

        adRowWidth = screenSize[0];

        // Ad banners keep a fixed width to height ratio
        adRowHeight = (int) (adRowWidth / 1.3481012658227849);

        // Height is capped at 60 percent of screen height. Example: a 1080x1920 screen whose width
        // stays 1080 gives a height of about 801, below the 1152 cap.
        double maxHeight = screenSize[1] * 0.6;
        if (adRowHeight > maxHeight) {
            adRowHeight = (int) maxHeight;
        }

        log.debug("calculateAdRowSize - adRowWidth: " + adRowWidth
            + ", adRowHeight: " + adRowHeight);
    }

    // +++ Check methods
    private int getAdRowCount() {
        // Each optional row takes at most one position.
        return hasAdBanners() ? 1 : 0;
    }

    private int getCategoryRowCount() {
        return hasCategoryText() ? 1 : 0;
    }

    private int getFeedbackRowCount() {
        return hasFeedback() ? 1 : 0;
    }

    private boolean hasAdBanners() {
        return adBanners != null && adBanners.hasBanners();
    }

    private boolean hasCategoryText() {
        return categoryItem != null && categoryItem.hasText();
    }

    private boolean hasFeedback() {
        return feedbackItem != null;
    }

    @Override
    public BaseDto getItem(int position) {
        // Ad, category and feedback rows return their DTOs directly.
        int itemType = getItemViewType(position);
        if (itemType == INDEX_AD_ROW) {
            return adBanners;

        } else if (itemType == INDEX_CATEGORY_ROW) {
            return categoryItem;

        } else if (itemType == INDEX_FEEDBACK_ROW) {
            return feedbackItem;
        }

        // Product rows start after the ad and category rows, so their count is subtracted.
        // Example: with both present, position 2 returns groups.get(0). The feedback row comes
        // last and needs no offset.
        int offset = 0;
        if (hasAdBanners() && hasCategoryText()) {
            offset = 2;

        } else if (hasAdBanners() || hasCategoryText()) {
            offset = 1;
        }

        return groups.get(position - offset);
    }

    // --- Check methods

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than ad, category and feedback falls through to a product row holder.
        if (viewType == INDEX_AD_ROW) {
            return createPagingViewHolder(parent, viewType);

        } else if (viewType == INDEX_CATEGORY_ROW) {
            return createCategoryRow(parent, viewType);

        } else if (viewType == INDEX_FEEDBACK_ROW) {
            return createFeedbackRow(parent, viewType);
        }
        return createStoreRowViewHolder(parent, viewType);
    }

}
