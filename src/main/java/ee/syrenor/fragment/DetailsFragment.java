/*
 * Shows one product's detail screen, loading its data through SessionManager and updating the
 * views as Otto events arrive. onResume asks for details unless a fresh copy is held.
 * onProductDetailsUpdated stores them and runs displayDetails, which fills the pricing card,
 * subscription grid, videos, gallery, suggestions and other blocks. Cart and wish-list actions
 * show a progress dialog under the same tag as their request, so the matching update or failure
 * handler can dismiss it by that tag. YouTube thumbnail loaders are tracked so that requestExit
 * can hold off finishing the activity until pending thumbnail initializations report or expire.
 */
package ee.syrenor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import ee.syrenor.R;
import ee.syrenor.activity.AvailabilityActivity;
import ee.syrenor.activity.BaseAuthActivity;
import ee.syrenor.activity.DetailsActivity;
import ee.syrenor.activity.GiftCardEntryActivity;
import ee.syrenor.activity.ImagesActivity;
import ee.syrenor.activity.LoginActivity;
import ee.syrenor.activity.YoutubePlayerActivity;
import ee.syrenor.adapter.GalleryPagerAdapter;
import ee.syrenor.adapter.NamedSpinnerAdapter;
import ee.syrenor.adapter.ProductListAdapter;
import ee.syrenor.adapter.StoreRowAdapter;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.dto.Category;
import ee.syrenor.dto.DisplayPrices;
import ee.syrenor.dto.NamedObjectWrapper;
import ee.syrenor.dto.ProductDetailsResp;
import ee.syrenor.dto.ProductSubscription;
import ee.syrenor.dto.YoutubeVideoInfoResp;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.image.PictureLoader;
import ee.syrenor.network.api.base.inter.NamedObject;
import ee.syrenor.network.api.magento.dto.PictureData;
import ee.syrenor.network.api.magento.dto.Product;
import ee.syrenor.network.api.magento.dto.ProductDetails;
import ee.syrenor.network.api.magento.dto.ProductListItemImage;
import ee.syrenor.network.api.magento.dto.ShoppingCartGiftCardProductInput;
import ee.syrenor.network.api.magento.dto.ShoppingCartItem;
import ee.syrenor.network.api.magento.dto.ShoppingCartResp;
import ee.syrenor.network.api.magento.dto.WishListItem;
import ee.syrenor.network.api.magento.dto.WishListResp;
import ee.syrenor.ui.ObservableSpinner;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.CurrencyFormatUtils;
import ee.syrenor.util.DateUtils;
import ee.syrenor.util.ValueUtil;
import ee.syrenor.util.ViewAnimations;
import ee.syrenor.util.ViewUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the details of a single product.
 */
public class DetailsFragment extends EmptyStateFragment {
    /**
     * Amount of time after which we want to update the data regardless whether we have new data or not. 4 minutes
     */
    private final static long LAST_UPDATE_TTL = 1000 * 60 * 4;

    /**
     * Bundle key for the e-gift card amount spinner position, restored into savedSpinnerPosition
     * and applied when details are shown again without an initial selection.
     */
    private static final String SELECTED_PRICE_STATE_KEY = DetailsFragment.class.getName() + ".STATE_SELECTED_PRICE";

    /**
     * Argument key for the product id that newInstance stores and getProductId reads back, so the
     * id survives fragment recreation.
     */
    private static final String ARG_PRODUCT_ID = "ee.syrenor.ARG_PRODUCT_ID";
    private static final String ARG_SUBSCRIPTION = "ee.syrenor.ARG_SUBSCRIPTION";
    private static final String EXTRA_IMAGES = "ee.syrenor.EXTRA_IMAGES";
    private static final String EXTRA_SELECTED_INDEX = "ee.syrenor.EXTRA_SELECTED_INDEX";
    /**
     * Prefix of the key-value store key for the last loaded ProductDetails; stateKey appends the
     * product id so each product's details are stored separately and are not put in the Bundle.
     */
    private static final String STATE_LAST_DETAILS = "ee.syrenor.STATE_LAST_DETAILS_";
    /**
     * Bundle key for lastUpdateTime, so the freshness check in requestDetailsIfNeeded keeps
     * working after recreation.
     */
    private static final String UPDATE_TIMESTAMP_STATE_KEY = "ee.syrenor.STATE_LAST_DETAILS_UPDATE_TIMESTAMP";
    /**
     * Bundle key for maxItemsPerRow; keeping it avoids recomputing the value and keeps the details
     * request parameter the same across recreation.
     */
    private static final String STATE_MAX_ITEMS_PER_ROW = "ee.syrenor.STATE_MAX_ITEMS_PER_ROW";

    /**
     * Request tags also serve as the tags of the progress dialogs shown while a request runs; the
     * details tag gets the product id appended in detailsRequestTag.
     */
    private static final String TAG_REQUEST_GET_PRODUCT_DETAILS = "ee.syrenor.DetailsFragment.TAG_REQUEST_GET_PRODUCT_DETAILS";
    private static final String TAG_REQUEST_ADD_TO_SHOPPING_CART = "ee.syrenor.DetailsFragment.TAG_REQUEST_ADD_TO_SHOPPING_CART";
    private static final String TAG_REQUEST_REMOVE_FROM_SHOPPING_CART =
            "ee.syrenor.DetailsFragment.TAG_REQUEST_REMOVE_FROM_SHOPPING_CART";
    private static final String TAG_REQUEST_ADD_TO_WISH_LIST = "ee.syrenor.DetailsFragment.TAG_REQUEST_ADD_TO_WISH_LIST";
    private static final String TAG_REQUEST_REMOVE_FROM_WISH_LIST = "ee.syrenor.DetailsFragment.TAG_REQUEST_REMOVE_FROM_WISH_LIST";
    /**
     * Tag of the retry/cancel dialog shown when the first details load fails;
     * requestDetailsIfNeeded skips a non-forced request while it is showing.
     */
    private static final String TAG_DIALOG_FAIL_GET_PRODUCT_DETAILS =
            "ee.syrenor.DetailsFragment.TAG_DIALOG_FAIL_GET_PRODUCT_DETAILS";
    private static final String TAG_DIALOG_PROGRESS_GET_PRODUCT_DETAILS =
            "ee.syrenor.DetailsFragment.TAG_DIALOG_PROGRESS_GET_PRODUCT_DETAILS";
    /**
     * Tag of the out-of-stock dialog after a failed first details load; any event from it finishes
     * the activity.
     */
    private static final String TAG_DIALOG_ADD_FROM_SHOPPING_CART_OOS =
            "ee.syrenor.DetailsFragment.TAG_DIALOG_ADD_FROM_SHOPPING_CART_OOS";
    /**
     * Tag of the e-subscription disclaimer; its positive button carries the chosen subscription
     * back in the event bundle.
     */
    private static final String TAG_DIALOG_E_SUBSCRIPTION_DISCLAIMER =
            "ee.syrenor.DetailsFragment.TAG_DIALOG_E_SUBSCRIPTION_DISCLAIMER";

    /**
     * Request codes that onActivityResult tells apart: a finished login and gift card entry
     * started for the cart or for the wish list.
     */
    private static final int LOGIN_REQUEST_CODE = 1;
    private static final int EGIFTCARD_FOR_CART_REQUEST_CODE = 13;
    private static final int EGIFTCARD_FOR_WISHLIST_REQUEST_CODE = 14;

    /**
     * Every YouTube thumbnail view created here; releaseThumbnails clears their bitmaps before the
     * video blocks are rebuilt or the view is destroyed.
     */
    private volatile ArrayList<ImageView> thumbViews = new ArrayList<>();
    /**
     * Thumbnail views whose YouTube initialization has not yet reported back; while any unexpired
     * entry is present, requestExit defers the exit.
     */
    private volatile ArrayList<ExpiringLoader> pendingLoaders = new ArrayList<>();
    /**
     * Thumbnail loaders that are still loading; each one is removed and released after its first
     * thumbnail loads or fails, or in bulk by releaseYoutubeLoaders.
     */
    private volatile ArrayList<YouTubeThumbnailLoader> youtubeLoaders = new ArrayList<>();
    /**
     * Maps a video location to the text view that shows its duration; entries are removed when the
     * video info arrives or its request fails.
     */
    private HashMap<String, DurationView> videoInfoViews = new HashMap<>();
    /**
     * Drawables of loaded thumbnails keyed by video location, so rebuilding the video blocks
     * reuses them instead of starting new loaders; cleared in onDestroyView.
     */
    private HashMap<String, Drawable> thumbnailCache = new HashMap<>();

    private View rootView;
    private ImageView thumbImage;
    private FrameLayout thumbFrame;
    private ViewGroup saleContainer;
    private TextView saleText;
    private LinearLayout metaContainer;
    private View descriptionBlock;
    private TextView descriptionText;
    private ViewGroup suggestionsBlock;
    private ViewGroup suggestionsContainer;
    private ViewGroup pricingContainer;
    private ViewGroup videoMainContainer;
    private LinearLayout contentContainer;
    private ViewGroup videosBlock;
    private GridLayout videosGrid;
    private TextView videosTitle;
    private TextView wishListButton;
    private ObservableSpinner amountSpinner;
    private NamedSpinnerAdapter priceAdapter;
    private ViewGroup subscriptionsBlock;
    private GridLayout subscriptionsGrid;

    private ViewGroup galleryBlock;
    private ViewGroup galleryGrid;
    private TextView galleryTitle;
    private CardView priceDescriptionCard;
    private TextView priceDescriptionText;

    private TextView priceCurrent;
    private TextView priceInShop;
    private TextView priceUnit;
    private TextView priceNormal;
    private TextView shippingText;
    private TextView availabilityText;
    private TextView discountText;
    private TextView collateralText;

    /**
     * The shopping cart item found from loaded shopping cart, if product is in cart.
     */
    private ShoppingCartItem cartItem;

    private WishListItem wishListItem;
    private FloatingActionButton addToCartButton;
    private ProductSubscription subscription;
    /**
     * -1 means not computed yet; onCreateView computes it once and it is sent as a string with
     * each details request.
     */
    private int maxItemsPerRow = -1;
    /**
     * Indexes 0 and 1 feed the grid widths and content height; indexes 2 and 3 size the gallery
     * pager.
     */
    private int[] screenSize;
    /**
     * Screen height minus the status and action bar heights, used as the limit when sizing the
     * main video block.
     */
    private int contentHeight;

    private ProductDetails productDetails;
    private long lastUpdateTime;

