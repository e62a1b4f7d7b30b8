/*
 * Shows a flat list of products as rows of equal-size cells in a RecyclerView, with an optional
 * paging row after the last row. setData works out the layout the first time it runs: display
 * properties, then minimum cell size from the screen height, then cells per row and cell size. It
 * then splits the products into ProductRow chunks and notifies the view. Row holders are built
 * with a fixed number of cells sized from those fields, so the layout must be calculated before
 * the first holder is created. Cell taps and taps on the empty paging row go to the
 * OnProductClickListener, and setPagingState shows, hides or refreshes the paging row at position
 * groups.size().
 */
package ee.syrenor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;

import app.logging.Logger;

import ee.syrenor.R;
import ee.syrenor.base.dto.loyalty.BaseDto;
import ee.syrenor.image.PictureLoader;
import ee.syrenor.network.api.magento.dto.Product;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.ValueUtil;
import ee.syrenor.util.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This is used for displaying rows of products, with several products in each row.
 */
public class StoreRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created per instance in the constructor; used for layout debug traces and for image load
     * failures.
     */
    protected Logger log;

    /**
     * Callback for taps on a product cell and for taps on the paging row while it is in the EMPTY
     * state.
     */
    public interface OnProductClickListener {
        void onProductClick(Product product);

        void onLoadMore();
    }

    /**
     * Source of resources and of the screen, status bar and action bar sizes used to compute the
     * layout.
     */
    protected final Activity activity;

    /**
     * Variables
     */
    protected int displayType;

    /**
     * One ProductRow per adapter position, not counting the paging row; setData clears and
     * rebuilds it on every call.
     */
    protected ArrayList<ProductRow> groups;
    /**
     * Starts at 5 and is rewritten by calculateItemPositioning; it only caps the number of cells
     * per row.
     */
    protected int maxItemsPerGroup;

    /**
     * Holds -1 until calculateItemPositioning runs; setData treats -1 here, in itemHeight or in
     * itemsPerRow as "layout not yet calculated".
     */
    protected int itemWidth;
    protected int itemHeight;
    /**
     * Number of cells inflated into each row holder, and the chunk size groupProducts uses.
     */
    protected int itemsPerRow;
    /**
     * Taken from a dimension resource; calculateMinItemDimensions shrinks it when the default
     * height does not fit the visible height.
     */
    protected int minItemWidth;
    protected int minItemHeight;
    /**
     * Screen height left after the status bar and three action-bar-height bars are subtracted.
     */
    protected int visibleHeight;
    /**
     * Maximum width in pixels used for layout; -1 means no cap.
     */
    protected int maxScreenWidth;
    /**
     * Null until setData runs; null or a NONE type means no paging row is shown.
     */
    protected PagingItem pagingItem;
    

    /**
     * Cell width divided by height: itemHeight is itemWidth / aspectRatio.
     * determineItemDisplayProperties replaces the default.
     */
    protected double aspectRatio;
    protected ImageView.ScaleType scaleType;
    /**
     * Drawable shown while a product image loads; set from the display properties.
     */
    @DrawableRes
    protected int placeholderRes;
    /**
     * May be null, as after the one-argument constructor, in which case taps are ignored.
     */
    private OnProductClickListener listener;

    /**
     * Creates an empty adapter; the item dimensions are calculated when data is set.
     *
     * @param activity the activity
     */
    public StoreRowAdapter(Activity activity) {
        this.log = Logger.getLogger(this);
        groups = new ArrayList<>();
        maxItemsPerGroup = 5;
        // The -1 sentinels make the first setData call run calculateLayout.
        itemWidth = -1;
        itemHeight = -1;
        itemsPerRow = -1;
        // -1 turns capScreenWidth off.
        maxScreenWidth = -1;
        aspectRatio = 0.5636766334440753;
        scaleType = ImageView.ScaleType.FIT_CENTER;
        placeholderRes = R.drawable.ic_smaller_placeholder_box;
        this.activity = activity;
    }

    /**
     * Sets the width cap and listener, then loads the first data set with addingItems false, which
     * ends in notifyDataSetChanged.
     */
    public StoreRowAdapter(Activity activity, ArrayList<Product> products, int maxScreenWidth, int pagingType, @Nullable ValueUtil.ItemDisplayProperties suggestedDisplayProperties, OnProductClickListener listener) {
        this(activity);

        // Must be set before setData, because calculateLayout reads it through capScreenWidth.
        this.maxScreenWidth = maxScreenWidth;
        this.listener = listener;
        setData(products, pagingType, suggestedDisplayProperties, false, false);
    }

    public int getItemsPerRow() {
        return itemsPerRow;
    }

    /**
     * Position groups.size() returns the paging item when it is shown; any other position is
     * looked up in groups, so positions out of range throw from ArrayList.
     */
    public BaseDto getItem(int position) {
        if (position == groups.size() && hasPagingItem()) {
            return pagingItem;
        }
        return groups.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The paging row gets its own layout; every other position is a product row.
        if (viewType == ViewTypes.PAGING) {
            return createPagingViewHolder(parent, viewType);
        }
        return createStoreRowViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type decides the cast, so each holder is bound with the kind createViewHolder
        // made for it.
        if (getItemViewType(position) == ViewTypes.PAGING) {
            bindPagingItem((PagingViewHolder) holder, position);
            return;
        }

        bindStoreRow((StoreRowViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 rows and a LOADING paging item the count is 5, and only position 4 is PAGING.
        if (position == groups.size() && hasPagingItem()) {
            return ViewTypes.PAGING;
        }
        return ViewTypes.PRODUCT_ROW;
    }

    public static class ViewTypes {
        public static final int PAGING = 1;
        public static final int PRODUCT_ROW = 0;
    }

    /**
     * Binding block
     */

    public StoreRowViewHolder createStoreRowViewHolder(ViewGroup parent, int viewType) {
        // Builds one row holder whose cell count and cell size are fixed now, from itemsPerRow,
        // itemWidth and itemHeight.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without attaching, so RecyclerView can add the view itself.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.store_row_item, parent, false);

        ViewGroup itemsLayout = (ViewGroup) layout.findViewById(R.id.layout_store_row_content);
        ArrayList<StoreItemViewHolder> itemHolders = new ArrayList<>();
        // Clears any children the row layout declares, so only the generated cells remain.
        itemsLayout.removeAllViews();
        // If itemsPerRow is still -1 the loop does not run and the row has no cells.
        for (int i = 0; i < itemsPerRow; i++) {
            ViewGroup itemLayout = (ViewGroup) inflater.inflate(R.layout.include_store_item_1, itemsLayout, false);
            // The size is set explicitly: if the inflated cell has no layout params, new ones are
            // created with the computed size.
            ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
            if (params == null) {
                itemLayout.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
            } else {
                params.width = itemWidth;
                params.height = itemHeight;
            }
            itemsLayout.addView(itemLayout);
            // The cell holder gets the size so it can cap the image's maximum dimensions.
            itemHolders.add(new StoreItemViewHolder(itemLayout, itemWidth, itemHeight));
        }

        return new StoreRowViewHolder(layout, itemHolders);
    }

    /**
     * Splits products into rows of itemsPerRow in order, and only the last row can be short: 7
     * products with 3 per row give rows of 3, 3 and 1. A null or empty list gives no rows. Each
     * row has no key or header, a hidden header and no click action.
     */
    protected ArrayList<ProductRow> groupProducts(ArrayList<Product> products) {
        ArrayList<ProductRow> grouped = new ArrayList<>();
        if (products != null && products.size() >= 1) {
            ProductRow group = null;
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                if (group == null) {
                    group = new ProductRow(null, null, false, false, new ArrayList<Product>());
                }
                group.addItem(new ProductItem(product));
                // A row is closed when it is full or when the last product has been added.
                if (group.getItems().size() >= itemsPerRow || i == products.size() - 1) {
                    grouped.add(group);
                    group = null;
                }
            }
        }
        return grouped;
    }

    /**
     * Called when a clickable header is tapped; empty here so subclasses can react.
     */
    protected void onGroupBound(ProductRow group) {
    }

    public void bindStoreRow(final StoreRowViewHolder holder, int position) {
        // A product row at this position is safe to cast, because the paging position is routed
        // elsewhere in onBindViewHolder.
        final ProductRow group = (ProductRow) getItem(position);
        holder.headerLayout.setVisibility(group.headerVisible ? View.VISIBLE : View.GONE);
        holder.headerTitle.setText(group.header);

        holder.headerMore.setVisibility(group.clickable ? View.VISIBLE : View.GONE);
        // A null listener on rows that are not clickable clears any listener left by an earlier
        // bind of this reused holder.
        holder.headerLayout.setOnClickListener(group.clickable ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGroupBound(group);
            }
        } : null);
        holder.headerLayout.setClickable(group.clickable);
        holder.headerLayout.setFocusable(group.clickable);

        // Cells past the row's item count are made INVISIBLE rather than GONE, so the filled cells
        // keep their width and position. A row with 1 item in a 3-cell holder hides cells 2 and 3.
        // Visibility is reset to VISIBLE on each bind because holders are reused.
        for (int i = 0; i < holder.items.size(); i++) {
            StoreItemViewHolder itemHolder = holder.items.get(i);
            if (group.getItems().size() < i+1) {
                itemHolder.itemView.setVisibility(View.INVISIBLE);
                continue;
            }
            itemHolder.itemView.setVisibility(View.VISIBLE);
            ProductItem item = (ProductItem) group.getItems().get(i);
            bindProduct(item, itemHolder);
        }
    }

    /**
     * Forwards to the listener when one is set; protected so subclasses can handle taps
     * differently.
     */
    protected void onProductClick(Product product) {
        if (listener != null) { listener.onProductClick(product); }
    }

    /**
     * Returns null when the context or item is null; otherwise builds the header line from the
     * product and the current displayType.
     */
    private String formatPrice(Context context, ProductItem item) {
        String priceStatement = null;
        if (context != null && item != null) {
            priceStatement = ValueUtil.buildProductHeaderLine(context, item.product, displayType);
        }
        return priceStatement;
    }

    private void bindProduct(final ProductItem item, final StoreItemViewHolder holder) {
        // The special-order flag controls the layer that discountLayer refers to.
        holder.discountLayer.setVisibility(item.product.isSpecialOrder() ? View.VISIBLE : View.GONE);
        holder.mainText.setText(ValueUtil.formatStyledText(holder.mainText.getContext(), ValueUtil.getMetaLineText(ValueUtil.getProductTitleValue(holder.mainText.getContext(), item.product))));
        String statement = formatPrice(holder.secondaryText.getContext(), item);
        ViewUtils.setTextOrHide(holder.secondaryText, statement, View.INVISIBLE);
        ViewUtils.displayPrice(item.product, holder.tertiaryText);
        ValueUtil.bindDescription(holder.saleLayer.getContext(), holder.saleLayer, holder.saleText, item.product, R.dimen.text_sale_counter_normal);
        ValueUtil.showDiscountBadge(holder.discountDetails.getContext(), item.product.getProductPrices(), holder.discountDetails);
        // The scale type comes from the display properties chosen in
        // determineItemDisplayProperties.
        holder.mainImage.setScaleType(scaleType);

        int defaultColor = R.color.background_generic_9;

        // A fixed background colour shows behind the image until a bitmap loads successfully.
        holder.mainImage.setBackgroundColor(ContextCompat.getColor(holder.mainImage.getContext(), defaultColor));
        PictureLoader.display(holder.mainImage.getContext(), holder.mainImage);
        String imageUrl = PictureLoader.getImageUrl(item.getProduct().getImage());

        // Loads the product image with the placeholder; the callback removes the background only
        // when a non-null bitmap arrives, and on failure logs the product title.
        PictureLoader.display(holder.mainImage.getContext(), imageUrl, holder.mainImage,
            placeholderRes,
            true, true, true, null, true, new PictureLoader.PictureLoadListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        holder.mainImage.setBackgroundResource(0);
                    }
                }

                @Override
                public void onError() {
                    log.warn("bindProduct ImageUtil onError: " + item.getTitle());
                }
            });

        // The tap listener is replaced on every bind, so a reused cell always reports the product
        // it currently shows.
        final ProductItem fItem = item;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onProductClick(fItem.product);
            }
        });
    }

    /**
     * Holds one row of store items and its header
     */
    public static class StoreRowViewHolder extends RecyclerView.ViewHolder {
        protected final ViewGroup headerLayout;
        protected final TextView headerTitle;
        protected final TextView headerMore;

        /**
         * Cell holders in left-to-right order; their count is whatever itemsPerRow was when the
         * holder was created.
         */
        public final ArrayList<StoreItemViewHolder> items;

        public StoreRowViewHolder(View layout, ArrayList<StoreItemViewHolder> items) {
            super(layout);
            headerLayout = (ViewGroup) layout.findViewById(R.id.layout_store_row_header);
            headerTitle = (TextView) layout.findViewById(R.id.text_store_row_header_title);
            headerMore = (TextView) layout.findViewById(R.id.text_store_row_header_more);

            this.items = items;
        }
    }

    /**
     * A plain holder, not a RecyclerView.ViewHolder; each one belongs to a StoreRowViewHolder and
     * is reused with it.
     */
    public static class StoreItemViewHolder {
        public final View itemView;
        public final TextView mainText;
        public final TextView secondaryText;
        public final TextView tertiaryText;
        public final ImageView mainImage;
        public final ViewGroup saleLayer;
        public final TextView saleText;
        private final TextView discountDetails;
        private final ViewGroup discountLayer;

        public StoreItemViewHolder(View itemView, int layoutWidth, int layoutHeight) {
            super();

            this.itemView = itemView;
            this.discountLayer = (ViewGroup) itemView.findViewById(R.id.layout_store_item_1_club_discount);
            this.mainText = (TextView) itemView.findViewById(R.id.text_store_item_1_main);
            this.secondaryText = (TextView) itemView.findViewById(R.id.text_store_item_1_secondary);
            this.tertiaryText = (TextView) itemView.findViewById(R.id.text_store_item_1_tertiary);
            this.mainImage = (ImageView) itemView.findViewById(R.id.image_store_item_1_main);
            this.saleLayer = (ViewGroup) itemView.findViewById(R.id.layout_sale);
            this.saleText = (TextView) itemView.findViewById(R.id.text_sale);
            this.discountDetails = (TextView) itemView.findViewById(R.id.text_details_discount);

            // The image size is capped only when both dimensions are positive, so the -1 sentinels
            // leave it uncapped.
            if (layoutWidth > 0 && layoutHeight > 0) {
                mainImage.setMaxWidth(layoutWidth);
                mainImage.setMaxHeight(layoutHeight);
            }

        }
    }

    /**
     * Wraps a single product placed in a row cell.
     */
    public static class ProductItem implements Serializable {
        protected final Product product;

        public ProductItem(Product product) {
            this.product = product;
        }

        public Product getProduct() {
            return product;
        }

        /**
         * Reads the title through the wrapped product; used in the image error log.
         */
        public String getTitle() {
            return getProduct().getTitle();
        }
    }

    /**
     * Extends BaseDto so that getItem can return either a row or the PagingItem.
     */
    public static class ProductRow extends BaseDto {
        protected final String key;
        protected String header;
        protected final boolean headerVisible;
        protected final boolean clickable;
        protected final ArrayList<Product> products;
        protected ArrayList<ProductItem> items;

        public ProductRow(String key, String header, boolean headerVisible, boolean clickable, ArrayList<Product> products) {
            this.key = key;
            this.header = header;
            this.headerVisible = headerVisible;
            this.clickable = clickable;
            this.products = products;
        }

        /**
         * Returns null until the first addItem call.
         */
        public ArrayList<ProductItem> getItems() {
            return items;
        }

        public void addItem(ProductItem item) {
            // The list is created on first use.
            if (items == null) { items = new ArrayList<>(); }
            items.add(item);
        }
    }

    /**
     * Order matters: the display properties set aspectRatio, which both calculateMinItemDimensions
     * and calculateItemPositioning use.
     */
    public void calculateLayout(@Nullable final ValueUtil.ItemDisplayProperties suggestedDisplayProperties, @Nullable final ArrayList<Product> products) {
        determineItemDisplayProperties(suggestedDisplayProperties, products);

        /**
         * Calculate the minimum item widths and height available for storing.
         */
        int screenSize[] = AppUtil.getScreenSize(activity);
        boolean tabbarVisible = false;
        calculateMinItemDimensions(tabbarVisible, screenSize);

        /**
         * Calculate the items per row, the width and height of a single item.
         */
        calculateItemPositioning(screenSize);
    }

    public void setData(final ArrayList<Product> products, int pagingState, @Nullable final ValueUtil.ItemDisplayProperties suggestedDisplayProperties, boolean addingItems, boolean forceRedraw) {
        // A null list leaves the rows, the paging item and the view unchanged.
        if (products == null) {
            return;
        }

        // The layout is calculated only while a sentinel remains, so later calls reuse the cell
        // count and size.
        if (itemsPerRow == -1 || itemWidth == -1 || itemHeight == -1) {
            calculateLayout(suggestedDisplayProperties, products);
        }

        if (groups == null) {
            groups = new ArrayList<>();
        }

        // The old row count is captured before clearing so the new rows can be compared with it.
        int groupSize = groups.size();

        /**
         * Assign the data on to this adapter
         */
        groups.clear();
        groups.addAll(groupProducts(products));
        // The paging item is replaced on every call with the state passed in.
        this.pagingItem = new PagingItem(pagingState);

        int positionStart = groupSize;
        int itemCount = groups.size() - groupSize;

        // The rows are rebuilt from the full list, so an incremental update is only used when
        // adding, there were rows before and the count grew. For example, going from 3 to 5 rows
        // refreshes row 2, which may have been short and is now filled, and inserts 2 rows at
        // position 3.
        boolean thereAreNewItemsWhichNeedInsertion = addingItems && groupSize > 0 && groupSize < groups.size();
        if (thereAreNewItemsWhichNeedInsertion) {
            notifyItemChanged(groupSize - 1);
            notifyItemRangeInserted(positionStart, itemCount);
            log.debug("setData: Item add notification - positionStart:" + positionStart + ", count: " + itemCount);
        } else {
            // Every other case falls back to a full refresh.
            forceRedraw = true;
        }

        if (forceRedraw) {
            notifyDataSetChanged();
        }
    }

    /**
     * determine the minimum item width and height from the realistic limitations of the current size of the
     * screen that is only able to display so many pixels
     */
    protected void calculateMinItemDimensions(boolean withBottomTabBar, int screenSize[]) {
        Resources res = activity.getResources();

        this.minItemWidth = res.getDimensionPixelSize(R.dimen.store_item_1_default_width);
        this.minItemHeight = res.getDimensionPixelSize(R.dimen.store_item_1_default_height);


        visibleHeight = calculateVisibleHeightArea(withBottomTabBar, screenSize);

        // When the default height does not fit, the height becomes the visible height and the
        // width follows from aspectRatio: a visible height of 600 with ratio 0.5637 gives a width
        // of 338.
        if (minItemHeight > visibleHeight) {
            log.debug("calculateMinItemDimensions: Adjusted the min width and height from " + minItemHeight + " to " + visibleHeight + " ");
            minItemHeight = visibleHeight;
            minItemWidth = (int) (minItemHeight * aspectRatio);
        }
    }

    /**
     * Calculate how many items there should be per row, their width and height
     *
     * Objective is to fit the maximum amount of items within the given screen, so calculate the minimum item width and
     * divide the available screen width by that, to get the count of items per row.
     * Note that all item sizes must be rounded down, so there might be some extra empty space left.
     * Also note that this might fit many items in one row on an ultra wide display.
     */
    protected void calculateItemPositioning(int screenSize[]) {
        /**
         * Cap the screen width if a maximum width is set
         */
        capScreenWidth(screenSize);

        // The screenSize array has already been capped in place, so index 0 is the capped width.
        Resources res = activity.getResources();

        log.debug("calculateItemPositioning - screenSize: " + screenSize[0] + " x " + screenSize[1]);

        // Four side margins are subtracted from the width.
        int availableWidthForItems = screenSize[0] - res.getDimensionPixelSize(R.dimen.store_item_1_side_margin) * 4; //make sure the white space is big enough

        log.debug("calculateItemPositioning - availableWidthForItems: " + availableWidthForItems + ", itemAssumedWidth: " + minItemWidth);

        // Integer division: 1000 px available with a 300 px minimum gives 3 cells.
        int itemCount = availableWidthForItems / minItemWidth;

        // at least 3 items per row
        if (itemCount < 3) {
            // At least 3 cells are used even if that makes each cell narrower than the minimum
            // width.
            itemCount = 3;
        }
        
        // A smaller cap is raised to itemCount, and a larger one is rounded to the nearest
        // multiple of itemCount. With a cap of 5 and 3 cells, round(1.67) = 2 gives 6; with 4
        // cells, round(1.25) = 1 gives 4.
        if (maxItemsPerGroup < itemCount) {
            maxItemsPerGroup = itemCount;
        } else if (maxItemsPerGroup > itemCount) {
            maxItemsPerGroup = (int) Math.round((double) maxItemsPerGroup / itemCount) * itemCount;
        }
        itemCount = Math.min(itemCount, maxItemsPerGroup);

        log.debug("calculateItemPositioning - itemCount: " + itemCount + ", maxItemsInGroup: " + maxItemsPerGroup);

        this.itemsPerRow = itemCount;

        // Width uses integer division, so leftover pixels stay empty: 1000 / 3 = 333 px wide, and
        // 333 / 0.5637 gives a height of 590 px.
        this.itemWidth = (int) (availableWidthForItems / itemCount);
        this.itemHeight = (int) (itemWidth / aspectRatio);
    }

    /**
     * Calculate how much height remains after the space taken in by other elements on the screen
     */
    protected int calculateVisibleHeightArea(boolean withBottomTabBar, int screenSize[]) {
        // Subtracts the status bar and three bars that are each assumed to be one action bar high.
        // A 1920 px screen with a 72 px status bar and a 168 px action bar leaves 1344 px.
        int statusbarHeight = AppUtil.getStatusBarHeight((Context) activity);
        int actionbarHeight = AppUtil.getActionBarHeight(activity);
        log.debug("calculateVisibleHeightArea - screenSize " + Arrays.toString(screenSize));
        // Caps the width in the caller's array, which calculateItemPositioning then reads.
        capScreenWidth(screenSize);

        int tabbarHeight = actionbarHeight;
        int categoryBarHeight = actionbarHeight;
        int filledHeight = statusbarHeight + actionbarHeight + categoryBarHeight + tabbarHeight;

        int screenHeight = screenSize[1];
        int visibleHeight = screenHeight - filledHeight;

        log.debug("calculateVisibleHeightArea - statusbarHeight " + statusbarHeight);
        log.debug("calculateVisibleHeightArea - actionbarHeight " + actionbarHeight);
        log.debug("calculateVisibleHeightArea - tabbarHeight " + tabbarHeight);
        log.debug("calculateVisibleHeightArea - categoryBarHeight " + categoryBarHeight);
        log.debug("calculateVisibleHeightArea - " + filledHeight + " already filled from " + screenHeight + ", remaining: " + visibleHeight);
        return visibleHeight;
    }

    /**
     * Set the display parameters from the suggested properties, or else from the products
     */
    protected void determineItemDisplayProperties(@Nullable final ValueUtil.ItemDisplayProperties suggestedDisplayProperties ,final ArrayList<Product> products) {
        // The suggested properties win; without them the products decide, and with neither the
        // defaults are used.
        ValueUtil.ItemDisplayProperties props;
        if (suggestedDisplayProperties != null) {
            log.debug("determineItemDisplayProperties - suggested props given, using that ..");
            props = suggestedDisplayProperties;
        } else if (products == null) {
            log.debug("determineItemDisplayProperties - no suggested props or products, using the default props ..");
            props = new ValueUtil.ItemDisplayProperties();
        } else {
            log.debug("determineItemDisplayProperties - no suggested props, using products to determine ..");
            props = ValueUtil.determineDisplayPropertiesForList(products);
        }

        // All four fields are overwritten, replacing the constructor defaults.
        this.displayType = props.displayType;
        this.aspectRatio = props.itemRatio;
        this.scaleType = props.scaleType;
        this.placeholderRes = props.placeholderRes;
    }

    /**
     * See if the dimensions need to be capped
     */
    protected int[] capScreenWidth(int[] screenSize) {
        // Changes the given array in place and returns the same array.
        if (maxScreenWidth != -1 && screenSize[0] > maxScreenWidth) {
            screenSize[0] = maxScreenWidth;
        }
        return screenSize;
    }

    @Override
    public int getItemCount() {
        // The paging row adds one position after the product rows.
        return groups.size() + (hasPagingItem() ? 1 : 0);
    }

    private boolean hasPagingItem() {
        // NONE counts as absent, the same as a null item.
        return pagingItem != null && pagingItem.type != PagingState.NONE;
    }

    /**
     * Paging logic
     */
    public static class PagingItem extends BaseDto {
        /**
         * Holds one of the PagingState constants.
         */
        protected final int type;

        public PagingItem(int type) {
            this.type = type;
        }
    }

    private RecyclerView.ViewHolder createPagingViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.paging_list_item, parent, false);
        return new PagingViewHolder(layout);
    }

    /**
     * NONE is never bound because that row is not counted. LOADING shows progress and turns clicks
     * off; EMPTY shows the empty layout and a tap calls onLoadMore. Any other value leaves the
     * reused views as they were.
     */
    private void bindPagingItem(PagingViewHolder holder, int position) {
        PagingItem pagingItem = (PagingItem) getItem(position);

        switch (pagingItem.type) {
            case PagingState.NONE:
                break;
            case PagingState.LOADING:
                holder.progressView.setVisibility(View.VISIBLE);
                holder.emptyLayout.setVisibility(View.INVISIBLE);
                holder.itemView.setClickable(false);
                holder.itemView.setOnClickListener(null);
                break;
            case PagingState.EMPTY:
                holder.progressView.setVisibility(View.INVISIBLE);
                holder.emptyLayout.setVisibility(View.VISIBLE);
                holder.itemView.setClickable(true);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onLoadMore();
                        }
                    }
                });
                break;
        }
    }

    public void setPagingState(int state) {
        // Visibility before and after decides whether the row at groups.size() is removed,
        // inserted or refreshed.
        boolean wasVisible = hasPagingItem();
        this.pagingItem = new PagingItem(state);
        boolean nowVisible = hasPagingItem();

        if (wasVisible && !nowVisible) {
            notifyItemRemoved(groups.size());
        } else if (!wasVisible && nowVisible) {
            notifyItemInserted(groups.size());
        } else {
            notifyItemChanged(groups.size());
        }
    }

    /**
     * Holds the progress indicator and the empty layout that bindPagingItem switches between.
     */
    public static class PagingViewHolder extends RecyclerView.ViewHolder {
        protected final ProgressView progressView;
        protected final ViewGroup emptyLayout;

        public PagingViewHolder(View layout) {
            super(layout);
            progressView = (ProgressView) layout.findViewById(R.id.progress_paging);
            TextView emptyText = (TextView) layout.findViewById(R.id.text_paging_empty);
            emptyLayout = (ViewGroup) layout.findViewById(R.id.layout_paging_empty);
        }
    }

    /**
     * Paging row states: NONE hides the row, LOADING shows progress, EMPTY offers a tap to load
     * more.
     */
    public static class PagingState {
        public static final int NONE = 0;
        public static final int LOADING = 1;
        public static final int EMPTY = 2;
    }
}
