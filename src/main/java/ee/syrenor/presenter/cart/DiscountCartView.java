/*
 * Contract a discount presenter relies on: result and error callbacks, a bus tag to post, and
 * access to the context, request runner, stores, clock, notifications and the Magento API.
 */
package ee.syrenor.presenter.cart;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.GsonBuilder;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.counter.ItemCounter;
import ee.syrenor.image.request.RequestManager;
import ee.syrenor.network.api.base.inter.BaseAPIModelAccess;
import ee.syrenor.network.api.magento.dto.GiftCardData;
import ee.syrenor.network.api.magento.dto.LoyaltyStatusData;
import ee.syrenor.network.api.magento.dto.ShoppingCartData;
import ee.syrenor.network.api.magento.dto.ShoppingCartResp;
import ee.syrenor.network.api.magento.dto.Voucher;
import ee.syrenor.network.api.magento.inter.MagentoAPI;
import ee.syrenor.ui.contract.ShareMenuInflater;

import java.util.HashMap;

public interface DiscountCartView extends BaseAPIModelAccess, ItemCounter{

    void onError(@NonNull final ErrorResponse error);

    void showVoucherApplied(GiftCardData cardData, LoyaltyStatus status, Voucher appliedVoucher, String tag);

    void showGiftCardLoyalty(GiftCardData cardData, LoyaltyStatusData status, String tag);

    void showLoyaltyStatus(LoyaltyStatusData status, String tag);

    void onCartResult(@Nullable ShoppingCartResp cartData, @Nullable ErrorResponse error, String tag);

    /**
     * errors maps each discount code that failed to reach the account or cart to its error;
     * DiscountPresenter always passes either cartData or error as null.
     */
    void onCartDiscountsResult(@Nullable ShoppingCartResp cartData, @Nullable ErrorResponse error
            , HashMap<String, ErrorResponse> errors, String tag);

    @Override
    void logEvent(@Nullable Object caller);

    /**
     * DiscountPresenter calls this after an add or a removal, then waits on the bus for a cart
     * response or error carrying the same tag.
     */
    void postUpdateTag(String tag);

    boolean isLoggedIn2();

    @Nullable
    ShoppingCartData getCart();

    @Override
    void logError(@Nullable Object caller);

    String getSessionToken2();

    @NonNull
    KeyValueStore getKeyValueStore();

    @NonNull
    StringListStore getStringListStore();

    @NonNull
    ShareMenuInflater getSettings();

    @NonNull
    ClockProvider getClock();

    @NonNull
    GsonBuilder getGsonBuilder();

    @NonNull
    ProgressListener getProgressListener();

    /**
     * Joined into the loyalty status cache key, so a null id shows up there as the text null.
     */
    @Nullable
    String getCartId();

    @NonNull
    ProductNameFormatter getProductNameFormatter();

    @NonNull
    Context getContext();

    /**
     * Passed to every request callback that DiscountPresenter creates.
     */
    @NonNull
    RequestManager getTaskRunner();

    @NonNull
    AlarmScheduler getAlarmScheduler();

    @NonNull
    MagentoAPI getMagentoApi();
}