    /**
     * Set by requestExit when thumbnail loaders were still pending; checkExit finishes the
     * activity once none remain.
     */
    private boolean exitRequested;
    /**
     * Spinner position restored from state, -1 when none was saved.
     */
    private int savedSpinnerPosition = -1;

    /**
     * @param productId The initial product id.
     */
    public static DetailsFragment newInstance(String productId) {
        // Only the product id is passed in; everything else is loaded after the fragment resumes.
        final DetailsFragment fragment = new DetailsFragment();

        final Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_ID, productId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * E-gift cards first go through GiftCardEntryActivity, and the add then happens in
     * onActivityResult with the entered data. Other products are added at once with no gift card
     * input, and onWishListUpdated or onRequestFailed dismisses the progress dialog by the shared
     * tag.
     */
    private void addToWishList() {
        logger.debug("startAddToWishList: " + getProductId());

        // An e-gift card needs its details entered first, so we jump into the gift card details entry screen, else we just
        // go on.
        if (productDetails != null && Category.isEGiftCard(productDetails.getCategoryIds())) {
            logger.debug("startAddWishList: " + getProductId() + " is e-gift card, need to fill in data first.");
            GiftCardEntryActivity.startForResult(this, productDetails, EGIFTCARD_FOR_WISHLIST_REQUEST_CODE);
        } else {
            DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_ADD_TO_WISH_LIST);
            SessionManager.getInstance(getActivity()).addToWishList(productDetails, TAG_REQUEST_ADD_TO_WISH_LIST, null);
        }
    }

