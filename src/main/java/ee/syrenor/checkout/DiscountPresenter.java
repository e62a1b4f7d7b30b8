/*
 * Adds, removes and lists cart discounts against the Magento API and reports results to a
 * DiscountCartView. Adding runs as a chain of one-at-a-time requests. Loyalty bonuses are first
 * added to the account, and those that failed are dropped. The rest are then applied to the cart,
 * with each failure recorded by discount code. When the chain ends, the presenter posts an update
 * tag and waits on the Otto bus for the matching cart response or error, which it forwards with
 * the stored error map and tag. Listing fetches gift cards first, then loyalty status, and gives
 * both to the view.
 */
package ee.syrenor.checkout;

import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;

import app.logging.Logger;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.MagentoError;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.base.dto.loyalty.BaseLoyaltyBonus;
import ee.syrenor.base.dto.loyalty.Discount;
import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.dto.DiscountCode;
import ee.syrenor.image.request.CachedRequestCallback;
import ee.syrenor.image.request.TagRequestCallback;
import ee.syrenor.network.api.magento.dto.DiscountInput;
import ee.syrenor.network.api.magento.dto.GiftCardData;
import ee.syrenor.network.api.magento.dto.LoyaltyStatusData;
import ee.syrenor.network.api.magento.dto.ShoppingCartResp;
import ee.syrenor.network.api.magento.dto.Voucher;
import ee.syrenor.network.api.magento.inter.MagentoAPI;
import ee.syrenor.presenter.cart.DiscountCartView;
import ee.syrenor.cache.DatabaseWrapper;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class DiscountPresenter {

    private final MagentoAPI api;
    private final DiscountCartView view;
    private Logger logger = Logger.getLogger(this);
    /**
     * Tag of the last finished add chain, kept until the bus answer for the add update tag
     * arrives.
     */
    private String addTag;
    /**
     * Tag of the last successful removal, kept until the bus answer for the remove update tag
     * arrives.
     */
    private String removeTag;
    /**
     * Failures of the last finished add chain, keyed by discount code; handed to the view with the
     * cart result.
     */
    private HashMap<String, ErrorResponse> errorsByCode;

    public DiscountPresenter(DiscountCartView view, MagentoAPI api) {
        this.api = api;
        this.view = view;
    }

    /**
     * Sends one discount to the cart endpoint; the given callback decides what follows, which is
     * how addVouchersToCart moves to its next item.
     */
    private void applyVoucher(@NonNull final Discount discount, @NonNull Callback<GiftCardData> callback) {
        logger.debug("startAddVoucherToCart: " + discount);
        api.applyGiftCardToCart(new DiscountInput(discount)).enqueue(callback);
    }

    /**
     * With a null callback the outcome goes straight to the view; otherwise it goes to the given
     * callback, which the chained add flow uses to reach its next item. Validate rejects a null
     * body.
     */
    private void addVoucherToAccountWithCallback(final DiscountCode discountCode
            , final LoyaltyStatus loyaltyStatus, final String tag, DiscountCallback callback) {

        final DiscountCallback resolvedCallback = callback != null ? callback : new DiscountCallback() {
            @Override
            public void onSuccess(GiftCardData cardData) {
                // Picks the voucher matching the added code out of the returned gift card data.
                view.showVoucherApplied(cardData, loyaltyStatus, cardData.getVoucherByCode(discountCode.getDiscountCode()), tag);
            }

            @Override
            public void onError(RetrofitError error, MagentoError magentoError) {
                view.onError(new ErrorResponse(tag, error, magentoError));
            }
        };

        api.addGiftCardToAccount(new DiscountInput(discountCode)).enqueue(new TagRequestCallback<GiftCardData>(tag, view.getTaskRunner()) {

            @Override
            public void handleError(RetrofitError error, MagentoError magentoError) {
                resolvedCallback.onError(error, magentoError);
            }

            @Override
            public void deliver(GiftCardData cardData, Response response) {
                resolvedCallback.onSuccess(cardData);
            }

            @Override
            public boolean validate(GiftCardData cardData, Response response) {
                return cardData != null;
            }
        });
    }

    /**
     * Forwards the bus answer together with the failure map and tag stored by onDiscountsAdded;
     * cartResp or error is null depending on which bus event arrived.
     */
    private void onAddDiscountsToCartSuccess(ShoppingCartResp cartResp, ErrorResponse error) {
        logger.debug("onAddDiscountsToCartSuccess");

        view.onCartDiscountsResult(cartResp, error, errorsByCode, addTag);
    }

    /**
     * Recursive chain: each call removes the head of pendingVouchers, adds it to the account, and
     * calls itself again from the response, on success or failure, so only one request runs at a
     * time. An empty list switches to the cart phase. Example: with bonuses A and B where B fails,
     * errorsByCode holds B, so the cart phase gets originalList without B but with every
     * non-loyalty discount.
     */
    private void addVouchersToAccount(final ArrayList<BaseLoyaltyBonus> pendingVouchers
            , final ArrayList<Discount> originalList
            , final HashMap<String, ErrorResponse> errorsByCode, final String tag) {
        logger.debug("startAddVouchersToAccount - " + (pendingVouchers != null ? pendingVouchers.size() : 0));

        if (pendingVouchers == null || pendingVouchers.size() == 0) {
            // Filtering keeps the original order; a code already in the map is skipped because its
            // account add failed.
            ArrayList<Discount> filteredList = new ArrayList<>();
            for (Discount voucher : originalList) {
                if (errorsByCode.containsKey(voucher.getDiscountCode())) {
                    logger.debug("startAddVouchersToAccount - we failed to add " + voucher.getDiscountCode() + " to account, skipping add to cart part ..");
                } else {
                    filteredList.add(voucher);
                }
            }

            addVouchersToCart(filteredList, errorsByCode, tag);
        } else {
            // Removing the head is what advances the chain; this list is the one built in
            // addDiscountsToCart, not the caller's.
            final BaseLoyaltyBonus pop = pendingVouchers.remove(0);
            addVoucherToAccountWithCallback(new DiscountCode(pop.getDiscountCode()), null, tag, new DiscountCallback() {
                @Override
                public void onSuccess(GiftCardData cardData) {
                    logger.debug("startAddVouchersToAccount - onVoucherAddedToAccount");
                    addVouchersToAccount(pendingVouchers, originalList, errorsByCode, tag);
                }

                @Override
                public void onError(RetrofitError error, MagentoError magentoError) {
                    // The failure is recorded and the chain still continues, so one failing bonus
                    // does not stop the others.
                    errorsByCode.put(pop.getDiscountCode(), new ErrorResponse(tag, error, magentoError));
                    addVouchersToAccount(pendingVouchers, originalList, errorsByCode, tag);
                }
            });
        }
    }

    /**
     * Applies discounts one at a time like the account phase, recording failures by code and
     * continuing either way. A null or empty list ends the chain in onDiscountsAdded. The list is
     * consumed, so callers pass their own copy.
     */
    private void addVouchersToCart(final ArrayList<Discount> pendingRequests,
                                   final HashMap<String, ErrorResponse> errorsByCode, final String tag) {
        logger.debug("startAddVouchersToCart - " + (pendingRequests != null ? pendingRequests.size() : 0));
        if (pendingRequests != null && pendingRequests.size() != 0) {
            final Discount voucher = pendingRequests.remove(0);
            applyVoucher(voucher, new TagRequestCallback<GiftCardData>(tag, view.getTaskRunner()) {
                @Override
                public void deliver(GiftCardData cardData, Response response) {
                    addVouchersToCart(pendingRequests, errorsByCode, tag);
                }

                @Override
                public void handleError(RetrofitError error, MagentoError magentoError) {
                    errorsByCode.put(voucher.getDiscountCode(), new ErrorResponse(tag, error, magentoError));
                    addVouchersToCart(pendingRequests, errorsByCode, tag);
                }

                @Override
                public boolean validate(GiftCardData cardData, Response response) {
                    return cardData != null;
                }
            });
        } else {
            onDiscountsAdded(errorsByCode, tag);
        }
    }

    /**
     * Stores the results for the later bus answer, then posts the add update tag; the fields must
     * be set before posting because onCartUpdated and onRequestFailed read them.
     */
    private void onDiscountsAdded(HashMap<String, ErrorResponse> error, String tag) {
        logger.debug("onDiscountsAdded");
        this.errorsByCode = error;
        this.addTag = tag;

        view.logError(this);
        view.postUpdateTag("ee.syrenor.TAG_POST_DISCOUNT_ADD_CART_UPDATE");
    }

    /**
     * Forwards the bus answer for the remove update tag with the tag saved in
     * removeVoucherFromCart.
     */
    private void onRemoveDiscountSuccess(ShoppingCartResp cartData, ErrorResponse error) {
        logger.debug("onRemoveDiscountFromCartSuccess");

        view.onCartResult(cartData, error, removeTag);
    }

    /**
     * On success the gift cards are kept in cachedGiftCard and the flow continues to
     * loadLoyaltyStatus. On failure the error reaches the view only when showError is set;
     * otherwise it is only logged, and gift cards from an earlier success stay cached.
     */
    private void fetchVouchers(final String tag, final boolean showError) {
        logger.debug("startGetVouchers");
        api.getGiftCards().enqueue(new TagRequestCallback<GiftCardData>(tag, view.getTaskRunner()) {

            @Override
            public void deliver(GiftCardData data, Response response) {
                cachedGiftCard = data;
                loadLoyaltyStatus(tag);
            }

            @Override
            public void handleError(RetrofitError error, MagentoError magentoError) {
                if (showError) {
                    view.onError(new ErrorResponse(tag, error, magentoError));
                } else {
                    logger.debug("getAllVoucherAndLoyaltyDiscounts() failed, not posting it to bus this time. Error: '" + error + "', magnetoError: '" + magentoError + "'");
                }
            }

            @Override
            public boolean validate(GiftCardData data, Response response) {
                return data != null;
            }
        });
    }

    /**
     * No callback is passed, so success shows the applied voucher and failure goes to
     * view.onError.
     */
    public void addVoucherToAccount(final DiscountCode discountCode, final LoyaltyStatus loyaltyStatus, final String tag) {
        addVoucherToAccountWithCallback(discountCode, loyaltyStatus, tag, null);
    }

    /**
     * The cart is not read from this response; on success the tag is saved and the remove update
     * tag is posted, and the refreshed cart arrives through onCartUpdated.
     */
    public void removeVoucherFromCart(final Voucher voucherForRemove, final String tag) {
        logger.debug("removeDiscountFromCart: " + voucherForRemove);
        api.removeGiftCardFromCart(new DiscountInput(voucherForRemove)).enqueue(new TagRequestCallback<GiftCardData>(tag, view.getTaskRunner()) {
            @Override
            public void handleError(RetrofitError error, MagentoError magentoError) {
                view.onError(new ErrorResponse(tag, error, magentoError));
            }

            @Override
            public void deliver(GiftCardData cardData, Response response) {
                view.logError(DiscountPresenter.this);
                removeTag = tag;
                view.postUpdateTag("ee.syrenor.TAG_POST_DISCOUNT_REMOVE_CART_UPDATE");
            }

            @Override
            public boolean validate(GiftCardData cardData, Response response) {
                return cardData != null;
            }
        });
    }

    /**
     * Gift cards from the last successful fetchVouchers; loadLoyaltyStatus combines them with the
     * loyalty result.
     */
    private GiftCardData cachedGiftCard;

    /**
     * The request goes through a database-backed cache keyed by session token and cart id: token T
     * and cart 7 give T_7, and a null cart id gives T_null. Both outcomes check cachedGiftCard.
     * With gift cards present, the view gets them with the status, or with a null status on
     * failure. Without them, a success shows the status alone and a failure goes to onError.
     */
    public void loadLoyaltyStatus(final String tag) {
        logger.debug("getLoyaltyStatus");

        api.getLoyaltyStatus().enqueue(new CachedRequestCallback<LoyaltyStatusData>(tag, view.getTaskRunner(),
                new DatabaseWrapper(view.getContext()), new TypeToken<LoyaltyStatusData>() {
        }.getType(), view.getSessionToken2() + "_" + view.getCartId()) {
            @Override
            public void handleError(RetrofitError error, MagentoError magentoError) {
                if (cachedGiftCard != null) {
                    view.showGiftCardLoyalty(cachedGiftCard, null, tag);
                } else {
                    view.onError(new ErrorResponse(tag, error, magentoError));
                }
            }

            @Override
            public void deliver(LoyaltyStatusData result, Response response, boolean isCached) {
                if (cachedGiftCard != null) {
                    view.showGiftCardLoyalty(cachedGiftCard, result, tag);
                } else {
                    view.showLoyaltyStatus(result, tag);
                }
            }

            @Override
            public boolean validate(LoyaltyStatusData loyaltyStatus, Response response) {
                // A body with no nested loyalty status is rejected.
                return loyaltyStatus != null && loyaltyStatus.getLoyaltyStatus() != null;
            }
        });
    }

    /**
     * Starts the gift card fetch, which chains into the loyalty status load.
     */
    public void loadAllDiscounts(String tag, boolean showErrorAsToast) {
        logger.debug("getAllVoucherAndLoyaltyDiscounts");
        fetchVouchers(tag, showErrorAsToast);
    }

    /**
     * Null or empty input does nothing and calls nothing on the view. Loyalty bonuses go through
     * the account phase before the cart phase; with none, every discount goes straight to the cart
     * phase.
     */
    public void addDiscountsToCart(ArrayList<Discount> discounts, final String tag) {
        if (discounts != null && discounts.size() != 0) {
            logger.debug("addDiscountsToCart called");
            final HashMap<String, ErrorResponse> errorsByCode = new HashMap<>();
            ArrayList<BaseLoyaltyBonus> pendingVouchers = new ArrayList<>();
            for (Discount voucher : discounts) {
                if (voucher instanceof BaseLoyaltyBonus) {
                    pendingVouchers.add((BaseLoyaltyBonus) voucher);
                }
            }

            if (pendingVouchers.size() > 0) {
                logger.debug("addDiscountsToCart: We have " + pendingVouchers.size() + " loyalty vouchers, we need to add them to the account first");
                addVouchersToAccount(pendingVouchers, discounts, errorsByCode, tag);
                return;
            }

            logger.debug("addDiscountsToCart: We have no loyalty vouchers, all " + discounts.size() + " are Magento ones ");
            // A copy, since the cart phase removes items from the list it gets.
            addVouchersToCart(new ArrayList<>(discounts), errorsByCode, tag);
        }
    }

    // Receives the cart refresh posted after discounts were added to or removed from the cart
    @com.squareup.otto.Subscribe
    public void onCartUpdated(ShoppingCartResp cart) {
        // Only cart responses tagged with one of the two update tags this presenter posts are
        // handled; any other cart response on the bus is ignored.
        if (cart.isFor("ee.syrenor.TAG_POST_DISCOUNT_ADD_CART_UPDATE")) {
            view.logEvent(this);
            onAddDiscountsToCartSuccess(cart, null);
        } else if (cart.isFor("ee.syrenor.TAG_POST_DISCOUNT_REMOVE_CART_UPDATE")) {
            view.logEvent(this);
            onRemoveDiscountSuccess(cart, null);
        }
    }

    @com.squareup.otto.Subscribe
    public void onRequestFailed(ErrorResponse error) {
        // Same tag split as onCartUpdated but for failures: the error goes on with a null cart.
        if (error.isFor("ee.syrenor.TAG_POST_DISCOUNT_ADD_CART_UPDATE")) {
            view.logEvent(this);
            onAddDiscountsToCartSuccess(null, error);
        } else if (error.isFor("ee.syrenor.TAG_POST_DISCOUNT_REMOVE_CART_UPDATE")) {
            view.logEvent(this);
            onRemoveDiscountSuccess(null, error);
        }
    }

    /**
     * Lets the chained add flow and the single add share one request path while reacting
     * differently to its outcome.
     */
    private interface DiscountCallback {
        void onSuccess(GiftCardData cardData);

        void onError(RetrofitError error, MagentoError magentoError);
    }
}