    /**
     * Removes one unit of the tracked cart item; a null cartItem means the product is not known to
     * be in the cart, so nothing is sent. The response arrives in onShoppingCartUpdated under the
     * remove tag.
     */
    private void removeFromCart() {
        if (cartItem == null) {
            return;
        }

        logger.debug("startRemoveFromCart: " + getProductId());
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_REMOVE_FROM_SHOPPING_CART);
        SessionManager.getInstanceFromActivity(this).removeFromCart(cartItem, 1, TAG_REQUEST_REMOVE_FROM_SHOPPING_CART);
    }

    /**
     * Makes the activity call onCreateOptionsMenu again, so the share menu picks up the title of
     * newly loaded details.
     */
    private void invalidateMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Text, color and icon all switch on whether wishListItem is set, so this must be called after
     * every change to that field.
     */
    private void updateWishListButton() {
        wishListButton.setText(getString(wishListItem != null ? R.string.btn_open_wishlist : R.string.btn_add_to_wishlist));
        wishListButton.setTextColor(
                getResources().getColorStateList(wishListItem != null ? R.color.selectable_3 : R.color.selectable_9));
        wishListButton.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(wishListItem != null ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark), null, null,
                null);
    }

    /**
     * Each loader serves one thumbnail: on success or error it is released and, when removeLoader
     * is set, dropped from youtubeLoaders so releaseYoutubeLoaders will not release it again. On
     * success the drawable is cached under its location so the next rebuild skips loading.
     */
    private YouTubeThumbnailLoader.OnThumbnailLoadedListener createThumbnailCallback(final YouTubeThumbnailLoader loader,
                                                                                     final boolean removeLoader) {
        return new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
            @Override
            public void onThumbnailError(YouTubeThumbnailView thumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                logger.debug("getLoaderReleaseAction onThumbnailError - release: " + loader);
                loader.release();
                if (removeLoader && youtubeLoaders != null) {
                    youtubeLoaders.remove(loader);
                    logger.debug("getLoaderReleaseAction onThumbnailError - remove: " + loader);
                }
            }

            @Override
            public void onThumbnailLoaded(YouTubeThumbnailView thumbnailView, String location) {
                logger.debug("getLoaderReleaseAction onThumbnailLoaded - release: " + loader + "" + location);
                loader.release();
                if (removeLoader && youtubeLoaders != null) {
                    youtubeLoaders.remove(loader);
                    logger.debug("getLoaderReleaseAction onThumbnailLoaded - remove: " + loader);
                }

                // Cache the drawable for later use, so we do not need to loading it again and again.
                thumbnailCache.put(location, thumbnailView.getDrawable());
            }
        };
    }

    /**
     * Returns the id to use as the video info request tag, or null when there is no text view to
     * fill or the id is empty, in which case nothing is registered and onYoutubeVideoInfoUpdated
     * ignores the response.
     */
    private String registerVideoInfoView(String videoId, TextView textDuration, View cardView) {
        if (textDuration != null && !TextUtils.isEmpty(videoId)) {
            videoInfoViews.put(videoId, new DurationView(textDuration, cardView));
            return videoId;
        } else {
            return null;
        }
    }

    /**
     * Text is chosen in order: preorder info for preorders, then the shipping info, then
     * out-of-stock when isSellable(99) is false, otherwise shipping with a not-available value.
     * For example, a sellable product with empty shipping info gets the not-available text, and
     * null details also fall through to that last case.
     */
    private void displayShippingInfo(TextView shippingText, ProductDetails productDetails) {
        if (shippingText == null) {
            return;
        }

        shippingText.setText(
                productDetails != null && productDetails.isPreorder() ? getString(R.string.text_preorder_delivery_x,
                        productDetails.getPreorderInfo())
                        : productDetails != null && !TextUtils.isEmpty(productDetails.getShippingInfo()) ?
                        getString(R.string.text_shipping_in_x, productDetails.getShippingInfo())
                        : productDetails != null && !productDetails.isSellable(99) ?
                        getString(R.string.title_out_of_stock)
                        : getString(R.string.text_shipping_in_x, getString(R.string.text_na)));
    }

    private void displaySubscriptionCard(ProductSubscription subscription) {
        if (getActivity() == null) {
            return;
        }

        // The null check reads the field, which displayDetails sets before calling here with that
        // same value.
        if (this.subscription == null) {
            /**
             * We have no subscriptions for which to act.
             */
            pricingContainer.setVisibility(View.GONE);
            return;
        }

        // Any pricing layout inflated earlier is reused, so the view lookups below run only on the
        // first call after onCreateView emptied the container. The discount badge is looked up in
        // contentContainer, not in the inflated layout.
        if (pricingContainer.getChildCount() == 0) {
            /**
             * This is a first call on this method, we have not inflated the content yet.
             */
            LayoutInflater.from(getActivity()).inflate(R.layout.include_detail_card_content_magazine, pricingContainer, true);
            priceCurrent = pricingContainer.findViewById(R.id.text_detail_price_current);
            priceUnit = pricingContainer.findViewById(R.id.text_detail_price_unit);
            priceNormal = pricingContainer.findViewById(R.id.text_detail_price_normal);
            shippingText = pricingContainer.findViewById(R.id.text_detail_shipping);
            collateralText = pricingContainer.findViewById(R.id.text_detail_collateral);
            discountText = contentContainer.findViewById(R.id.text_subscription_discount);
        }

        pricingContainer.setVisibility(View.VISIBLE);
        // Builds the subscription name, a separator and then the campaign total with price styling
        // from appendPrice.
        SpannableStringBuilder priceCurrentText = new SpannableStringBuilder();
        priceCurrentText.append(getString(R.string.text_separator_x_space, subscription.getName()));
        priceCurrentText.append(getString(R.string.text_separator_4));
        appendPrice(subscription.getPriceTotalWithCampaign(), priceCurrentText);
        priceCurrent.setText(priceCurrentText);

        priceUnit.setText(getString(R.string.text_x_per_issue_2, CurrencyFormatUtils.formatEuro(getActivity(), subscription.getPriceUnit())));
        displayShippingInfo(shippingText, productDetails);

        // Campaign subscriptions show the normal total as a separate line and a discount badge;
        // the percentage is negated, so a 20 campaign percentage is shown formatted as -20.
        if (subscription.isCampaign()) {
            priceNormal.setText(getString(R.string.text_normal_price_x, CurrencyFormatUtils.formatEuro(getActivity(), subscription.getPriceTotal())));
            priceNormal.setVisibility(View.VISIBLE);
        } else {
            priceNormal.setVisibility(View.GONE);
        }
        // E-subscriptions show the collateral price as well.
        if (subscription.isESubscription()) {
            collateralText.setText(getString(R.string.text_collateral_x, CurrencyFormatUtils.formatEuro(getActivity(), subscription.getCollateralPrice())));
            collateralText.setVisibility(View.VISIBLE);
        } else {
            collateralText.setVisibility(View.GONE);
        }
        if (subscription.isCampaign()) {
            discountText.setText(CurrencyFormatUtils.formatPercent(getActivity(), subscription.getCampaignPercentage().negate()));
            discountText.setVisibility(View.VISIBLE);
        } else {
            discountText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one subscription tile inside a FrameLayout whose right and bottom padding make the
     * gaps between grid cells; the outer size is the item size plus those margins, so cells line
     * up without GridLayout spacing. Clicks go to onSubscriptionClicked, which may show the
     * e-subscription disclaimer first.
     */
    private void addSubscriptionGridItem(final ProductSubscription subscription, int itemWidthWithPadding, int itemHeight,
                                         boolean needsSidePadding, boolean needsBottomPadding) {
        if (getActivity() == null) {
            return;
        }

        if (subscription == null) {
            logger.warn("displaySubscriptions addSubscriptionGridItem: Invalid video!!");
            return;
        }

        logger.debug("displaySubscriptions addSubscriptionGridItem - itemWidthWithPadding: " + itemWidthWithPadding + ", itemHeight: "
                + itemHeight + ", needsSidePadding: " + needsSidePadding + ", needsBottomPadding: " + needsBottomPadding);

        final View subscriptionsItemView = LayoutInflater.from(getActivity())
                .inflate(R.layout.include_subscription_grid_item, subscriptionsGrid, false);

        TextView textSubscriptionName = subscriptionsItemView.findViewById(R.id.text_subscription_name);
        textSubscriptionName.setText(subscription.getName());

        TextView textSubscriptionDiscount = subscriptionsItemView.findViewById(R.id.text_subscription_discount);
        TextView textSubscriptionCollateral = subscriptionsItemView.findViewById(R.id.text_subscription_collateral);

        // E-subscriptions show their collateral instead of a discount, even during a campaign;
        // other subscriptions show the negated campaign percentage only when a campaign is active.
        if (subscription.isESubscription()) {
            textSubscriptionCollateral.setText(
                    getString(R.string.text_plus_x_collateral, CurrencyFormatUtils.formatEuro(getActivity(), subscription.getCollateralPrice())));
            textSubscriptionDiscount.setVisibility(View.GONE);
            textSubscriptionCollateral.setVisibility(View.VISIBLE);
        } else {
            if (subscription.isCampaign()) {
                textSubscriptionDiscount.setText(CurrencyFormatUtils.formatPercent(getActivity(), subscription.getCampaignPercentage().negate()));
                textSubscriptionDiscount.setVisibility(View.VISIBLE);
            } else {
                textSubscriptionDiscount.setVisibility(View.GONE);
            }
            textSubscriptionCollateral.setVisibility(View.GONE);
        }

        TextView textSubscriptionPriceTotal = subscriptionsItemView.findViewById(R.id.text_subscription_price_total);
        textSubscriptionPriceTotal
                .setText(CurrencyFormatUtils.formatEuro(getActivity(), subscription.getPriceTotalWithCampaign()));
        // The total is drawn in a highlight color only for campaign prices.
        textSubscriptionPriceTotal.setTextColor(
                getResources().getColor(subscription.isCampaign() ? R.color.text_generic_1 : R.color.text_generic_8));

        TextView textSubscriptionPriceUnit = subscriptionsItemView.findViewById(R.id.text_subscription_price_unit);
        textSubscriptionPriceUnit
                .setText(getString(R.string.text_x_per_issue, CurrencyFormatUtils.formatEuro(getActivity(), subscription.getPriceUnit())));

        ImageView imageView = subscriptionsItemView.findViewById(R.id.image_subscription);
        // The product image is loaded only when the product has one in the session's image
        // repository; otherwise the tile keeps what its layout shows.
        if (productDetails.hasImage(SessionManager.getInstanceFromActivity(this).getImageRepository())) {
            PictureLoader.display(getActivity(), PictureLoader.getImageUrl(productDetails.getImage()), imageView,
                    ee.syrenor.R.drawable.ic_smaller_placeholder_magazine, false, true, true, null, true,
                    new PictureLoader.PictureLoadListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }

        subscriptionsItemView.setOnClickListener(v -> onSubscriptionClicked(productDetails.getProductId(), subscription));

        int marginSide = needsSidePadding ? getResources().getDimensionPixelSize(R.dimen.subscription_grid_min_margin) : 0;
        int marginBottom = needsBottomPadding ? getResources().getDimensionPixelSize(R.dimen.subscription_grid_min_margin) : 0;

        FrameLayout gridItemContainer = new FrameLayout(getActivity());
        gridItemContainer.setPadding(0, 0, marginSide, marginBottom);
        gridItemContainer.setLayoutParams(new GridLayout.LayoutParams(
                new FrameLayout.LayoutParams(itemWidthWithPadding + marginSide, itemHeight + marginBottom)));
        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(itemWidthWithPadding, itemHeight, Gravity.CENTER);
        gridItemContainer.addView(subscriptionsItemView, itemParams);

        subscriptionsGrid.addView(gridItemContainer);
    }

    /**
     * Drops pending entries whose wrapped view is the same instance as grabber, comparing by
     * identity.
     */
    private void removeLoadersFor(Object grabber) {
        if (pendingLoaders == null || pendingLoaders.size() == 0) {
            return;
        }

        Iterator<ExpiringLoader> iterator = pendingLoaders.iterator();
        while (iterator.hasNext()) {
            ExpiringLoader el = iterator.next();
            if (el.matches(grabber)) {
                iterator.remove();
            }
        }
    }

    /**
     * Builds one video tile, starts its thumbnail load and asks for its duration. The tile height
     * adds the card text area to the thumbnail height, and the thumbnail view is created in code
     * and put at index 0 of the frame so it sits under the layout's other children.
     */
    private void addVideoGridItem(final String location, int itemWidthWithPadding, int itemHeight,
                                  boolean needsSidePadding, boolean needsBottomPadding) {
        if (getActivity() == null) {
            return;
        }

        if (TextUtils.isEmpty(location)) {
            logger.warn("displayVideos addVideoGridItem: Invalid video!!");
            return;
        }

        logger.debug("displayVideos addVideoGridItem - itemWidthWithPadding: " + itemWidthWithPadding + ", itemHeight: " + itemHeight
                + ", needsSidePadding: " + needsSidePadding + ", needsBottomPadding: " + needsBottomPadding);

        final View videoItemView = LayoutInflater.from(getActivity()).inflate(R.layout.include_video_grid_item, videosGrid, false);
        ViewGroup videoFrame = videoItemView.findViewById(R.id.layout_thumb_container);

        final YouTubeThumbnailView thumbView = new YouTubeThumbnailView(getActivity().getApplicationContext());
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbView.setImageResource(R.drawable.placeholder_banner_video);
        videoFrame.addView(thumbView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Registered so releaseThumbnails can clear its bitmap later.
        thumbViews.add(thumbView);

        TextView textThumbDuration = videoItemView.findViewById(R.id.text_thumb_video_duration);
        logger.debug("textThumbDuration = " + textThumbDuration.getText());

        int marginSide = needsSidePadding ? getResources().getDimensionPixelSize(R.dimen.video_grid_min_margin) : 0;
        int marginBottom = needsBottomPadding ? getResources().getDimensionPixelSize(R.dimen.video_grid_min_margin) : 0;
        int horizontalTextExtra = getResources().getDimensionPixelSize(R.dimen.video_grid_item_card_text_area);

        FrameLayout gridItemContainer = new FrameLayout(getActivity());
        gridItemContainer.setPadding(0, 0, marginSide, marginBottom);
        logger.debug("displayVideos addVideoGridItem - Params 1");
        gridItemContainer.setLayoutParams(new GridLayout.LayoutParams(
                new FrameLayout.LayoutParams(itemWidthWithPadding + marginSide, itemHeight + marginBottom + horizontalTextExtra)));
        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(itemWidthWithPadding, itemHeight + horizontalTextExtra,
                Gravity.CENTER);
        logger.debug("displayVideos addVideoGridItem - Params 2");

        gridItemContainer.addView(videoItemView, itemParams);
        videosGrid.addView(gridItemContainer);

        // Clicking opens the player with the product title and this video location.
        videoItemView.setOnClickListener(
                v -> YoutubePlayerActivity.start(getActivity(),
                        ValueUtil.getMetaLineText(ValueUtil.getProductTitleValue(getActivity(), productDetails)),
                        location));

        // A cached drawable skips the loader entirely, so no pending entry is made and a requested
        // exit is not delayed by this tile.
        if (thumbnailCache.containsKey(location)) {
            thumbView.setImageDrawable(thumbnailCache.get(location));
            logger.debug("displayVideos addVideoGridItem: " + location + " we have the image already, using the same one ..");
        } else {
            // The pending entry is added before initialize so that requestExit, if called in
            // between, waits for this view.
            pendingLoaders.add(new ExpiringLoader(thumbView));
            thumbView.initialize("", new YouTubeThumbnailView.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubeThumbnailView initializedYouTubeThumbnailView,
                                                    YouTubeThumbnailLoader loader) {
                    // If the activity is gone or finishing the loader is released at once and
                    // never tracked.
                    if (getActivity() == null || getActivity().isFinishing() || youtubeLoaders == null) {
                        logger.debug("Activity is dying, releasing the loader right away");
                        loader.release();
                        return;
                    }

                    // Drop the pending entry for this view, so that a requested exit is not held back by it.
                    removeLoadersFor(thumbView);

                    // When an exit was requested and this was the last pending view, the activity
                    // is finished and the video is not loaded.
                    if (checkExit()) {
                        return;
                    }

                    youtubeLoaders.add(loader);
                    loader.setOnThumbnailLoadedListener(createThumbnailCallback(loader, true));
                    loader.setVideo(location);
                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView initializedYouTubeThumbnailView,
                                                    YouTubeInitializationResult error) {
                    logger.error("onInitializationFailure - location: " + location, error);

                    // Drop the pending entry for this view, then exit if that was requested.
                    removeLoadersFor(thumbView);
                    checkExit();
                }
            });
        }

        logger.debug("video.getLocation() " + location);
        // The duration request is tagged with the location returned by registerVideoInfoView,
        // which is how onYoutubeVideoInfoUpdated finds the text view to fill.
        SessionManager.getInstance(getActivity())
                .requestYoutubeVideoInfo(location, registerVideoInfoView(location, textThumbDuration, gridItemContainer));
    }

    /**
     * Short snackbar on the activity's content view; its undo action runs the given listener.
     */
    private void showUndoSnackbar(String message, View.OnClickListener undoClickedListener) {
        if (getActivity() == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
        snackbar.setAction(ee.syrenor.R.string.text_undo, undoClickedListener);
        snackbar.show();
    }

    /**
     * E-subscriptions first show a disclaimer about the collateral, with an extra paragraph when
     * the price is a rough estimate; the subscription travels in the dialog bundle and
     * onDialogEvent adds it to the cart after the positive button. Other subscriptions, including
     * null, go straight to addSubscriptionToCart.
     */
    private void onSubscriptionClicked(String productId, ProductSubscription subscription) {
        if (subscription != null && subscription.isESubscription()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(ARG_SUBSCRIPTION, subscription);
            StringBuilder message = new StringBuilder();
            AppUtil.appendWithSeparator(message, getString(R.string.text_required_collateral), "\n\n");
            if (subscription.isRoughPriceEstimation()) {
                AppUtil.appendWithSeparator(message, getString(R.string.text_estimated_pricing), "\n\n");
            }
            MessageDialogFragment dialog = MessageDialogFragment
                    .newInstance(getString(ee.syrenor.R.string.title_esubscription_disclaimer), message.toString(),
                            getString(ee.syrenor.R.string.btn_continue), getString(ee.syrenor.R.string.btn_cancel), null, bundle);
            DialogUtil.showDialogFragment(this, dialog, TAG_DIALOG_E_SUBSCRIPTION_DISCLAIMER);
        } else {
            addSubscriptionToCart(subscription);
        }
    }

    /**
     * Spans cover only the appended range, recorded as start and end before and after appending,
     * so earlier text in dest keeps its own style. For example, appending to a builder of length
     * 12 styles from index 12 to its new length.
     */
    private void appendPrice(BigDecimal price, SpannableStringBuilder dest) {
        if (getActivity() == null) {
            return;
        }
        int start = dest.length();
        dest.append(CurrencyFormatUtils.formatPriceWithLabel(getActivity(), price, R.string.text_currency_x_y_2, R.string.text_currency_euro_1));
        int end = dest.length();
        dest.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_generic_1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dest.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, getResources().getDimensionPixelSize(R.dimen.text_price_1), null, null),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dest.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Lays out the subscription tiles in as many equal columns as fit the screen width minus both
     * side margins. For example, 1000 px available with 300 px items and a 20 px margin gives 1000
     * / 320 = 3 columns, each (1000 - 2 * 20) / 3 = 320 px wide and 320 / 0.5777777777777777 = 554
     * px tall.
     */
    private void displaySubscriptions(ArrayList<ProductSubscription> subscriptions) {
        /**
         * Using {@link GridLayout}.
         */
        subscriptionsGrid.removeAllViews();

        logger.debug("displaySubscriptions, got: " + AppUtil.sizeAsString((List) subscriptions));

        if (subscriptions == null || subscriptions.size() < 1) {
            subscriptionsBlock.setVisibility(View.GONE);
            return;
        }

        subscriptionsBlock.setVisibility(View.VISIBLE);
        int itemWidth, itemHeight; // With padding

        // screenSize is set in onCreate, so this requires onCreate to have run.
        logger.debug("displaySubscriptions - screenSize: " + screenSize[0] + "" + screenSize[1]);
        int itemWidthFullBase = getResources().getDimensionPixelSize(R.dimen.subscription_grid_item_width);
        int totalPadding = getResources().getDimensionPixelSize(R.dimen.block_side_margin_shadowless) * 2;
        int availableWidth = screenSize[0] - totalPadding;
        logger.debug("displaySubscriptions - availableWidth: " + availableWidth + ", itemWidth: " + itemWidthFullBase);

        int columnCount = Math
                .max(availableWidth / (itemWidthFullBase + getResources().getDimensionPixelSize(R.dimen.subscription_grid_min_margin)), 1);
        subscriptionsGrid.setColumnCount(columnCount);
        logger.debug("displaySubscriptions - columnCount: " + columnCount);
        itemWidth = columnCount == 1 ? availableWidth : (availableWidth - (columnCount - 1) * getResources().getDimensionPixelSize(
                R.dimen.subscription_grid_min_margin)) / columnCount;
        itemHeight = (int) Math.round(((double) itemWidth) / 0.5777777777777777);

        // i is 1-based. A side margin goes on each tile whose i is not a multiple of columnCount;
        // the last columnCount tiles get no bottom margin. With 5 tiles and 3 columns, tile 3 has
        // no side margin and tiles 3, 4 and 5 have no bottom margin.
        int i = 1;
        for (ProductSubscription sub : subscriptions) {
            addSubscriptionGridItem(sub, itemWidth, itemHeight, columnCount == 1 ? false : i % columnCount != 0, subscriptions.size() - i < columnCount ? false : true);
            i++;
        }
    }

    /**
     * Display the secondary videos.
     */
    private void displayVideosSecondary(List<String> videos) {
        // Same column sizing as displaySubscriptions with the video dimensions; for example, a 900
        // px item width gives a 900 / 1.7777777777777777 = 506 px thumbnail height.
        logger.debug("displayVideoSecondary: " + AppUtil.sizeAsString((List) videos));

        /**
         * Using {@link GridLayout}.
         */
        videosGrid.removeAllViews();

        if (getActivity() == null) {
            return;
        }

        if (videos == null || videos.size() < 1) {
            videosBlock.setVisibility(View.GONE);
            return;
        }

        videosGrid.setVisibility(View.VISIBLE);
        videosBlock.setVisibility(View.VISIBLE);
        int itemWidth, itemHeight; // With padding

        logger.debug("displayVideos - screenSize: " + screenSize[0] + "" + screenSize[1]);
        int itemWidthFullBase = getResources().getDimensionPixelSize(R.dimen.video_grid_item_width);
        int totalPadding = getResources().getDimensionPixelSize(R.dimen.block_side_margin_shadowless) * 2;
        int availableWidth = screenSize[0] - totalPadding;
        logger.debug("displayVideos - availableWidth: " + availableWidth + ", itemWidth: " + itemWidthFullBase);

        int columnCount = Math.max(availableWidth / (itemWidthFullBase + getResources().getDimensionPixelSize(R.dimen.video_grid_min_margin)),
                1);
        videosGrid.setColumnCount(columnCount);
        logger.debug("displayVideos - columnCount: " + columnCount);
        itemWidth = columnCount == 1 ? availableWidth : (availableWidth - (columnCount - 1) * getResources().getDimensionPixelSize(
                R.dimen.video_grid_min_margin)) / columnCount;
        itemHeight = (int) Math.round(((double) itemWidth) / 1.7777777777777777);

        // Side and bottom margins follow the same 1-based rule as in displaySubscriptions.
        int i = 1;
        for (String video : videos) {
            addVideoGridItem(video, itemWidth, itemHeight, columnCount == 1 ? false : i % columnCount != 0, videos.size() - i < columnCount ? false : true);
            i++;
        }
    }

    /**
     * Full-screen gallery viewer.
     */

    private void startGallery(@Nullable List<ProductListItemImage> imageList, int selected) {
        // Opens the full-screen viewer with the whole list and the index to start from; the list
        // is passed as Serializable, so its runtime type must be serializable.
        if (imageList == null || imageList.isEmpty()) {
            return;
        }

        logger.debug("startGallery");
        Intent i = new Intent(getActivity(), ImagesActivity.class);
        i.putExtra(EXTRA_IMAGES, (Serializable) imageList);
        i.putExtra(EXTRA_SELECTED_INDEX, selected);
        startActivity(i);
    }

    /**
     * Adds the product to the cart unless it is already there or isSellable(99) is false, each
     * case telling the user with a toast. E-gift cards go through GiftCardEntryActivity first and
     * are added in onActivityResult; others are added with quantity 1 while a progress dialog is
     * shown. The subscription argument is not used in the add itself.
     */
    private void addSubscriptionToCart(ProductSubscription subscription) {

        // Do not add a product that is already in the cart.
        if (cartItem != null) {
            logger.warn("startAddToCart: " + getProductId() + " failed, already in cart!");

            Toast.makeText(getActivity(), getString(R.string.warn_item_is_in_cart), Toast.LENGTH_LONG).show();
            return;
        }

        // product is not in cart, we are adding new

        // Check if the item is in stock
        if (productDetails != null && !productDetails.isSellable(99)) {
            logger.warn("startAddToCart: " + getProductId() + " failed, not in stock!");

            Toast.makeText(getActivity(), getString(R.string.title_out_of_stock), Toast.LENGTH_LONG).show();
            return;
        }

        // An e-gift card needs its details entered first, so we jump into the gift card details entry screen, else we just
        // go on.
        if (productDetails != null && Category.isEGiftCard(productDetails.getCategoryIds())) {
            logger.debug("startAddToCart: " + getProductId() + " is e-gift card, need to fill in data first.");
            GiftCardEntryActivity.startForResult(this, productDetails, EGIFTCARD_FOR_CART_REQUEST_CODE);
        } else {
            logger.debug("startAddToCart: " + getProductId() + " shoppingCartItem " + cartItem);
            DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_ADD_TO_SHOPPING_CART);
            SessionManager.getInstanceFromActivity(this).addProduct(productDetails, 1, TAG_REQUEST_ADD_TO_SHOPPING_CART);
        }
    }

    /**
     * Appends a struck-through grey price, used for the old price in displayPricing.
     */
    private void appendStrikethroughPrice(BigDecimal price, SpannableStringBuilder dest) {
        if (getActivity() == null) {
            return;
        }
        int start = dest.length();
        dest.append(CurrencyFormatUtils.formatPriceWithLabel(getActivity(), price, R.string.text_currency_x_y_2, R.string.text_currency_euro_1));
        int end = dest.length();
        dest.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dest.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_generic_8)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Redraws every block from productDetails; it does nothing until details are loaded and the
     * view exists. initialSelection is true only for the first details received, so the gift card
     * spinner gets its default selection only once.
     */
    private void displayDetails(boolean initialSelection) {
        if (productDetails == null || rootView == null) {
            return;
        }

        rootView.setVisibility(View.VISIBLE);
        logger.debug("displayTabs");

        if (getActivity() != null) {
            BaseAuthActivity baseAuthActivity = (BaseAuthActivity) getActivity();
            baseAuthActivity.getSupportActionBar()
                    .setTitle(ValueUtil.getMetaLineText(ValueUtil.getProductTitleValue(getActivity(), productDetails)));
        }

        ArrayList<ProductSubscription> subscriptions = ValueUtil.buildSubscriptionOptions(getActivity(), productDetails);

        // Pick the subscription that the pricing card and the add button use.
        subscription = ValueUtil.removeLongestSubscription(subscriptions);

        displaySubscriptions(subscriptions);
        ViewUtils.displayProductMeta(getActivity(), productDetails, metaContainer);
        displayImage();

        // E-gift card is specific that it requires extra-special treatment, as the pricing for it changes based on price range
        // selected, not on the actual product price
        if (productDetails != null && Category.isEGiftCard(productDetails.getCategoryIds())) {
            displayGiftCardPricing(initialSelection);
            wishListButton.setVisibility(View.INVISIBLE);
        } else if (subscription != null && ValueUtil.determineDisplayProperties(productDetails).displayType == 6) {
            displaySubscriptionCard(subscription);
        } else {
            displayPricing();
        }

        displayDescription();
        displayVideos();
        displaySuggestions();
        displayGallery();
        displaySaleCounter();
        displayPriceDescription();
    }

    /**
     * Specific pricing for e-Gift Card. It supports subset of functionality.
     */
    private void displayGiftCardPricing(boolean initialSelection) {
        // Fills the gift card pricing card, whose amount spinner lists the product's price range
        // options. Each option's id is the raw amount string, later sent as the card amount in
        // onActivityResult, and its label is the formatted price; each amount must parse as a
        // BigDecimal or the constructor throws.
        if (getActivity() == null) {
            return;
        }

        if (pricingContainer.getChildCount() == 0) {
            /**
             * This is a first call on this method, we have not inflated the content yet.
             */
            LayoutInflater.from(getActivity()).inflate(R.layout.include_detail_card_content_e_gift_card, pricingContainer, true);
            priceCurrent = pricingContainer.findViewById(R.id.text_detail_price_current);
            priceInShop = pricingContainer.findViewById(R.id.text_detail_price_in_shop);
            shippingText = pricingContainer.findViewById(R.id.text_detail_shipping);
            availabilityText = pricingContainer.findViewById(R.id.text_detail_availability);
            discountText = contentContainer.findViewById(R.id.text_details_discount);

            amountSpinner = contentContainer.findViewById(R.id.spinner_e_git_card_amount);
        }

        discountText.setVisibility(View.GONE);

        String[] priceRange = productDetails == null ? null : productDetails.getPriceRangeOptions();

        ArrayList<NamedObjectWrapper> priceItems = new ArrayList<>();
        if (priceRange != null && priceRange.length > 0) {
            for (String amount : priceRange) {
                priceItems.add(new NamedObjectWrapper(amount, CurrencyFormatUtils
                        .formatPriceWithLabel(getActivity(), new BigDecimal(amount), R.string.text_currency_x_y_2,
                                R.string.text_currency_euro_1)));
            }
        }

        // The adapter is made once per fragment instance; later calls replace its items. On the
        // first selection the second option is chosen when there are at least two, else the first;
        // for example, options 10, 25 and 50 start on 25.
        if (priceAdapter == null) {
            priceAdapter = new NamedSpinnerAdapter(getActivity(), priceItems);
            amountSpinner.setAdapter(priceAdapter);
            if (initialSelection) {
                amountSpinner.setSelection(priceItems.size() < 2 ? 0 : 1);
            }
        } else {
            priceAdapter.setItems(priceItems, true);
        }

        // On redisplay the position restored from saved state wins over the current selection.
        if (!initialSelection && savedSpinnerPosition != -1) {
            amountSpinner.setSelection(savedSpinnerPosition);
        }

        pricingContainer.setVisibility(View.VISIBLE);

        availabilityText.setOnClickListener(view -> AvailabilityActivity.startFromProduct(getActivity(), productDetails));
        displayShippingInfo(shippingText, productDetails);
        shippingText.setOnClickListener(
                view -> AppUtil.openBrowser(getActivity(), getString(R.string.text_open_link), getString(R.string.link_shipping_info)));
    }

    /**
     * A null item has nothing to remove, so only the button is refreshed; otherwise the result
     * arrives in onWishListUpdated under the remove tag.
     */
    private void removeFromWishList(@Nullable WishListItem item) {
        if (item == null) {
            updateWishListButton();
            return;
        }
        logger.debug("startRemoveFromWishList: " + getProductId());
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_REMOVE_FROM_WISH_LIST);
        SessionManager.getInstance(getActivity()).removeFromWishList(item, TAG_REQUEST_REMOVE_FROM_WISH_LIST);
    }

    /**
     * Called after each thumbnail initialization reports. Entries older than eight seconds are
     * pruned first, so a loader that never reports cannot block an exit for longer than that;
     * returns true when the activity was asked to finish.
     */
    public boolean checkExit() {
        removeExpiredLoaders();

        if (exitRequested && (pendingLoaders == null || pendingLoaders.size() < 1)) {
            logger.debug("Exit is requested, exiting ..");
            if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        }

        return false;
    }

    /**
     * Redisplays held details without a request when they are less than LAST_UPDATE_TTL old; for
     * example, details loaded one minute ago are shown again on resume. A non-forced request is
     * also skipped while the failure dialog is up, so resuming behind that dialog does not send a
     * second request.
     */
    private void requestDetailsIfNeeded(boolean forceRequest) {
        if (!forceRequest && productDetails != null && System.currentTimeMillis() - lastUpdateTime < LAST_UPDATE_TTL) {
            logger.debug("requestDetailsIfNeeded: No update required");
            displayDetails(false);
            return;
        } else if (!forceRequest && DialogUtil.isShowing(getActivity(), TAG_DIALOG_FAIL_GET_PRODUCT_DETAILS)) {
            logger.debug("requestDetailsIfNeeded: Already showing the failure dialog");
            return;
        }

        logger.debug("requestDetailsIfNeeded: Update needed");

        // The blocking progress dialog is shown only on the first load; later refreshes update the
        // screen quietly.
        if (productDetails == null) {
            DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_DIALOG_PROGRESS_GET_PRODUCT_DETAILS);
        }

        // The tag includes the product id, so onProductDetailsUpdated and onRequestFailed react
        // only to this product's responses.
        SessionManager.getInstanceFromActivity(this)
                .requestProductDetails(getProductId(), String.valueOf(maxItemsPerRow), detailsRequestTag());
    }

    /**
     * Shows the first video as a large thumbnail above the content card. A thumbnail from an
     * earlier call sits at index 0, so it is removed when the container has more than one child
     * before the new one is inserted there.
     */
    private void displayVideoMain(final String location) {
        if (getActivity() == null) {
            return;
        }

        logger.debug("displayVideoMain: " + location);
        if (videoMainContainer.getChildCount() > 1) {
            videoMainContainer.removeViewAt(0);
        }

        setVideosMainVisibility(true);

        final YouTubeThumbnailView thumbView = new YouTubeThumbnailView(getActivity().getApplicationContext());
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbView.setImageResource(R.drawable.placeholder_banner_video);
        videoMainContainer.addView(thumbView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        thumbViews.add(thumbView);

        // The main block opens the player with the raw product title, whereas grid tiles use the
        // formatted meta line title.
        videoMainContainer.setOnClickListener(
                view -> YoutubePlayerActivity.start(getActivity(), productDetails.getTitle(), location));

        if (thumbnailCache.containsKey(location)) {
            logger.debug("displayVideoMain: " + location + " we have the image already, using the same one ..");
            thumbView.setImageDrawable(thumbnailCache.get(location));
        } else {
            logger.debug("displayVideoMain: " + location + " we do not yet have the image, loading .. ");
            // Pending entry and initialization follow the same rules as in addVideoGridItem.
            pendingLoaders.add(new ExpiringLoader(thumbView));
            thumbView.initialize("", new YouTubeThumbnailView.OnInitializedListener() {

                @Override
                public void onInitializationSuccess(YouTubeThumbnailView initializedYouTubeThumbnailView,
                                                    YouTubeThumbnailLoader loader) {
                    if (getActivity() == null || getActivity().isFinishing() || youtubeLoaders == null) {
                        logger.debug("Activity is dying, releasing the loader right away");
                        loader.release();
                        return;
                    }

                    // Drop the pending entry for this view, so that a requested exit is not held back by it.
                    removeLoadersFor(thumbView);

                    if (checkExit()) {
                        return;
                    }
                    youtubeLoaders.add(loader);
                    loader.setOnThumbnailLoadedListener(createThumbnailCallback(loader, true));
                    loader.setVideo(location);
                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView initializedYouTubeThumbnailView,
                                                    YouTubeInitializationResult error) {
                    logger.error("onInitializationFailure - location: " + location, error);

                    // Drop the pending entry for this view, then exit if that was requested.
                    removeLoadersFor(thumbView);
                    checkExit();
                }
            });

        }
    }

    /**
     * Showing the block sets its height from the screen width: a 1080 px width gives a preferred
     * 1080 / 1.7777777777777777 = 608 px, passed with contentHeight and 0.9 to
     * ViewUtils.scaleLimited. The content card's top margin switches between the with-video and
     * without-video dimensions in both cases.
     */
    private void setVideosMainVisibility(boolean visible) {
        logger.debug("setVideosMainVisibility: " + visible);

        ViewGroup.LayoutParams containerPar = videoMainContainer.getLayoutParams();
        if (visible) {
            int preferredHeight = (int) Math.round(
                    screenSize[0] / 1.7777777777777777);
            containerPar.height = ViewUtils.scaleLimited(0.9, preferredHeight, contentHeight);
        }

        LinearLayout.LayoutParams contentPar = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        contentPar.setMargins(contentPar.leftMargin, getResources()
                .getDimensionPixelSize(
                        visible ? R.dimen.detail_card_top_bottom_margin_with_video : R.dimen.detail_card_top_bottom_margin_without_video),
                contentPar.rightMargin, contentPar.bottomMargin);

        videoMainContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Drops pending entries created more than eight seconds ago.
     */
    private void removeExpiredLoaders() {
        if (pendingLoaders == null || pendingLoaders.size() == 0) {
            return;
        }

        Iterator<ExpiringLoader> iterator = pendingLoaders.iterator();
        while (iterator.hasNext()) {
            ExpiringLoader el = iterator.next();
            if (el.isExpired()) {
                iterator.remove();
            }
        }
    }

    /**
     * Clears the bitmaps of all thumbnail views and forgets them; the views themselves stay in
     * their containers until those are rebuilt.
     */
    private void releaseThumbnails() {
        if (thumbViews == null || thumbViews.size() < 1) {
            return;
        }

        for (ImageView v : thumbViews) {
            v.setImageBitmap(null);
        }
        thumbViews.clear();
    }

    /**
     * Shows the description, or hides its block when there is none.
     */
    private void displayDescription() {
        // Details are read through their Product type for the description text.
        CharSequence descriptionToDisplay = ValueUtil.getProductDescriptionText(getActivity(), (Product) productDetails);
        if (!TextUtils.isEmpty(descriptionToDisplay)) {
            descriptionText.setText(descriptionToDisplay);
            descriptionBlock.setVisibility(View.VISIBLE);
        } else {
            descriptionBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the product images in a paged gallery, hiding the whole block when there are none or
     * when any image has no URL.
     */
    private void displayGallery() {
        if (getActivity() == null || galleryBlock == null) return;

        logger.debug("displayGallery");
        galleryGrid.removeAllViews();

        List<ProductListItemImage> images = productDetails == null ? null : productDetails.findImages();
        if (images == null || images.isEmpty()) {
            galleryBlock.setVisibility(View.GONE);
            return;
        } else {
            /**
             * We have to test each picture, if url is null, we cannot show anything.
             */
            boolean foundProblematic = false;
            for (ProductListItemImage image : images) {
                if (PictureLoader.getImageUrl(image) == null) {
                    foundProblematic = true;
                    break;
                }
            }

            if (foundProblematic) {
                logger.debug("displayGallery(): ERROR: image has no path, not displaying gallery.");
                galleryBlock.setVisibility(View.GONE);
                return;
            }
        }

        // The title shows the count only for more than one image, for example Gallery (4).
        final int count = images.size();
        galleryTitle.setText(count > 1 ? getString(R.string.text_gallery) + " (" + count + ")" : getString(R.string.text_gallery));

        galleryGrid.setVisibility(View.VISIBLE);
        galleryBlock.setVisibility(View.VISIBLE);

        logger.debug("DetailsFragment first picture url in gallery: " + images.get(0).getPictureUrl());
        // A single image takes the full screenSize[2] width; several take 80 % of that width minus
        // two gaps, so neighbours peek in. For example, 1000 with a 20 px gap gives 0.8 * 960 =
        // 768 px wide and 768 / 1.4814814814814814 = 518 px tall, capped at two thirds of
        // screenSize[3].
        int imageSpace = getResources().getDimensionPixelSize(R.dimen.detail_gallery_gap);
        final int imageWidth = count == 1 ? screenSize[2] : (int) (0.8 * (screenSize[2] - imageSpace * 2));
        int imageHeight = (int) (((double) imageWidth) / 1.4814814814814814);
        int maxHeight = (int) (2.0 * screenSize[3] / 3.0); // at most 2/3 of screen
        if (imageHeight > maxHeight) {
            imageHeight = maxHeight;
        }

        logger.debug("displayGallery - imageWidth: " + imageWidth + ", imageHeight: " + imageHeight + " screenSize[2] =" + screenSize[2]);

        // The pager layout is inflated fresh each time since the grid was emptied above.
        LayoutInflater.from(getActivity()).inflate(R.layout.include_gallerypager, galleryGrid, true);
        ViewPager pager = galleryGrid.findViewById(R.id.pager_gallery);
        pager.setCurrentItem(1); // Show in the center
        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        if (layoutParams == null) {
            pager.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageHeight));
        } else {
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
        }

        // Tapping a page opens the full-screen viewer at that image's index in the list.
        GalleryPagerAdapter adapter = new GalleryPagerAdapter(getActivity(), images, image -> startGallery(images, images.indexOf(image)));

        pager.setOffscreenPageLimit(2); // Preload 2 pages
        pager.setPageMargin(imageSpace);
        pager.setClipChildren(false);
        pager.setAdapter(adapter);

        // With more than two images the pager advances one page with smooth scrolling.
        if (count > 2) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
    }

    /**
     * Shows the main image over a placeholder and background chosen by the display properties; the
     * background is cleared only once a bitmap actually loads. The frame opens the full-screen
     * viewer only when there is an image, else it is made non-clickable and non-focusable.
     */
    private void displayImage() {

        if (getActivity() == null) {
            return;
        }
        final ValueUtil.ItemDisplayProperties displayProperties = ValueUtil.determineDisplayProperties(productDetails);

        thumbImage.setBackgroundColor(getResources().getColor(R.color.background_generic_9));
        thumbImage.setImageResource(displayProperties.placeholderRes);

        if (productDetails.hasImage(SessionManager.getInstanceFromActivity(this).getImageRepository())) {
            PictureLoader
                    .display(getActivity(), PictureLoader.getImageUrl(productDetails.getImage()), thumbImage, displayProperties.placeholderRes, false,
                            true, true, null, true, new PictureLoader.PictureLoadListener() {
                                @Override
                                public void onSuccess(Bitmap bitmap) {
                                    if (bitmap != null) {
                                        thumbImage.setBackgroundResource(0);
                                    }
                                }

                                @Override
                                public void onError() {

                                }
                            });
        }

        final ArrayList<PictureData> images = new ArrayList<>();
        if (productDetails.hasImage(SessionManager.getInstanceFromActivity(this).getImageRepository())) {
            images.add(productDetails.getImage());
        }

        if (images.size() > 0) {

            // The viewer gets just the main image and no selected index.
            thumbFrame.setForeground(ContextCompat.getDrawable(getActivity(), R.drawable.pressed_foreground_1));
            thumbFrame.setOnClickListener(view -> {
                Intent i = new Intent(getActivity(), ImagesActivity.class);
                i.putExtra(EXTRA_IMAGES, images);
                startActivity(i);
            });
            logger.debug("");
        } else {
            thumbFrame.setForeground(null);
            thumbFrame.setOnClickListener(null);
            thumbFrame.setClickable(false);
            thumbFrame.setFocusableInTouchMode(false);
            thumbFrame.setFocusable(false);
            logger.debug("");
        }
    }

    /**
     * After a successful login the wish-list add that needed the login is started, and details are
     * reloaded by force. After gift card entry the entered data is completed with the spinner's
     * amount id, or an empty string when none is selected, and with the product SKU before the
     * cart or wish-list request is sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        logger.debug("onActivityResult - requestCode: " + requestCode + ", resultCode: " + resultCode);

        /**
         * Here we have a case when user has requested a login, and he has successfully done it. In this case, he probably wants to take
         * some action straight away.
         */
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            addToWishList();
            updateWishListButton();
            requestDetailsIfNeeded(true);
        } else {
            // We send data to magento only if the user pressed Ok
            if (requestCode == EGIFTCARD_FOR_CART_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                logger.debug("onActivityResult: gift card info filled OK, start adding to shopping cart.");

                DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_ADD_TO_SHOPPING_CART);
                // The extra is cast and used directly, so a successful result must carry it.
                final ShoppingCartGiftCardProductInput input = (ShoppingCartGiftCardProductInput) result
                        .getSerializableExtra(GiftCardEntryActivity.extraGiftCardEntryData);

                NamedObject namedObject = amountSpinner == null ? null : (NamedObject) amountSpinner.getSelectedItem();
                input.setCardAmount(namedObject == null || TextUtils.isEmpty(namedObject.getId()) ? "" : namedObject.getId());
                input.setSku(productDetails == null ? null : productDetails.getSku());
                // The cart request here uses the product id and quantity 1 together with the gift
                // card input.
                SessionManager.getInstanceFromActivity(this)
                        .addToCart(productDetails.getId(), 1, TAG_REQUEST_ADD_TO_SHOPPING_CART, input);
            } else if (requestCode == EGIFTCARD_FOR_WISHLIST_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                logger.debug("onActivityResult: gift card info filled OK, start adding to wish list.");

                DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_REQUEST_ADD_TO_WISH_LIST);
                final ShoppingCartGiftCardProductInput input = (ShoppingCartGiftCardProductInput) result
                        .getSerializableExtra(GiftCardEntryActivity.extraGiftCardEntryData);
                NamedObject namedObject = amountSpinner == null ? null : (NamedObject) amountSpinner.getSelectedItem();
                input.setCardAmount(namedObject == null || TextUtils.isEmpty(namedObject.getId()) ? "" : namedObject.getId());
                input.setSku(productDetails == null ? null : productDetails.getSku());
                SessionManager.getInstance(getActivity()).addToWishList(productDetails, TAG_REQUEST_ADD_TO_WISH_LIST, input);
            }
        }

        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Sizes are read once per fragment instance and reused by every layout calculation.
        screenSize = AppUtil.getScreenSize(getActivity(), R.dimen.form_field_max_width);

        // The details come from the data model's key-value store under stateKey, since
        // onSaveInstanceState puts them there rather than in the Bundle.
        if (savedInstanceState != null) {
            productDetails = (ProductDetails) getDataModel().getKeyValueStore()
                    .get(stateKey(), new TypeToken<ProductDetails>() {}.getType());
            lastUpdateTime = savedInstanceState.getLong(UPDATE_TIMESTAMP_STATE_KEY);
            maxItemsPerRow = savedInstanceState.getInt(STATE_MAX_ITEMS_PER_ROW, -1);
            savedSpinnerPosition = savedInstanceState.getInt(SELECTED_PRICE_STATE_KEY, -1);
        }

    }

    /**
     * Before details load, the share menu gets a null title; invalidateMenu rebuilds it once they
     * arrive.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getDataModel().getSettings().inflateShareMenu(getContext(), menu, inflater,
                productDetails == null ? null
                        : ValueUtil.getMetaLineText(ValueUtil.getProductTitleValue(getActivity(), productDetails)),
                getDataModel().getProductNameFormatter().formatName(productDetails));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root stays invisible until details exist, so empty blocks are not shown while
        // loading.
        rootView = inflater.inflate(R.layout.detail_fragment_layout, container, false);

        contentHeight = screenSize[1] - AppUtil.getStatusBarHeight(getActivity()) - AppUtil.getActionBarHeight(getActivity());
        rootView.setVisibility(productDetails == null ? View.INVISIBLE : View.VISIBLE);

        thumbImage = rootView.findViewById(R.id.image_detail_thumb);
        thumbFrame = rootView.findViewById(R.id.Layout_detail_thumb);

        saleContainer = rootView.findViewById(R.id.layout_sale_container);
        saleText = rootView.findViewById(R.id.text_sale);
        metaContainer = rootView.findViewById(R.id.layout_detail_header_meta_container);
        descriptionBlock = rootView.findViewById(R.id.layout_details_description);
        descriptionText = rootView.findViewById(R.id.text_details_description);
        suggestionsBlock = rootView.findViewById(R.id.layout_details_suggestions);
        suggestionsContainer = rootView.findViewById(R.id.layout_details_suggestions_content);

        pricingContainer = rootView.findViewById(R.id.layout_detail_pricing);
        // Emptying the pricing container makes the display methods inflate and look up their
        // pricing views again for this new view hierarchy.
        pricingContainer
                .removeAllViews();
        videoMainContainer = rootView.findViewById(R.id.layout_detail_video_main_content);
        contentContainer = rootView.findViewById(R.id.layout_detail_content_container);

        videosBlock = rootView.findViewById(R.id.layout_videos_block);
        videosGrid = rootView.findViewById(R.id.grid_videos);
        videosTitle = rootView.findViewById(R.id.text_videos_title);

        subscriptionsBlock = rootView.findViewById(R.id.layout_subscriptions_block);
        subscriptionsGrid = rootView.findViewById(R.id.grid_subscriptions);
        subscriptionsBlock.setVisibility(View.GONE);

        galleryGrid = rootView.findViewById(R.id.grid_gallery);
        galleryBlock = rootView.findViewById(R.id.layout_gallery_block);
        galleryTitle = rootView.findViewById(R.id.text_gallery_title);
        priceDescriptionCard = rootView.findViewById(R.id.card_detail_price_description);
        priceDescriptionText = rootView.findViewById(R.id.text_detail_price_description);

        // On a fresh start the video block is hidden until displayVideos decides; after recreation
        // displayDetails sets it again.
        if (savedInstanceState == null) {
            // The values were not filled yet
            setVideosMainVisibility(false);
        }

        wishListButton = rootView.findViewById(R.id.text_detail_wishlist);

        // An item already in the wish list opens section 2 of a BaseAuthActivity. Otherwise a
        // logged-out user goes to login and returns without touching the button, while a logged-in
        // user starts the add.
        wishListButton.setOnClickListener(view -> {
            if (wishListItem != null) {
                if (getActivity() instanceof BaseAuthActivity) {
                    ((BaseAuthActivity) getActivity()).openSection(2);
                }
            } else {
                if (!SessionManager.getInstanceFromActivity(this).isLoggedIn2()) {
                    LoginActivity
                            .startForResult(this, 4, 1, 1);
                    return;
                } else {
                    addToWishList();
                }
            }
            updateWishListButton();
        });

        updateWishListButton();

        addToCartButton = rootView.findViewById(R.id.fab_detail_add_to_cart);
        // The add button always acts on the subscription chosen in displayDetails, which may be
        // null for products without subscriptions.
        addToCartButton.setOnClickListener(view -> onSubscriptionClicked(getProductId(), subscription));

        // Registers this fragment for the @Subscribe handlers below; onDestroyView unregisters it,
        // so events are handled only while the view exists.
        SessionManager.subscribeActivity(this);

        // Computed only when not restored from saved state.
        if (maxItemsPerRow == -1) {
            maxItemsPerRow = ProductListAdapter.getMaxItemCountPerRow(getActivity(), "home",
                    getResources().getDimensionPixelSize(
                            R.dimen.form_field_max_width));
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stored details are kept across configuration changes and dropped only when the activity
        // is really finishing.
        if (isActivityFinishing()) {
            getDataModel().getKeyValueStore().remove(stateKey());
        }
    }

    /**
     * Stops event delivery first, then drops pending loaders and cached thumbnails and releases
     * every loader and bitmap tied to the destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SessionManager.unsubscribeActivity(this);

        pendingLoaders.clear();
        thumbnailCache.clear();
        releaseYoutubeLoaders();
        releaseThumbnails();
    }

    @Subscribe
    public void onDialogEvent(DialogEvent event) {
        // Retry on the failure dialog forces a new request; any other button finishes the
        // activity. The same finish happens when the progress dialog is cancelled or the
        // out-of-stock dialog sends any event.
        if (event.isFor(TAG_DIALOG_FAIL_GET_PRODUCT_DETAILS)) {
            if (event.isForAction(DialogEvent.BUTTON_POSITIVE)) {
                requestDetailsIfNeeded(true);
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        } else if ((event.isFor(TAG_REQUEST_GET_PRODUCT_DETAILS, DialogEvent.DIALOG_CANCELLED) && getActivity() != null)
                || (event.isFor(TAG_DIALOG_ADD_FROM_SHOPPING_CART_OOS) && getActivity() != null)) {
            getActivity().finish();
        } else if (event.isFor(TAG_DIALOG_E_SUBSCRIPTION_DISCLAIMER, DialogEvent.BUTTON_POSITIVE)) {
            Bundle bundle = event.getBundle();
            if (bundle != null) {
                addSubscriptionToCart((ProductSubscription) bundle.getSerializable(ARG_SUBSCRIPTION));
            }
        }
    }

    /**
     * Displays the received product details.
     */
    @Subscribe
    public void onProductDetailsUpdated(ProductDetailsResp resp) {
        // Responses for other products or requests are ignored by the tag check.
        if (!resp.isFor(detailsRequestTag())) {
            return;
        }

        logger.debug("onProductDetailsUpdated, isCache: " + resp.isFromCache());
        // Only the first response dismisses the progress dialog and asks for the default spinner
        // selection.
        boolean initalSelection = productDetails == null;
        if (productDetails == null) {
            DialogUtil.dismissDialogFragment(this, TAG_DIALOG_PROGRESS_GET_PRODUCT_DETAILS);
        }
        productDetails = resp.getDetails();
        lastUpdateTime = System.currentTimeMillis();
        displayDetails(initalSelection);
        invalidateMenu();
    }

    /**
     * Dismiss the progress dialog and report back the error accordingly.
     */
    @Subscribe
    public void onRequestFailed(ErrorResponse error) {
        logger.debug("onRequestFailed: " + error);

        MessageDialogFragment dialog;
        String dialogTag = "";

        if (error.isFor(detailsRequestTag())) {
            /**
             * Failed get the updated product details.
             */
            if (productDetails != null) {
                // We are already displaying some details, nothing to do here.
                return;
            }

            DialogUtil.dismissDialogFragment(this, TAG_DIALOG_PROGRESS_GET_PRODUCT_DETAILS);

            if (error.isOutStockError()) {
                dialogTag = TAG_DIALOG_ADD_FROM_SHOPPING_CART_OOS;
                dialog = MessageDialogFragment
                        .newInstance(getString(R.string.title_failed_to_load_data), getString(R.string.err_failed_to_add_to_shopping_cart_oos),
                                getString(R.string.btn_ok));
            } else {
                dialogTag = TAG_DIALOG_FAIL_GET_PRODUCT_DETAILS;
                dialog = MessageDialogFragment.newInstance(getString(R.string.title_failed_to_load_data),
                        getModelProvider().buildErrorMessage(getActivity(), getString(R.string.err_failed_to_load_data), error),
                        getString(R.string.btn_retry), getString(R.string.btn_cancel), null);
            }
        } else if (videoInfoViews != null && videoInfoViews.containsKey(error.getTag())) {
            videoInfoViews.remove(error.getTag());
            return;
        } else if (error.isFor(TAG_REQUEST_ADD_TO_SHOPPING_CART)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_ADD_TO_SHOPPING_CART);
            if (error.isOutStockError()) {
                dialog = MessageDialogFragment
                        .newInstance(getString(R.string.title_failed_to_add), getString(R.string.err_failed_to_add_to_shopping_cart_oos),
                                getString(R.string.btn_ok));
            } else {
                dialog = MessageDialogFragment.newInstance(getString(R.string.title_failed_to_add),
                        getModelProvider().buildErrorMessage(getActivity(), getString(R.string.err_failed_to_add_to_shopping_cart), error),
                        getString(R.string.btn_ok));
            }

        } else if (error.isFor(TAG_REQUEST_REMOVE_FROM_SHOPPING_CART)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_REMOVE_FROM_SHOPPING_CART);
            dialog = MessageDialogFragment.newInstance(getString(R.string.title_failed_to_remove),
                    getModelProvider().buildErrorMessage(getActivity(), getString(R.string.err_failed_to_remove_from_shopping_cart), error),
                    getString(R.string.btn_ok));
        } else if (error.isFor(TAG_REQUEST_ADD_TO_WISH_LIST)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_ADD_TO_WISH_LIST);
            dialog = MessageDialogFragment.newInstance(getString(R.string.title_failed_to_add),
                    getModelProvider().buildErrorMessage(getActivity(), getString(R.string.err_failed_to_add_to_wishlist), error),
                    getString(R.string.btn_ok));
        } else if (error.isFor(TAG_REQUEST_REMOVE_FROM_WISH_LIST)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_REMOVE_FROM_WISH_LIST);
            dialog = MessageDialogFragment.newInstance(getString(R.string.title_failed_to_remove),
                    getModelProvider().buildErrorMessage(getActivity(), getString(R.string.err_failed_to_remove_from_wishlist), error),
                    getString(R.string.btn_ok));
        } else {
            return;
        }

        DialogUtil.showDialogFragment(this, dialog, dialogTag);
    }

    /**
     * Runs the freshness check on each resume, so details older than LAST_UPDATE_TTL are refreshed
     * when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestDetailsIfNeeded(false);
        SessionManager.getInstanceFromActivity(this).refreshSession();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        logger.debug("onSaveInstanceState");
        // Details go to the key-value store under stateKey instead of the Bundle; onCreate reads
        // them back from there.
        getDataModel().getKeyValueStore().put(stateKey(), productDetails);
        outState.putLong(UPDATE_TIMESTAMP_STATE_KEY, lastUpdateTime);
        outState.putInt(STATE_MAX_ITEMS_PER_ROW, maxItemsPerRow);
        // -1 is saved when the spinner was never set up, that is for non-gift-card products.
        outState.putInt(SELECTED_PRICE_STATE_KEY, amountSpinner == null ? -1 : amountSpinner.getSelectedItemPosition());
    }

    /**
     * Tracks whether this product is in the shopping cart.
     */
    @Subscribe
    public void onShoppingCartUpdated(ShoppingCartResp resp) {
        if (resp.getShoppingCart() == null || resp.getShoppingCart().getItems() == null) {
            cartItem = null;
            return;
        }

        if (resp.isFor(TAG_REQUEST_ADD_TO_SHOPPING_CART)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_ADD_TO_SHOPPING_CART);
            showUndoSnackbar(getString(R.string.text_added_to_cart), v -> removeFromCart());
            ViewAnimations.animateItemToCart(getActivity(), thumbFrame);
            ViewAnimations.animateStar(getActivity(), addToCartButton);
        } else if (resp.isFor(TAG_REQUEST_REMOVE_FROM_SHOPPING_CART)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_REMOVE_FROM_SHOPPING_CART);

            if (getActivity() != null) {
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        getString(R.string.text_removed_from_cart), Snackbar.LENGTH_LONG).show();
            }
        }

        // After anything but a remove, a target item with this product id is taken as is;
        // otherwise the product is looked up in the cart, so after a remove cartItem becomes null
        // unless the product is still listed.
        this.cartItem = null;

        // Use the target item of the response when it is this product, else look the product up in the shopping cart.
        this.cartItem = !resp.isFor(TAG_REQUEST_REMOVE_FROM_SHOPPING_CART) && resp.getTargetItem() instanceof ShoppingCartItem
                && TextUtils.equals(((ShoppingCartItem) resp.getTargetItem()).getProductId(), getProductId()) ?
                (ShoppingCartItem) resp.getTargetItem() : resp.getShoppingCart().findItemByProductId(getProductId());
    }

    @Subscribe
    public void onWishListUpdated(WishListResp resp) {
        logger.debug("onWishListUpdated: " + resp + " ");

        // The item is first looked up in the wish list; an add response then replaces it with the
        // response's target item, so the undo action removes exactly what was added.
        wishListItem = resp.getWhishListData() == null ? null : resp.getWhishListData().findItemByProductId(getProductId());

        if (resp.isFor(TAG_REQUEST_ADD_TO_WISH_LIST)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_ADD_TO_WISH_LIST);
            wishListItem = resp.getTargetitem();
            showUndoSnackbar(getString(R.string.text_added_to_wish_list), vv -> removeFromWishList(wishListItem));
        } else if (resp.isFor(TAG_REQUEST_REMOVE_FROM_WISH_LIST)) {
            DialogUtil.dismissDialogFragment(this, TAG_REQUEST_REMOVE_FROM_WISH_LIST);

            if (getActivity() != null) {
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        getString(R.string.text_removed_from_wish_list), Snackbar.LENGTH_LONG).show();
            }
        }

        updateWishListButton();
    }

    /**
     * We load YoutubeVideoInfo in order to know the video duration.
     */
    @Subscribe
    public void onYoutubeVideoInfoUpdated(YoutubeVideoInfoResp resp) {
        // Responses with no registered view or no info are ignored; otherwise the view is removed
        // from the map before its duration text is set, so each view is filled once.
        if (videoInfoViews == null || !videoInfoViews.containsKey(resp.getLocation()) || resp.getVideoInfo() == null) {
            return;
        }

        if (videoInfoViews != null && videoInfoViews.containsKey(resp.getLocation()) && resp.getVideoInfo() == null) {
            videoInfoViews.remove(resp.getLocation());
            logger.debug("onYoutubeVideoInfoUpdated: No video info present!");
            return;
        }

        logger.debug("onYoutubeVideoInfoUpdated: " + resp.getContentDuration());
        DurationView durationView = videoInfoViews.remove(resp.getLocation());

        if (durationView != null) {
            // The content duration is parsed by DateUtils and formatted for display by AppUtil.
            durationView.durationText.setText(AppUtil.formatDuration(getActivity(),
                    DateUtils.parseDuration(resp.getContentDuration())));
            resp.getContentDetails();
        }
    }

    /**
     * Wraps a thumbnail view waiting for YouTube initialization, with its creation time, so it
     * stops counting as pending eight seconds after creation.
     */
    private class ExpiringLoader {
        long createdAt = System.currentTimeMillis();
        public Object loader;

        ExpiringLoader(Object loader) {
            this.loader = loader;
        }

        boolean isExpired() {
            return System.currentTimeMillis() - createdAt > 8000;
        }

        /**
         * Identity comparison, matching the exact view instance passed to removeLoadersFor.
         */
        public boolean matches(Object grabber) {
            return grabber == loader;
        }
    }

    /**
     * Holds the text view that receives a video's duration once its info arrives.
     */
    private class DurationView {
        TextView durationText;

        DurationView(TextView durationText, View videoContainer) {
            this.durationText = durationText;
        }
    }

    /**
     * Fills the generic pricing card and hides it when there are no display prices. The current
     * price line shows the old price struck through before the new one only when both exist,
     * differ and the old one is non-zero; for example, 10 then 8 reads "your price 10 8" with 10
     * struck through. When the current price is missing, the old price is shown plainly, and with
     * neither the line says not available.
     */
    private void displayPricing() {
        if (getActivity() == null) {
            return;
        }
        DisplayPrices productPrice = ValueUtil.getDisplayPrices(productDetails);

        if (productPrice == null) {
            pricingContainer.setVisibility(View.GONE);
            return;
        }

        if (pricingContainer.getChildCount() == 0) {
            /**
             * This is a first call on this method, we have not inflated the content yet.
             */
            LayoutInflater.from(getActivity()).inflate(R.layout.include_detail_card_content_generic, pricingContainer, true);
            priceCurrent = pricingContainer.findViewById(R.id.text_detail_price_current);
            priceInShop = pricingContainer.findViewById(R.id.text_detail_price_in_shop);
            shippingText = pricingContainer.findViewById(R.id.text_detail_shipping);
            availabilityText = pricingContainer.findViewById(R.id.text_detail_availability);

            discountText = contentContainer.findViewById(R.id.text_details_discount);
        }

        // The discount badge is shown or hidden by ValueUtil from the product prices.
        ValueUtil.showDiscountBadge(getContext(), productDetails.getProductPrices(), discountText);

        pricingContainer.setVisibility(View.VISIBLE);
        SpannableStringBuilder priceCurrentText = new SpannableStringBuilder();

        if (productPrice.getPriceBefore() != null && productPrice.getPriceNow() != null
                && productPrice.getPriceNow().compareTo(productPrice.getPriceBefore()) != 0
                && BigDecimal.ZERO.compareTo(productPrice.getPriceBefore()) != 0) {
            priceCurrentText.append(getString(R.string.text_your_price));
            priceCurrentText.append(getString(R.string.text_separator_4));
            appendStrikethroughPrice(productPrice.getPriceBefore(), priceCurrentText);
            priceCurrentText.append(getString(R.string.text_separator_4));
            appendPrice(productPrice.getPriceNow(), priceCurrentText);
        } else if (productPrice.getPriceNow() == null) {
            if (productPrice.getPriceBefore() != null) {
                priceCurrentText.append(getString(R.string.text_your_price));
                priceCurrentText.append(getString(R.string.text_separator_4));
                appendPrice(productPrice.getPriceBefore(), priceCurrentText);
            }
        } else {
            priceCurrentText.append(getString(R.string.text_your_price));
            priceCurrentText.append(getString(R.string.text_separator_4));
            appendPrice(productPrice.getPriceNow(), priceCurrentText);
        }

        if (priceCurrentText.length() != 0) {
            priceCurrent.setText(priceCurrentText);
        } else {
            priceCurrent.setText(getString(R.string.text_na));
        }

        // The in-shop price line appears only when that price is present.
        if (productPrice.getPriceShop() != null) {
            priceInShop.setText(getString(R.string.text_price_for_you_in_shop_x, CurrencyFormatUtils
                    .formatPriceWithLabel(getActivity(), productPrice.getPriceShop(), R.string.text_currency_x_y_2,
                            R.string.text_currency_euro_1)));
            priceInShop.setVisibility(View.VISIBLE);
        } else {
            priceInShop.setVisibility(View.GONE);
        }

        availabilityText.setOnClickListener(view -> AvailabilityActivity.startFromProduct(getActivity(), productDetails));
        displayShippingInfo(shippingText, productDetails);
        shippingText.setOnClickListener(
                view -> AppUtil.openBrowser(getActivity(), getString(R.string.text_open_link), getString(R.string.link_shipping_info)));
    }

    private void displayPriceDescription() {
        if (priceDescriptionCard == null) return;
        if (productDetails != null && productDetails.hasPriceDescription()) {
            priceDescriptionCard.setVisibility(View.VISIBLE);
            priceDescriptionText.setText(productDetails.getPriceDescription());
        } else {
            priceDescriptionCard.setVisibility(View.GONE);
        }
    }

    private void displaySaleCounter() {
        ValueUtil.bindDescription(getActivity(), saleContainer, saleText, productDetails, R.dimen.text_sale_counter_normal);
    }

    private void displaySuggestions() {
        // Builds a single row from a StoreRowAdapter by creating and binding position 0 by hand
        // and adding its view, instead of using a RecyclerView; clicking a product opens a new
        // details screen.
        ArrayList suggestions = productDetails.getSuggestions();

        if (suggestions == null || suggestions.size() == 0) {
            suggestionsBlock.setVisibility(View.GONE);
            logger.debug("displaySuggestions - no suggestions available");
            return;
        }

        logger.debug("displaySuggestions - we have " + suggestions.size() + " suggestions");

        suggestionsContainer.removeAllViews();
        suggestionsBlock.setVisibility(View.VISIBLE);

        StoreRowAdapter adapter = new StoreRowAdapter(getActivity(), AppUtil.toProductList(suggestions),
                getResources().getDimensionPixelSize(R.dimen.form_field_max_width), 0, new ValueUtil.ItemDisplayProperties(),
                new StoreRowAdapter.OnProductClickListener() {
                    @Override
                    public void onProductClick(Product product) {
                        logger.debug("onProductListItemClick: " + product);

                        DetailsActivity.start(getActivity(), product);
                    }

                    @Override
                    public void onLoadMore() {

                    }
                });
        RecyclerView.ViewHolder h = adapter
                .onCreateViewHolder(suggestionsContainer, adapter.getItemViewType(0));
        adapter.bindViewHolder(h, 0);
        suggestionsContainer.addView(h.itemView);
    }

    /**
     * Loaders and bitmaps from the previous display are released first, since every video view is
     * rebuilt below.
     */
    private void displayVideos() {
        releaseYoutubeLoaders();
        releaseThumbnails();

        ArrayList<String> videos = productDetails.getVideos();

        if (videos == null || videos.isEmpty()) {
            // Need to hide the blocks or present that we have none.
            logger.debug("displayVideos: No videos");
            setVideosMainVisibility(false);
            videosBlock.setVisibility(View.GONE);
            return;
        }

        ValueUtil.ItemDisplayProperties itemProperties = ValueUtil.determineDisplayProperties(productDetails);

        if (itemProperties.displayType == 4) {
            /**
             * This display type titles its videos as trailers.
             */
            videosTitle.setText(R.string.text_trailers);
        } else {
            videosTitle.setText(R.string.text_videos);
        }

        // The first video goes to the main block. The next items go all go the second one.
        displayVideoMain(videos.get(0));
        displayVideosSecondary(videos.size() > 1 ? videos.subList(1, videos.size()) : null);
    }

    /**
     * Key in the key-value store for this product's saved details.
     */
    public String stateKey() {
        return STATE_LAST_DETAILS + getProductId();
    }

    /**
     * Tag for this product's details request, matched in onProductDetailsUpdated and
     * onRequestFailed.
     */
    private String detailsRequestTag() {
        return TAG_REQUEST_GET_PRODUCT_DETAILS + "_" + getProductId();
    }

    /**
     * The listener is cleared before release so a late callback does not touch the list during the
     * loop. A loader whose release throws is logged and skipped; the final clear still empties the
     * list.
     */
    private void releaseYoutubeLoaders() {
        logger.debug("releaseYoutubeThumbLoaders");
        Iterator<YouTubeThumbnailLoader> iterator = youtubeLoaders.iterator();
        while (iterator.hasNext()) {
            YouTubeThumbnailLoader next = iterator.next();
            try {
                logger.debug("releaseYoutubeThumbLoaders - release: " + next);
                next.setOnThumbnailLoadedListener(null);
                next.release();
                iterator.remove();
            } catch (Exception e) {
                logger.error("onDestroy - loader.release", e);
            }
        }
        youtubeLoaders.clear();
    }

    /**
     * Returns true when the exit is deferred because unexpired thumbnail initializations are
     * pending; checkExit then finishes the activity once they report. False means nothing is
     * pending and the caller may exit at once.
     */
    public boolean requestExit() {
        removeExpiredLoaders();
        if (pendingLoaders.size() > 0) {
            exitRequested = true;
            logger.debug("Requesting for exit");
            return true;
        }
        return false;
    }

    /**
     * Reads the id that newInstance put in the arguments, so the fragment must be created through
     * newInstance.
     */
    public String getProductId() {
        return getArguments().getString(ARG_PRODUCT_ID);
    }
}
