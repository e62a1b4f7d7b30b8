/*
 * Most request methods enqueue a Retrofit call whose callback, a PostingCallback or CachedCallback
 * under the caller's tag, stores the result with its load time and posts an event through post,
 * which delivers on the main thread. Live requests are tracked by tag, so cancelCallback can stop
 * them, and a 401 passed through shouldRemove and remove ends the session. The helpers built in
 * the constructor, such as the discount presenter and the loyalty and voucher helpers, get this
 * instance and report back through its DiscountCartView methods. isFresh compares load times with
 * MODEL_MAX_AGE to decide what to reload.
 */
package ee.syrenor.holder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.everypay.sdk.EveryPay;
import com.everypay.sdk.api.EveryPayError;
import com.everypay.sdk.api.responsedata.EveryPayTokenResponseData;
import com.everypay.sdk.api.responsedata.MerchantPaymentResponseData;
import com.everypay.sdk.inter.MerchantParamsListener;
import com.everypay.sdk.inter.MerchantPaymentListener;
import com.everypay.sdk.model.Card;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.ThreadEnforcer;

import app.logging.Logger;

import ee.syrenor.R;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.MagentoError;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.base.dto.loyalty.Discount;
import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.base.dto.loyalty.LoyaltyStatusResp;
import ee.syrenor.cache.DatabaseWrapper;
import ee.syrenor.cart.quote.QuoteIdResolver;
import ee.syrenor.checkout.DiscountPresenter;
import ee.syrenor.checkout.GsonKeyValueStore;
import ee.syrenor.checkout.HomeCategoryLoader;
import ee.syrenor.dto.CategoryTreeResp;
import ee.syrenor.dto.DiscountCode;
import ee.syrenor.dto.NamedObjectWrapper;
import ee.syrenor.dto.OrderDataResp;
import ee.syrenor.dto.ProductDetailsResp;
import ee.syrenor.dto.ProductsResp;
import ee.syrenor.dto.ProfilePreEditResp;
import ee.syrenor.dto.SearchHistory;
import ee.syrenor.dto.SearchHistoryResp;
import ee.syrenor.dto.ShoppingCartCreateOrderResp;
import ee.syrenor.dto.ShoppingCartPaymentOptionsResp;
import ee.syrenor.dto.ShoppingCartSetPaymentOptionResp;
import ee.syrenor.dto.YoutubeVideoInfoResp;
import ee.syrenor.error.message.ErrorMessageBuilder;
import ee.syrenor.error.message.ThrowableMessageFormatter;
import ee.syrenor.image.PictureLoader;
import ee.syrenor.image.request.CachedRequestCallback;
import ee.syrenor.image.request.Cancelable;
import ee.syrenor.image.request.RequestManager;
import ee.syrenor.image.request.TagRequestCallback;
import ee.syrenor.network.api.base.inter.APIAuthRepository;
import ee.syrenor.network.api.base.inter.APIExtraBasicAuthRepository;
import ee.syrenor.network.api.base.inter.NumberUtilGateway;
import ee.syrenor.network.api.base.inter.UIUtilGateway;
import ee.syrenor.network.api.google.dto.YoutubeVideoInfoV3;
import ee.syrenor.network.api.google.factory.GoogleAPIFactory;
import ee.syrenor.network.api.google.inter.GoogleAPI;
import ee.syrenor.network.api.magento.dto.AdBannerListData;
import ee.syrenor.network.api.magento.dto.AddCheckoutAddressResp;
import ee.syrenor.network.api.magento.dto.AddressData;
import ee.syrenor.network.api.magento.dto.AddressDataResp;
import ee.syrenor.network.api.magento.dto.CategoryIdInput;
import ee.syrenor.network.api.magento.dto.CategoryTreeData;
import ee.syrenor.network.api.magento.dto.CategoryTreeInput;
import ee.syrenor.network.api.magento.dto.Countries;
import ee.syrenor.network.api.magento.dto.CreationData;
import ee.syrenor.network.api.magento.dto.CustomerAddress;
import ee.syrenor.network.api.magento.dto.CustomerAddressCreate;
import ee.syrenor.network.api.magento.dto.CustomerAddressDto;
import ee.syrenor.network.api.magento.dto.CustomerAddressListData;
import ee.syrenor.network.api.magento.dto.CustomerAddressUpdate;
import ee.syrenor.network.api.magento.dto.CustomerCreateInput;
import ee.syrenor.network.api.magento.dto.CustomerCreateResp;
import ee.syrenor.network.api.magento.dto.CustomerData;
import ee.syrenor.network.api.magento.dto.CustomerMagento;
import ee.syrenor.network.api.magento.dto.CustomerUpdate;
import ee.syrenor.network.api.magento.dto.EveryPayParamsData;
import ee.syrenor.network.api.magento.dto.EveryPayParamsInput;
import ee.syrenor.network.api.magento.dto.EveryPayToken;
import ee.syrenor.network.api.magento.dto.EveryPayTokenData;
import ee.syrenor.network.api.magento.dto.EveryPayTokenDataResp;
import ee.syrenor.network.api.magento.dto.EveryPayTokenDeleteInput;
import ee.syrenor.network.api.magento.dto.EveryPayTokenInput;
import ee.syrenor.network.api.magento.dto.EveryPayTokenSetDefaultInput;
import ee.syrenor.network.api.magento.dto.GiftCardData;
import ee.syrenor.network.api.magento.dto.Locations;
import ee.syrenor.network.api.magento.dto.LoyaltyStatusData;
import ee.syrenor.network.api.magento.dto.MainCategoriesListData;
import ee.syrenor.network.api.magento.dto.MainProductGroupListDataResp;
import ee.syrenor.network.api.magento.dto.MyVouchersResp;
import ee.syrenor.network.api.magento.dto.NewsInput;
import ee.syrenor.network.api.magento.dto.NewsListData;
import ee.syrenor.network.api.magento.dto.NewsResp;
import ee.syrenor.network.api.magento.dto.Order;
import ee.syrenor.network.api.magento.dto.ProductAvailabilityListData;
import ee.syrenor.network.api.magento.dto.ProductAvailabilityResp;
import ee.syrenor.network.api.magento.dto.ProductDetails;
import ee.syrenor.network.api.magento.dto.Product;
import ee.syrenor.network.api.magento.dto.ProductDetailsBase;
import ee.syrenor.network.api.magento.dto.ProductDetailsData;
import ee.syrenor.network.api.magento.dto.ProductIdInput;
import ee.syrenor.network.api.magento.dto.ProductListData;
import ee.syrenor.network.api.magento.dto.ProductListItem;
import ee.syrenor.network.api.magento.dto.ProductSearchData;
import ee.syrenor.network.api.magento.dto.ProductSkuInput;
import ee.syrenor.network.api.magento.dto.SearchProductKeyInput;
import ee.syrenor.network.api.magento.dto.SearchResultsResp;
import ee.syrenor.network.api.magento.dto.SessionMagento;
import ee.syrenor.network.api.magento.dto.SessionResp;
import ee.syrenor.network.api.magento.dto.ShippingOptionsConfirmResp;
import ee.syrenor.network.api.magento.dto.ShippingOptionsResp;
import ee.syrenor.network.api.magento.dto.ShoppingCartAddressInput;
import ee.syrenor.network.api.magento.dto.ShoppingCartData;
import ee.syrenor.network.api.magento.dto.ShoppingCartGiftCardProductInput;
import ee.syrenor.network.api.magento.dto.ShoppingCartItem;
import ee.syrenor.network.api.magento.dto.ShoppingCartPaymentOptionInput;
import ee.syrenor.network.api.magento.dto.ShoppingCartPaymentOptionsData;
import ee.syrenor.network.api.magento.dto.ShoppingCartProductsInput;
import ee.syrenor.network.api.magento.dto.ShoppingCartQuoteInput;
import ee.syrenor.network.api.magento.dto.ShoppingCartResp;
import ee.syrenor.network.api.magento.dto.ShoppingCartShippingOptionInput;
import ee.syrenor.network.api.magento.dto.ShoppingCartShippingOptionsData;
import ee.syrenor.network.api.magento.dto.StoreAndCinemaLocationsResp;
import ee.syrenor.network.api.magento.dto.Voucher;
import ee.syrenor.network.api.magento.dto.WishListData;
import ee.syrenor.network.api.magento.dto.WishListItem;
import ee.syrenor.network.api.magento.dto.WishListProductInput;
import ee.syrenor.network.api.magento.dto.WishListResp;
import ee.syrenor.network.api.magento.factory.MagentoAPIFactory;
import ee.syrenor.network.api.magento.inter.ImageUtilRepository;
import ee.syrenor.network.api.magento.inter.MagentoAPI;
import ee.syrenor.network.api.magento.inter.ValueUtilRepository;
import ee.syrenor.presenter.cart.AlarmScheduler;
import ee.syrenor.presenter.cart.ClockProvider;
import ee.syrenor.presenter.cart.DiscountCartView;
import ee.syrenor.presenter.cart.KeyValueStore;
import ee.syrenor.presenter.cart.ProductNameFormatter;
import ee.syrenor.presenter.cart.ProgressListener;
import ee.syrenor.presenter.cart.StringListStore;
import ee.syrenor.presenter.cart.loyalty.LoyaltyFlagSetter;
import ee.syrenor.presenter.cart.loyalty.LoyaltyStatusCallback;
import ee.syrenor.presenter.cart.loyalty.LoyaltyStatusListener;
import ee.syrenor.ui.contract.DateConverter;
import ee.syrenor.ui.contract.DeviceInfoProvider;
import ee.syrenor.ui.contract.ErrorFormatter;
import ee.syrenor.ui.contract.ErrorMessageProvider;
import ee.syrenor.ui.contract.ShareMenuInflater;
import ee.syrenor.ui.contract.ThemeColorProvider;
import ee.syrenor.ui.model.ModelAccessHolder;
import ee.syrenor.ui.share.ShareMenuController;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.CurrencyFormatUtils;
import ee.syrenor.util.DateUtils;
import ee.syrenor.util.EveryPayManager;
import ee.syrenor.util.LanguageManager;
import ee.syrenor.util.NotificationHelper;
import ee.syrenor.util.PrefsHelper;
import ee.syrenor.util.SearchHistoryManager;
import ee.syrenor.util.ValueUtil;
import ee.syrenor.voucher.notification.PersonGuidRequester;
import ee.syrenor.voucher.notification.VoucherExpirationAlarmScheduler;
import ee.syrenor.voucher.notification.VoucherReceivedNotifier;

import retrofit2.Call;
import retrofit2.Response;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's model and its only way to the server. One instance per process, created on first use
 * from the api_base_url and api_token settings. Screens ask it for data with a tag; the answer
 * comes back on the event bus as the matching *Resp event, or as an ErrorResponse, carrying that
 * tag. The session, the guest cart id and the other small state live in PrefsHelper; the last
 * cart, wish list, cards, vouchers, loyalty status, customer data, countries and locations are kept
 * in memory and handed to every new bus subscriber.
 */
public class SessionManager implements DiscountCartView, RequestManager {

    /**
     * How long data kept in memory counts as up to date.
     */
    private static final long MODEL_MAX_AGE = 5 * 60 * 1000L;

    private static final String TAG_REQUEST_GET_COUNTRIES = "ee.apollocinema.TAG_REQUEST_GET_COUNTRIES";
    /**
     * Internal tags for requests that the manager starts by itself rather than for a screen.
     */
    private static final String TAG_REQUEST_BASE_UPDATE_CART = "ee.syrenor.TAG_REQUEST_BASE_UPDATE_CART";
    private static final String TAG_REQUEST_BASE_UPDATE_WISH_LIST = "ee.syrenor.TAG_REQUEST_BASE_UPDATE_WISH_LIST";
    private static final String TAG_REQUEST_LOYALTY_UPDATE = "ee.syrenor.TAG_REQUEST_LOYALTY_UPDATE";

    /**
     * volatile, so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile SessionManager instance;

    private final Logger log = Logger.getLogger(this);
    private final Context context;
    /**
     * ThreadEnforcer.ANY lets any thread register or post; post still moves delivery to the main
     * thread.
     */
    private final Bus bus = new Bus(ThreadEnforcer.ANY);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Live requests by tag, synchronized so that register, release and cancelCallback may run on
     * different threads. A later request under the same tag replaces the earlier entry.
     */
    private final Map<String, Cancelable> requests = Collections.synchronizedMap(new HashMap<>());
    private final MagentoAPIFactory magentoApiFactory = new MagentoAPIFactory();
    private final MagentoAPI magentoApi;
    private final GoogleAPI googleApi;
    private final DatabaseWrapper cache;
    private final DiscountPresenter discountPresenter;
    private final ErrorMessageBuilder errorMessageBuilder;
    private final ErrorFormatter errorFormatter = new ThrowableMessageFormatter();
    private final LanguageManager languageManager;
    private final ShareMenuInflater shareMenuInflater = new ShareMenuController();
    private final KeyValueStore keyValueStore;
    private final LoyaltyFlagSetter loyaltyFlagSetter;
    private final LoyaltyStatusCallback voucherReceivedNotifier;
    private final LoyaltyStatusListener voucherExpirationScheduler;
    private final LoyaltyRepository loyaltyRepository = new LoyaltyRepository();
    private final Worker worker = new Worker();

    /**
     * Read from PrefsHelper in the constructor, so a login outlives a process restart; null for a
     * guest.
     */
    private SessionMagento session;
    /**
     * Time of the last login or customer reload; checkAuthStatusIfNeeded reloads once this is
     * older than MODEL_MAX_AGE.
     */
    private long sessionCheckedAt;
    private ShoppingCartData cart;
    private long cartLoadedAt;
    private ArrayList<EveryPayToken> cards;
    private long cardsLoadedAt;
    private WishListData wishList;
    private long wishListLoadedAt;
    private ArrayList<Voucher> vouchers;
    private long vouchersLoadedAt;
    private LoyaltyStatus loyaltyStatus;
    private long loyaltyStatusLoadedAt;
    private CustomerMagento customer;
    private ArrayList<CustomerAddress> addresses;
    /**
     * One timestamp for customer and addresses, which are always set in the same callback.
     */
    private long customerLoadedAt;
    /**
     * Countries and regions. clearUserData keeps them, since they do not depend on who is logged
     * in; only clearCache drops them.
     */
    private AddressData addressData;
    private Locations locations;
    private long locationsLoadedAt;

    /**
     * State of one card payment: the card entered, then the stored card's id and the payment token
     * after addEveryPayCard. clearPaymentState resets all three, and it also runs on every login
     * and logout.
     */
    private Card pendingCard;
    private String cardTokenId;
    private String paymentToken;

    /**
     * Order matters: magentoApi must exist before the helpers, since DiscountPresenter takes it
     * directly and every helper receives this partly built instance; bus.register runs last, once
     * the fields the producers read are set.
     */
    private SessionManager(Context appContext) {
        context = appContext;
        cache = new DatabaseWrapper(appContext);
        session = PrefsHelper.getUserSession(appContext);

        // One setting points both APIs (and everything the server serves) at the backend.
        String baseUrl = appContext.getString(R.string.api_base_url);
        // Values are supplied per request through callbacks: the API token, the session token, a
        // fixed platform name, the current language code and the number format; the extra Basic
        // auth user and password are both null here.
        magentoApi = magentoApiFactory.create(baseUrl, false, new APIAuthRepository() {
                    @NonNull
                    @Override
                    public String getAPIToken() {
                        return context.getString(R.string.api_token);
                    }

                    @Nullable
                    @Override
                    public String getSessionToken() {
                        // Read from preferences on every call, so a login or logout applies to the
                        // next request without rebuilding the API.
                        return PrefsHelper.getSessionToken(context);
                    }
                }, () -> "android", this::getLanguageCode, CurrencyFormatUtils::getNumberFormat,
                new APIExtraBasicAuthRepository() {
                    @Nullable
                    @Override
                    public String getExtraBasicAuthUser() {
                        return null;
                    }

                    @Nullable
                    @Override
                    public String getExtraBasicAuthPassword() {
                        return null;
                    }
                });
        // Uses the same base URL as the store API.
        googleApi = new GoogleAPIFactory().create(baseUrl, false);

        discountPresenter = new DiscountPresenter(this, magentoApi);
        errorMessageBuilder = new ErrorMessageBuilder(this);
        languageManager = new LanguageManager(this);
        keyValueStore = new GsonKeyValueStore(this);
        loyaltyFlagSetter = new PersonGuidRequester(this);
        voucherReceivedNotifier = new VoucherReceivedNotifier(this);
        voucherExpirationScheduler = new VoucherExpirationAlarmScheduler(this);

        // Publishes this instance as the main model for code that reaches it through
        // ModelAccessHolder.
        ModelAccessHolder.factory.getInstance().setMainModelAccess(this);
        // Registered for its producers: every new subscriber gets the state kept here.
        bus.register(this);
    }

    /**
     * The outer check keeps the common path free of locking, and the check inside the lock stops
     * two threads from building two instances. Only the application context is kept, so no
     * activity is held.
     */
    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static SessionManager getInstance(Fragment fragment) {
        // Returns the existing instance when there is one, so even a detached fragment works;
        // otherwise getActivity must be non-null.
        return instance != null ? instance : getInstance(fragment.getActivity());
    }

    public static SessionManager getInstanceFromActivity(Fragment fragment) {
        return getInstance(fragment);
    }

    public static SessionManager getInstanceFromActivity(Context context) {
        return getInstance(context);
    }

    /**
     * The instance for a bus subscriber, created from it when it is a fragment or a context.
     */
    private static SessionManager getInstanceFor(Object subscriber) {
        // Only fragments and contexts can create the instance here; any other subscriber needs the
        // instance to exist already.
        if (instance == null && subscriber instanceof Fragment) {
            return getInstance((Fragment) subscriber);
        } else if (instance == null && subscriber instanceof Context) {
            return getInstance((Context) subscriber);
        }
        return instance;
    }

    public static void register(Object subscriber) {
        // On registration Otto calls the @Produce methods, so a new subscriber receives the kept
        // session, cart and other state at once for each event type it subscribes to.
        getInstanceFor(subscriber).bus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        getInstanceFor(subscriber).bus.unregister(subscriber);
    }

    public static void subscribeActivity(Object subscriber) {
        register(subscriber);
    }

    public static void unsubscribeActivity(Object subscriber) {
        unregister(subscriber);
    }

    // Bus ------------------------------------------------------------------------------------------

    /**
     * Events are always delivered on the main thread.
     */
    private void post(final Object event) {
        // On the main thread the event is delivered before post returns; from any other thread it
        // is queued on the main looper and delivered later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            mainHandler.post(() -> bus.post(event));
        }
    }

    public void addListener(Object listener) {
        bus.register(listener);
    }

    public void removeListener(Object listener) {
        bus.unregister(listener);
    }

    @Override
    public void logError(@Nullable Object caller) {
        bus.register(caller);
    }

    @Override
    public void logEvent(@Nullable Object caller) {
        bus.unregister(caller);
    }

    @Override
    public Bus getAnalytics() {
        return bus;
    }

    @Produce
    public SessionResp produceSession() {
        // Produced even for a guest, carrying logged-in false and a null session.
        return new SessionResp(isLoggedIn2(), session, null);
    }

    @Produce
    public ShoppingCartResp produceCart() {
        // Returning null makes Otto deliver nothing of this type to the new subscriber; the kept
        // cards are sent along with the kept cart.
        return cart == null ? null : new ShoppingCartResp(cart, null, 0, cards, null, null);
    }

    @Produce
    public WishListResp produceWishList() {
        return wishList == null ? null : new WishListResp(wishList, null, null);
    }

    @Produce
    public EveryPayTokenDataResp produceCards() {
        return cards == null ? null : new EveryPayTokenDataResp(null, null, cards);
    }

    @Produce
    public MyVouchersResp produceVouchers() {
        return vouchers == null ? null : new MyVouchersResp(vouchers, loyaltyStatus, null, null);
    }

    @Produce
    public LoyaltyStatusResp produceLoyaltyStatus() {
        return loyaltyStatus == null ? null : new LoyaltyStatusResp(loyaltyStatus, null);
    }

    @Produce
    public StoreAndCinemaLocationsResp produceLocations() {
        return locations == null ? null : new StoreAndCinemaLocationsResp(locations, null);
    }

    @Produce
    public ProfilePreEditResp produceProfile() {
        // Needs both the customer and the countries, since the profile answer carries them
        // together.
        return customer == null || addressData == null ? null
                : new ProfilePreEditResp(addressData, addresses, customer, null);
    }

    @Produce
    public AddressDataResp produceAddressData() {
        return addressData == null ? null : new AddressDataResp(addressData, null);
    }

    // Requests -------------------------------------------------------------------------------------

    /**
     * Answers a request: a server or transport error is posted as an ErrorResponse with the tag.
     */
    private abstract class PostingCallback<T> extends TagRequestCallback<T> {
        private final String tag;

        PostingCallback(String tag) {
            super(tag, SessionManager.this);
            this.tag = tag;
        }

        @Override
        public void handleError(RetrofitError error, MagentoError magentoError) {
            post(new ErrorResponse(tag, error, magentoError));
        }

        @Override
        public boolean validate(T response, Response r) {
            // A null body counts as a failure; callbacks that must also check the contents
            // override this.
            return response != null;
        }
    }

    /**
     * Like PostingCallback, but a network failure is answered from the response cache when it can
     * be.
     */
    private abstract class CachedCallback<T> extends CachedRequestCallback<T> {
        private final String tag;

        /**
         * keySuffix has to encode every input that changes the answer, as the callers build it
         * from the language and the parameters, or different requests would share one cache entry.
         */
        CachedCallback(String tag, Type responseType, String keySuffix, boolean networkOnly) {
            super(tag, SessionManager.this, SessionManager.this.cache, responseType, keySuffix, null, networkOnly);
            this.tag = tag;
        }

        @Override
        public void handleError(RetrofitError error, MagentoError magentoError) {
            post(new ErrorResponse(tag, error, magentoError));
        }

        @Override
        public boolean validate(T response, Response r) {
            return response != null;
        }
    }

    @Override
    public Cancelable register(Cancelable req, String tag) {
        // Untagged requests are not tracked, so they cannot be cancelled by tag.
        if (!TextUtils.isEmpty(tag)) {
            requests.put(tag, req);
        }
        return req;
    }

    /**
     * An authentication failure (HTTP 401) ends the request and the session it was made in.
     */
    @Override
    public boolean shouldRemove(RetrofitError r) {
        // Only an HTTP-kind failure that has a response with code 401 counts; e.g. a timeout or a
        // 500 leaves the session alone.
        return r != null && r.getKind() == RetrofitError.Kind.HTTP && r.getResponse() != null
                && r.getResponse().code() == 401;
    }

    @Override
    public void remove(String tag) {
        // The request is released first; the session ends and a logged-out SessionResp with the
        // failed tag is posted only if a session was still valid, so a second 401 posts nothing
        // more.
        release(tag);
        if (isLoggedIn2()) {
            log.info("remove: the session is no longer valid, " + tag);
            endSession();
            post(new SessionResp(false, null, tag));
        }
    }

    @Override
    public void release(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            requests.remove(tag);
        }
    }

    public void cancelCallback(String tag) {
        // The entry is removed before cancel, so a callback that runs afterwards finds nothing
        // under the tag.
        Cancelable request = TextUtils.isEmpty(tag) ? null : requests.remove(tag);
        if (request != null) {
            request.cancel();
        }
    }

    // Session ------------------------------------------------------------------------------------

    public boolean isLoggedIn() {
        return isLoggedIn2();
    }

    @Override
    public boolean isLoggedIn2() {
        // Holding a session object is not enough; isValid must hold as well.
        return session != null && session.isValid();
    }

    @Override
    public String getSessionToken2() {
        return PrefsHelper.getSessionToken(context);
    }

    /**
     * Logs in with the given credentials (sent as HTTP Basic auth).
     */
    public void requestAddressUpdate(final String username, String password, final String tag) {
        // On success the order is: startSession drops the previous user's data, the username is
        // remembered, a SessionResp flagged as a login event is posted with the tag, and only then
        // are the cart and wish list loaded for the new user.
        magentoApi.login(AppUtil.buildBasicAuthHeader(username, password)).enqueue(new PostingCallback<SessionMagento>(tag) {
            @Override
            public void deliver(SessionMagento newSession, Response response) {
                startSession(newSession);
                PrefsHelper.setLastLoginUsername(context, username);
                SessionResp resp = new SessionResp(true, newSession, tag);
                resp.setIsLogInEvent(true);
                post(resp);
                updateBaseCartAndWishListData();
            }

            @Override
            public boolean validate(SessionMagento newSession, Response response) {
                // A body without a valid session counts as a failure, so no half session is ever
                // started.
                return newSession != null && newSession.isValid();
            }
        });
    }

    public void requestLogout(final String tag) {
        magentoApi.logout().enqueue(new PostingCallback<CreationData>(tag) {
            @Override
            public void deliver(CreationData data, Response response) {
                // The local session ends only after the server confirms; if the logout fails, an
                // ErrorResponse is posted and the user stays logged in.
                endSession();
                post(new SessionResp(false, null, tag));
            }
        });
    }

    /**
     * Reloads the customer of the current session and posts the updated session.
     */
    public void refreshSession() {
        if (!isLoggedIn2()) {
            return;
        }
        // Stamped before the request, so repeated checks within MODEL_MAX_AGE do not fire again,
        // even when this reload fails.
        sessionCheckedAt = System.currentTimeMillis();
        // With a null tag the reload is not tracked for cancellation, and its errors are only
        // logged, never posted.
        magentoApi.getCustomer().enqueue(new TagRequestCallback<CustomerData>(null, this) {
            @Override
            public void handleError(RetrofitError error, MagentoError magentoError) {
                log.warn("refreshSession failed: " + error);
            }

            @Override
            public void deliver(CustomerData data, Response response) {
                // Checked again because the user may have logged out while the request ran; the
                // answer is then dropped.
                if (isLoggedIn2()) {
                    updateCustomer(data.getCustomer());
                    post(new SessionResp(true, session, null));
                }
            }

            @Override
            public boolean validate(CustomerData data, Response response) {
                return data != null && data.getCustomer() != null;
            }
        });
    }

    public void checkAuthStatusIfNeeded(boolean force) {
        // e.g. last checked 6 minutes ago: 360000 ms is over the 300000 ms limit, so the customer
        // is reloaded. force skips the age test, and a guest never triggers a reload.
        if (isLoggedIn2() && (force || System.currentTimeMillis() - sessionCheckedAt > MODEL_MAX_AGE)) {
            refreshSession();
        }
    }

    /**
     * The token and session go to preferences, so a restart keeps the login; clearUserData then
     * drops the data kept for the previous user or guest.
     */
    private void startSession(SessionMagento newSession) {
        session = newSession;
        sessionCheckedAt = System.currentTimeMillis();
        PrefsHelper.setSessionToken(context, newSession.getAccessToken());
        PrefsHelper.saveUserSession(context, newSession);
        clearUserData();
    }

    private void endSession() {
        session = null;
        // Clearing the preference as well as the field stops the API's session-token callback from
        // sending the old token at once.
        PrefsHelper.setSessionToken(context, null);
        PrefsHelper.saveUserSession(context, null);
        clearUserData();
        // The voucher notifications, known vouchers and expiration alarms belonged to that user.
        voucherReceivedNotifier.onStart();
        voucherReceivedNotifier.onFinish();
        voucherExpirationScheduler.onLoadCompleted();
        voucherExpirationScheduler.onLoadFailed();
    }

    /**
     * Forgets what belonged to the previous session (or to the guest).
     */
    private void clearUserData() {
        cart = null;
        cards = null;
        wishList = null;
        vouchers = null;
        loyaltyStatus = null;
        customer = null;
        addresses = null;
        clearPaymentState();
    }

    /**
     * For a customer this also copies the new data into the session and saves it, so the stored
     * session matches the latest profile; for a guest only the field is set.
     */
    private void updateCustomer(CustomerMagento newCustomer) {
        customer = newCustomer;
        if (session != null) {
            session.updateFrom(newCustomer);
            PrefsHelper.saveUserSession(context, session);
        }
    }

    // Customer -----------------------------------------------------------------------------------

    public void registerCustomer(final CustomerCreateInput input, final String tag) {
        // The input is handed back in the answer, so the screen still has what was entered.
        magentoApi.createCustomer(input).enqueue(new PostingCallback<CreationData>(tag) {
            @Override
            public void deliver(CreationData data, Response response) {
                post(new CustomerCreateResp(data, input, tag));
            }
        });
    }

    public interface CountryCallback {
        void onCountriesLoaded(AddressData addressData);
    }

    /**
     * Loads the countries and regions; without a callback they are posted as an AddressDataResp.
     */
    public void requestCountries(final CountryCallback callback) {
        // A fixed internal tag is used whoever calls, so errors always come as an ErrorResponse
        // with that tag, even when a callback was given.
        magentoApi.getCountries().enqueue(new PostingCallback<Countries>(TAG_REQUEST_GET_COUNTRIES) {
            @Override
            public void deliver(Countries countries, Response response) {
                // Kept even when a callback is given, so hasAddress and the profile producer can
                // use it later.
                addressData = countries.convertToAddressData();
                if (callback != null) {
                    callback.onCountriesLoaded(addressData);
                } else {
                    post(new AddressDataResp(addressData, TAG_REQUEST_GET_COUNTRIES));
                }
            }
        });
    }

    /**
     * Loads the countries (when not known yet), the customer's addresses and the customer, then
     * posts them together as a ProfilePreEditResp.
     */
    public void requestAddressList(final String tag) {
        // Countries are fetched at most once until clearCache; after that the call goes straight
        // to the addresses.
        if (addressData != null) {
            requestCustomerAddresses(tag);
            return;
        }
        magentoApi.getCountries().enqueue(new PostingCallback<Countries>(tag) {
            @Override
            public void deliver(Countries countries, Response response) {
                addressData = countries.convertToAddressData();
                requestCustomerAddresses(tag);
            }
        });
    }

    private void requestCustomerAddresses(final String tag) {
        magentoApi.getCustomerAddresses().enqueue(new PostingCallback<CustomerAddressListData>(tag) {
            @Override
            public void deliver(final CustomerAddressListData addressList, Response response) {
                // Chained: the customer is asked for only after the addresses arrive, and neither
                // is stored until both have, so a failure in either leaves the old values in
                // place.
                magentoApi.getCustomer().enqueue(new PostingCallback<CustomerData>(tag) {
                    @Override
                    public void deliver(CustomerData data, Response response) {
                        addresses = addressList.getAddresses();
                        updateCustomer(data.getCustomer());
                        customerLoadedAt = System.currentTimeMillis();
                        // The session event goes first, so subscribers see the updated session
                        // before the profile answer.
                        post(new SessionResp(true, session, null));
                        post(new ProfilePreEditResp(addressData, addresses, customer, tag));
                    }
                });
            }
        });
    }

    /**
     * Saves the profile and then the address (created or updated, as the DTO says), then reloads
     * the address data under the same tag.
     */
    public void updateCustomerProfile(CustomerUpdate customerUpdate, final CustomerAddressDto addressDto, final String tag) {
        magentoApi.updateCustomer(customerUpdate).enqueue(new PostingCallback<CreationData>(tag) {
            @Override
            public void deliver(CreationData data, Response response) {
                // Any DTO that is not a CustomerAddressUpdate is cast to CustomerAddressCreate, so
                // only those two kinds may be passed.
                Call<CreationData> call = addressDto instanceof CustomerAddressUpdate
                        ? magentoApi.updateCustomerAddress((CustomerAddressUpdate) addressDto)
                        : magentoApi.createCustomerAddress((CustomerAddressCreate) addressDto);
                call.enqueue(new PostingCallback<CreationData>(tag) {
                    @Override
                    public void deliver(CreationData data, Response response) {
                        // requestAddressList fetches countries only if they are unknown, and its
                        // ProfilePreEditResp under this tag is the final answer to the whole save.
                        requestAddressList(tag);
                    }
                });
            }
        });
    }

    public boolean hasAddress() {
        return addressData != null;
    }

    public boolean hasValidAddressData() {
        return addressData != null;
    }

    public boolean hasValidCustomerData(boolean checkAge) {
        // Only the customer's age is checked, through customerLoadedAt; countries and addresses
        // just need to be present.
        return addressData != null && addresses != null && isFresh(customer, customerLoadedAt, checkAge);
    }

    // Cart ---------------------------------------------------------------------------------------

    @Nullable
    @Override
    public ShoppingCartData getCart() {
        return cart;
    }

    /**
     * The quote of the cart: the one last loaded, else the guest's (after login it is handed over to
     * the customer's), else the session's.
     */
    @Nullable
    @Override
    public String getCartId() {
        if (cart != null && !TextUtils.isEmpty(cart.getQuoteId())) {
            return cart.getQuoteId();
        }
        String guestQuoteId = PrefsHelper.getNoSessionQuoteId(context);
        // With a session and an empty guest id the session's quote is used; in every other case
        // the guest id is returned, even when it is empty. e.g. a guest with stored id q1 gets q1.
        return session == null || !TextUtils.isEmpty(guestQuoteId) ? guestQuoteId : session.getQuoteId();
    }

    /**
     * For a guest the quote id is saved so it outlives restarts; for a customer the guest id is
     * cleared, so getCartId falls back to the session's quote once the cart is forgotten. A guest
     * cart with an empty id changes nothing.
     */
    private void setCart(ShoppingCartData data) {
        cart = data;
        cartLoadedAt = System.currentTimeMillis();
        if (!isLoggedIn2() && !TextUtils.isEmpty(data.getQuoteId())) {
            PrefsHelper.setNoSessionQuoteId(context, data.getQuoteId());
        } else if (isLoggedIn2()) {
            PrefsHelper.setNoSessionQuoteId(context, null);
        }
    }

    public void requestCart(final String tag) {
        // getCartId may be null for a guest with no cart yet; setCart then stores whatever quote
        // id the answer brings.
        magentoApi.getCart(new ShoppingCartQuoteInput(getCartId())).enqueue(new PostingCallback<ShoppingCartData>(tag) {
            @Override
            public void deliver(ShoppingCartData data, Response response) {
                setCart(data);
                // No target item and amount 0 mark this as a plain reload, not an add or a remove.
                post(new ShoppingCartResp(data, null, 0, tag));
            }
        });
    }

    @Override
    public void postUpdateTag(String tag) {
        // A reload asked for through the DiscountCartView interface is answered like requestCart,
        // under the caller's tag.
        requestCart(tag);
    }

    /**
     * Reloads the cart and, for a customer, the saved cards; both arrive in one ShoppingCartResp.
     */
    public void requestLocalization(final String tag) {
        // Cards are fetched only after the cart, and only for a customer, so a guest's event has
        // null cards. If the card request fails, an ErrorResponse is posted although the new cart
        // is already stored.
        magentoApi.getCart(new ShoppingCartQuoteInput(getCartId())).enqueue(new PostingCallback<ShoppingCartData>(tag) {
            @Override
            public void deliver(final ShoppingCartData data, Response response) {
                setCart(data);
                if (!isLoggedIn2()) {
                    post(new ShoppingCartResp(data, null, 0, null, null, tag));
                    return;
                }
                magentoApi.getEveryPayCards().enqueue(new PostingCallback<EveryPayTokenData>(tag) {
                    @Override
                    public void deliver(EveryPayTokenData cardData, Response response) {
                        setCards(cardData.getCards());
                        post(new ShoppingCartResp(data, null, 0, cards, null, tag));
                    }
                });
            }
        });
    }

    public void updateBaseCartAndWishListData() {
        // Each part is skipped while a copy loaded less than MODEL_MAX_AGE ago is kept; the wish
        // list is loaded only for a customer.
        if (!hasValidCart(true)) {
            requestCart(TAG_REQUEST_BASE_UPDATE_CART);
        }
        if (isLoggedIn2() && !hasValidWishList(true)) {
            requestWishList(TAG_REQUEST_BASE_UPDATE_WISH_LIST);
        }
    }

    public boolean hasValidCart(boolean checkAge) {
        return isFresh(cart, cartLoadedAt, checkAge);
    }

    public boolean isCartUpToDate(boolean checkAge) {
        return hasValidCart(checkAge);
    }

    public void addProduct(ProductDetails details, int amount, String tag) {
        // Sends no gift-card details.
        addToCart(details.getId(), amount, tag, null);
    }

    /**
     * Adds amount pieces of the product; an e-gift card carries its details in giftInput.
     */
    public void addToCart(final String productId, final int amount, final String tag,
                          @Nullable ShoppingCartGiftCardProductInput giftInput) {
        // The cart id is read when the input is built, so the change goes to whichever quote is
        // current at that moment.
        ShoppingCartProductsInput input = giftInput == null
                ? new ShoppingCartProductsInput(getCartId(), productId, amount)
                : new ShoppingCartProductsInput(getCartId(), productId, amount, giftInput.getGiftCardFrom(),
                        giftInput.getGiftCardTo(), giftInput.getGiftCardEmailTo(), giftInput.getGiftCardMessage(),
                        giftInput.getCardAmount(), giftInput.getSku());
        magentoApi.addToCart(input).enqueue(new PostingCallback<ShoppingCartData>(tag) {
            @Override
            public void deliver(ShoppingCartData data, Response response) {
                setCart(data);
                // The event names the cart line found for the product and the amount added, so
                // screens can report what changed.
                post(new ShoppingCartResp(data, data.findItemByProductId(productId), amount, tag));
            }
        });
    }

    public void removeFromCart(final ShoppingCartItem item, final int amount, final String tag) {
        magentoApi.removeFromCart(new ShoppingCartProductsInput(getCartId(), item.getId(), amount))
                .enqueue(new PostingCallback<ShoppingCartData>(tag) {
                    @Override
                    public void deliver(ShoppingCartData data, Response response) {
                        setCart(data);
                        // The removed item is returned in the event as it was, since the new cart
                        // may no longer contain it.
                        post(new ShoppingCartResp(data, item, amount, tag));
                    }
                });
    }

    @Override
    public void onCartResult(@Nullable ShoppingCartResp cartData, @Nullable ErrorResponse error, String tag) {
        // Re-wraps the presenter's result under the given tag; when both cartData and error are
        // null, nothing is posted.
        if (cartData != null) {
            post(new ShoppingCartResp(cartData.getShoppingCart(), cartData.getTargetItem(), cartData.getTargetAmount(),
                    cartData.getEveryPayTokens(), cartData.getDiscountAddErrorResps(), tag));
        } else if (error != null) {
            post(new ErrorResponse(tag, error.getError(), error.getMagentoError()));
        }
    }

    @Override
    public void onCartDiscountsResult(@Nullable ShoppingCartResp cartData, @Nullable ErrorResponse error,
                                      HashMap<String, ErrorResponse> errors, String tag) {
        if (cartData != null) {
            // Errors for single discounts travel inside the cart event, while a failure of the
            // whole operation becomes an ErrorResponse.
            post(new ShoppingCartResp(cartData.getShoppingCart(), null, 0, cartData.getEveryPayTokens(), errors, tag));
        } else if (error != null) {
            post(new ErrorResponse(tag, error.getError(), error.getMagentoError()));
        }
    }

    // Wish list ----------------------------------------------------------------------------------

    private void setWishList(WishListData data) {
        wishList = data;
        wishListLoadedAt = System.currentTimeMillis();
    }

    public void requestWishList(final String tag) {
        magentoApi.getWishList().enqueue(new PostingCallback<WishListData>(tag) {
            @Override
            public void deliver(WishListData data, Response response) {
                // The answer replaces the kept wish list and restarts its age.
                setWishList(data);
                post(new WishListResp(data, null, tag));
            }
        });
    }

    /**
     * Adds the product; an e-gift card carries its details in giftInput.
     */
    public void addToWishList(final ProductDetailsBase item, final String tag,
                              @Nullable ShoppingCartGiftCardProductInput giftInput) {
        // For a gift card its SKU and amount replace the product's SKU and the gift fields are
        // filled; a guest sends a null entity id.
        WishListProductInput input = new WishListProductInput(item.getId(),
                session != null ? session.getEntityId() : null,
                giftInput != null ? giftInput.getSku() : item.getSku(),
                giftInput != null ? giftInput.getCardAmount() : null,
                giftInput != null ? giftInput.getGiftCardFrom() : null,
                giftInput != null ? giftInput.getGiftCardTo() : null,
                giftInput != null ? giftInput.getGiftCardEmailTo() : null,
                giftInput != null ? giftInput.getGiftCardMessage() : null);
        magentoApi.addToWishList(input).enqueue(new PostingCallback<WishListData>(tag) {
            @Override
            public void deliver(WishListData data, Response response) {
                setWishList(data);
                post(new WishListResp(data, data.findItemByProductId(item.getId()), tag));
            }
        });
    }

    public void removeFromWishList(final WishListItem item, final String tag) {
        magentoApi.removeFromWishList(new ProductIdInput(item.getId())).enqueue(new PostingCallback<WishListData>(tag) {
            @Override
            public void deliver(WishListData data, Response response) {
                setWishList(data);
                post(new WishListResp(data, item, tag));
            }
        });
    }

    public boolean hasValidWishList(boolean checkAge) {
        return isFresh(wishList, wishListLoadedAt, checkAge);
    }

    // Discounts and loyalty ----------------------------------------------------------------------

    /**
     * Loads the gift cards and the loyalty status; they come back as a MyVouchersResp.
     */
    public void requestPromotion(String tag, boolean showError) {
        discountPresenter.loadAllDiscounts(tag, showError);
    }

    public void applyDiscountCode(DiscountCode discountCode, String tag) {
        // The kept loyalty status is passed along, so it is null if it was never loaded.
        discountPresenter.addVoucherToAccount(discountCode, loyaltyStatus, tag);
    }

    public void applyDiscounts(ArrayList<Discount> discounts, String tag) {
        discountPresenter.addDiscountsToCart(discounts, tag);
    }

    /**
     * Takes the voucher off the cart.
     */
    public void applyVoucher(Voucher voucher, String tag) {
        discountPresenter.removeVoucherFromCart(voucher, tag);
    }

    public boolean hasValidVouchers(boolean checkAge) {
        return isFresh(vouchers, vouchersLoadedAt, checkAge);
    }

    @Override
    public boolean updateFlag(boolean checkAge) {
        // True when a loyalty status is kept and, if checkAge is set, loaded less than
        // MODEL_MAX_AGE ago.
        return isFresh(loyaltyStatus, loyaltyStatusLoadedAt, checkAge);
    }

    /**
     * Loads the loyalty status under the request id; the answer is a LoyaltyStatusResp.
     */
    @Override
    public void setRequestState(String requestId, boolean isLoading) {
        loyaltyFlagSetter.setFlag(requestId, isLoading);
    }

    @Override
    public void showVoucherApplied(GiftCardData cardData, LoyaltyStatus status, Voucher appliedVoucher, String tag) {
        setVouchers(cardData.getVouchers());
        // A null status in the answer is replaced by the one already known.
        post(new MyVouchersResp(vouchers, status != null ? status : loyaltyStatus, appliedVoucher, tag));
    }

    @Override
    public void showGiftCardLoyalty(GiftCardData cardData, LoyaltyStatusData status, String tag) {
        // Vouchers are stored first and the loyalty status only when the answer has one; the
        // LoyaltyStatusResp goes out before the MyVouchersResp, so voucher screens already have
        // the latest status.
        setVouchers(cardData.getVouchers());
        if (status != null && status.getLoyaltyStatus() != null) {
            setLoyaltyStatus(status.getLoyaltyStatus());
            post(new LoyaltyStatusResp(loyaltyStatus, tag));
        }
        post(new MyVouchersResp(vouchers, loyaltyStatus, null, tag));
    }

    @Override
    public void showLoyaltyStatus(LoyaltyStatusData status, String tag) {
        // status.getLoyaltyStatus() must be non-null, because setLoyaltyStatus sorts it at once.
        setLoyaltyStatus(status.getLoyaltyStatus());
        post(new LoyaltyStatusResp(loyaltyStatus, tag));
    }

    private void setVouchers(ArrayList<Voucher> newVouchers) {
        // A missing list becomes an empty one, so hasValidVouchers counts it as loaded and
        // getBalance returns zero.
        vouchers = newVouchers != null ? newVouchers : new ArrayList<>();
        vouchersLoadedAt = System.currentTimeMillis();
    }

    /**
     * Keeps a new loyalty status and lets the voucher notifications and expiration alarms follow it.
     */
    private void setLoyaltyStatus(LoyaltyStatus status) {
        // Sorted before it is stored, so everything that reads loyaltyStatus sees ordered types;
        // the notifier and scheduler run only after the field is set.
        status.sortAndTagBaseLoyaltyTypes(getTimeUtilGateway());
        loyaltyStatus = status;
        loyaltyStatusLoadedAt = System.currentTimeMillis();
        voucherReceivedNotifier.onResult(status);
        voucherExpirationScheduler.onLoaded(status);
    }

    public LoyaltyRepository getLoyaltyRepository() {
        return loyaltyRepository;
    }

    public Worker getWorker() {
        return worker;
    }

    /**
     * Refreshes the loyalty status when a voucher expiration alarm goes off.
     */
    public final class LoyaltyRepository {
        public void update() {
            // The scheduler is told that a load has started before the reload goes out under the
            // internal loyalty tag.
            voucherExpirationScheduler.onLoadStarted();
            loyaltyFlagSetter.setFlag(TAG_REQUEST_LOYALTY_UPDATE, false);
        }
    }

    /**
     * Runs background jobs: a job reloads the loyalty status, which sets the voucher expiration
     * alarms again.
     */
    public final class Worker {
        public void scheduleJob(Context context, int delaySeconds) {
            // The seconds become milliseconds in long arithmetic, so large delays cannot overflow
            // an int; e.g. 90 gives 90000 ms on the main looper.
            mainHandler.postDelayed(() -> loyaltyFlagSetter.setFlag(TAG_REQUEST_LOYALTY_UPDATE, false),
                    delaySeconds * 1000L);
        }
    }

    // Checkout -----------------------------------------------------------------------------------

    /**
     * The quote of the loaded cart, or null after an ErrorResponse with the tag was posted.
     */
    @Nullable
    private String resolveQuoteId(String tag) {
        QuoteIdResolver resolver = new QuoteIdResolver(tag, this).resolve();
        return resolver.isPending() ? null : resolver.getQuoteId();
    }

    public void updateCartAddress(ShoppingCartAddressInput input, final String tag) {
        // Each checkout step starts like this and sends no request when the quote id is null.
        String quoteId = resolveQuoteId(tag);
        if (quoteId == null) {
            return;
        }
        input.setQuoteId(quoteId);
        magentoApi.setCartAddress(input).enqueue(new PostingCallback<CreationData>(tag) {
            @Override
            public void deliver(CreationData data, Response response) {
                // A zero load time makes hasValidCart(true) false without dropping the cart, so
                // the next base update reloads the totals that the new address may change.
                cartLoadedAt = 0;
                post(new AddCheckoutAddressResp(tag));
            }
        });
    }

    public void requestShippingOptions(final String tag) {
        String quoteId = resolveQuoteId(tag);
        if (quoteId == null) {
            return;
        }
        magentoApi.getShippingOptions(new ShoppingCartQuoteInput(quoteId)).enqueue(new PostingCallback<ShoppingCartShippingOptionsData>(tag) {
            @Override
            public void deliver(ShoppingCartShippingOptionsData data, Response response) {
                // Answered under the caller's tag with the options from the quote found above.
                post(new ShippingOptionsResp(data.getShippingOptions(), tag));
            }
        });
    }

    /**
     * Sets the shipping option, then reloads the cart with its new totals under the same tag.
     */
    public void requestCartSummary(String optionId, final String tag) {
        String quoteId = resolveQuoteId(tag);
        if (quoteId == null) {
            return;
        }
        magentoApi.setShippingOption(new ShoppingCartShippingOptionInput(quoteId, optionId)).enqueue(new PostingCallback<CreationData>(tag) {
            @Override
            public void deliver(CreationData data, Response response) {
                // The confirmation is posted before the reload starts; the reloaded cart then
                // arrives as a ShoppingCartResp, or an ErrorResponse, with the same tag.
                post(new ShippingOptionsConfirmResp(tag));
                requestCart(tag);
            }
        });
    }

    public void requestCartPaymentOptions(final String tag, final Bundle extras) {
        String quoteId = resolveQuoteId(tag);
        if (quoteId == null) {
            return;
        }
        magentoApi.getPaymentOptions(new ShoppingCartQuoteInput(quoteId)).enqueue(new PostingCallback<ShoppingCartPaymentOptionsData>(tag) {
            @Override
            public void deliver(ShoppingCartPaymentOptionsData data, Response response) {
                // The extras are never sent to the server; they travel in the event so the screen
                // gets its own data back.
                post(new ShoppingCartPaymentOptionsResp(data.getPaymentOptions(), extras, tag));
            }
        });
    }

    public void setCartPaymentOption(final String paymentCode, String cardId, String token, final Bundle extras,
                                     final String tag) {
        String quoteId = resolveQuoteId(tag);
        if (quoteId == null) {
            return;
        }
        magentoApi.setPaymentOption(new ShoppingCartPaymentOptionInput(quoteId, paymentCode, cardId, token))
                .enqueue(new PostingCallback<CreationData>(tag) {
                    @Override
                    public void deliver(CreationData data, Response response) {
                        // The chosen payment code is returned in the event together with the
                        // extras.
                        post(new ShoppingCartSetPaymentOptionResp(data, paymentCode, extras, tag));
                    }
                });
    }

    /**
     * Turns the cart into an order. The cart is kept until the order is paid, so that it can be ordered again
     * when its payment fails.
     */
    public void createCartOrder(final String tag, final Bundle extras) {
        String quoteId = resolveQuoteId(tag);
        if (quoteId == null) {
            return;
        }
        magentoApi.createOrder(new ShoppingCartQuoteInput(quoteId)).enqueue(new PostingCallback<CreationData>(tag) {
            @Override
            public void deliver(CreationData data, Response response) {
                // Only the server's message is passed on; the order's state is followed later
                // through onOrderLoaded.
                post(new ShoppingCartCreateOrderResp(tag, data.getMessage(), extras));
            }
        });
    }

    /**
     * Called by the OrderPoller with the last state of the polled order. A paid order has used the cart up:
     * the server starts a new one, so the old one is forgotten.
     */
    public void onOrderLoaded(Order order, String tag) {
        // A null or unpaid order leaves the cart alone, and the order event is posted in every
        // case. For a guest the stored quote id is cleared as well, since getCartId would
        // otherwise keep returning the paid quote.
        if (order != null && order.isOrderPaid()) {
            cart = null;
            if (!isLoggedIn2()) {
                PrefsHelper.setNoSessionQuoteId(context, null);
            }
        }
        post(new OrderDataResp(tag, order));
    }

    // EveryPay cards -----------------------------------------------------------------------------

    private void setCards(ArrayList<EveryPayToken> newCards) {
        cards = newCards;
        cardsLoadedAt = System.currentTimeMillis();
    }

    @Nullable
    private static EveryPayToken findCard(@Nullable ArrayList<EveryPayToken> cardList, String cardId) {
        // A null list or an id that matches no card gives null.
        if (cardList != null) {
            for (EveryPayToken card : cardList) {
                if (TextUtils.equals(card.getId(), cardId)) {
                    return card;
                }
            }
        }
        return null;
    }

    public void requestEveryPayCards(final String tag) {
        magentoApi.getEveryPayCards().enqueue(new PostingCallback<EveryPayTokenData>(tag) {
            @Override
            public void deliver(EveryPayTokenData data, Response response) {
                setCards(data.getCards());
                post(new EveryPayTokenDataResp(tag, null, cards));
            }
        });
    }

    public void deleteEveryPayCard(final String tag, String cardId) {
        // Looked up before the request, because the answer's list no longer has the deleted card;
        // null if that card was not kept.
        final EveryPayToken deleted = findCard(cards, cardId);
        magentoApi.deleteEveryPayCard(new EveryPayTokenDeleteInput(cardId)).enqueue(new PostingCallback<EveryPayTokenData>(tag) {
            @Override
            public void deliver(EveryPayTokenData data, Response response) {
                setCards(data.getCards());
                post(new EveryPayTokenDataResp(tag, deleted, cards));
            }
        });
    }

    public void setEveryPayCardDefault(final String tag, final String cardId) {
        magentoApi.setDefaultEveryPayCard(new EveryPayTokenSetDefaultInput(cardId)).enqueue(new PostingCallback<EveryPayTokenData>(tag) {
            @Override
            public void deliver(EveryPayTokenData data, Response response) {
                setCards(data.getCards());
                // The event names the new default card, looked up in the refreshed list.
                post(new EveryPayTokenDataResp(tag, findCard(cards, cardId), cards));
            }
        });
    }

    public boolean hasValidCards(boolean checkAge) {
        return isFresh(cards, cardsLoadedAt, checkAge);
    }

    /**
     * The merchant-parameters step of an EveryPay flow: asks the server for gateway parameters for
     * the cart and answers the step's listener.
     */
    public void requestEveryPayParams(final String tag, EveryPay everyPay, String amount, String charge,
                                      final AtomicBoolean cancelled) {
        // The listener is fetched first, so a missing cart can still be reported to the SDK.
        final MerchantParamsListener listener = everyPay.getMerchantParamsListener(tag);
        String quoteId = resolveQuoteId(tag);
        if (quoteId == null) {
            // With no cart the step fails at once and no request is sent.
            listener.onMerchantParamsFailure(new EveryPayError(999L, "No shopping cart"));
            return;
        }
        magentoApi.getEveryPayParams(new EveryPayParamsInput(null, null, quoteId)).enqueue(new TagRequestCallback<EveryPayParamsData>(tag, this) {
            @Override
            public void handleError(RetrofitError error, MagentoError magentoError) {
                listener.onMerchantParamsFailure(toEveryPayError(error, magentoError));
            }

            @Override
            public void deliver(EveryPayParamsData data, Response response) {
                // Cancellation is checked only when the answer arrives; the request itself runs to
                // the end, and the payment state is cleared so a later flow starts empty.
                if (cancelled.get()) {
                    listener.onMerchantParamsFailure(new EveryPayError(999L, "Canceled by the user"));
                    clearPaymentState();
                } else {
                    listener.onMerchantParamsSucceed(EveryPayManager.toMerchantParams(data));
                }
            }

            @Override
            public boolean validate(EveryPayParamsData data, Response response) {
                // An answer without the success message counts as a failure.
                return data != null && data.getEveryPayParamsSuccessMessage() != null;
            }
        });
    }

    /**
     * The merchant-payment step of an EveryPay flow: stores the tokenised card on the server,
     * remembers its id and token for the payment, and answers the step's listener.
     */
    public void addEveryPayCard(final String tag, EveryPay everyPay, String orderReference,
                                final EveryPayTokenResponseData responseData, final AtomicBoolean cancelled) {
        final MerchantPaymentListener listener = everyPay.getMerchantPaymentListener(tag);
        magentoApi.addEveryPayCard(new EveryPayTokenInput(null, responseData, "1")).enqueue(new TagRequestCallback<EveryPayTokenData>(tag, this) {
            @Override
            public void handleError(RetrofitError error, MagentoError magentoError) {
                listener.onMerchantPaymentFailure(toEveryPayError(error, magentoError));
            }

            @Override
            public void deliver(EveryPayTokenData data, Response response) {
                if (cancelled.get()) {
                    listener.onMerchantPaymentFailure(new EveryPayError(999L, "Canceled by the user"));
                    clearPaymentState();
                    return;
                }
                // Order matters: the cards are kept and the added card found before the event is
                // posted and the listener told, so the payment step that follows can read
                // getCardTokenId and getPaymentToken.
                setCards(data.getCards());
                EveryPayToken added = findAddedCard(data);
                cardTokenId = added != null ? added.getId() : null;
                paymentToken = responseData.getToken();
                post(new EveryPayTokenDataResp(tag, added, cards));
                listener.onMerchantPaymentSucceed(new MerchantPaymentResponseData());
            }

            @Override
            public boolean validate(EveryPayTokenData data, Response response) {
                return data != null;
            }
        });
    }

    /**
     * The card just added: the one matching the entered card, else the default card.
     */
    @Nullable
    private EveryPayToken findAddedCard(EveryPayTokenData data) {
        if (pendingCard != null && pendingCard.getNumber() != null) {
            // Non-digits are stripped and the last four digits kept, e.g. "1234 5678 9012 3456"
            // gives 3456; a number with four or fewer digits is used whole.
            String digits = pendingCard.getNumber().replaceAll("\\D", "");
            EveryPayToken card = data.findTokenByLast4DigitsAndDate(
                    digits.length() > 4 ? digits.substring(digits.length() - 4) : digits,
                    pendingCard.getExpYear(), pendingCard.getExpMonth());
            if (card != null) {
                return card;
            }
        }
        // Falls back to the default card when no card matches or none was entered; null when there
        // is no default.
        if (data.getCards() != null) {
            for (EveryPayToken card : data.getCards()) {
                if (card.isDefault()) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * Turns a failed request into the SDK's error; a server error keeps its message.
     */
    private EveryPayError toEveryPayError(RetrofitError error, MagentoError magentoError) {
        if (magentoError != null) {
            return new EveryPayError(999L, magentoError.getMessage());
        }
        return EveryPayManager.toEveryPayError(context, error);
    }

    public void setPendingCard(Card card) {
        pendingCard = card;
    }

    public String getCardTokenId() {
        return cardTokenId;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public void clearPaymentState() {
        // Also runs on every login and logout through clearUserData, and on cancellation, so no
        // token outlives its flow.
        pendingCard = null;
        cardTokenId = null;
        paymentToken = null;
    }

    // Catalogue ----------------------------------------------------------------------------------

    public String getLanguageTag() {
        return getLanguageCode();
    }

    public void requestCategoryTree(String categoryId, int depth, final String tag) {
        // The depth is sent to the server as a string.
        magentoApi.getCategoryTree(new CategoryTreeInput(categoryId, String.valueOf(depth))).enqueue(new PostingCallback<CategoryTreeData>(tag) {
            @Override
            public void deliver(CategoryTreeData data, Response response) {
                post(new CategoryTreeResp(data.getItem(), tag));
            }
        });
    }

    /**
     * One page of a category's products as a ProductsResp; the main pages (home, special offers,
     * charts) come as their product groups in a MainProductGroupListDataResp.
     */
    public void requestProductsForCategory(final String categoryId, int pageNumber, int pageSize, String sort,
                                           String orderBy, boolean networkOnly, final String tag) {
        // Main pages go to requestStorePage, so their answer is a MainProductGroupListDataResp,
        // and pageNumber, sort, orderBy and networkOnly do not apply to them.
        if (TextUtils.equals(categoryId, ValueUtil.CATEGORY_ID_HOME)
                || TextUtils.equals(categoryId, ValueUtil.CATEGORY_ID_SPECIAL_OFFERS)
                || TextUtils.equals(categoryId, ValueUtil.CATEGORY_ID_RANKINGS)) {
            requestStorePage(categoryId, pageSize, tag);
            return;
        }
        // The cache key joins language, category, sort, order, page size and page, e.g. language
        // et, category 12, size 20, page 1 gives et_12_<sort>_<order>_20_1, so each page in each
        // language has its own cache entry.
        magentoApi.getCategoryProducts(new CategoryIdInput(categoryId, sort, orderBy, pageSize, pageNumber))
                .enqueue(new CachedCallback<ProductListData>(tag, new TypeToken<ProductListData>() {
                }.getType(), getLanguageTag() + "_" + categoryId + "_" + sort + "_" + orderBy + "_" + pageSize + "_"
                        + pageNumber, networkOnly) {
                    @Override
                    public void deliver(ProductListData data, Response response, boolean cached) {
                        // Items are keyed by the requested category id, and setFromCache tells
                        // screens whether they see stored data.
                        HashMap<String, ArrayList<ProductListItem>> products = new HashMap<>();
                        products.put(categoryId, data.getItems());
                        ProductsResp resp = new ProductsResp(products, tag);
                        resp.setFromCache(cached);
                        post(resp);
                    }
                });
    }

    /**
     * A store tab's product groups (a category's come per sub-category) with its page's ad banners,
     * as a MainProductGroupListDataResp.
     */
    public void requestStorePage(String categoryId, int pageSize, String tag) {
        // A new loader for each call; its answer comes back through onProductGroupsLoaded below.
        // The session current at request time is passed in.
        new HomeCategoryLoader().start(context, this, magentoApi, cache, session, categoryId, pageSize, tag);
    }

    /**
     * Called by the HomeCategoryLoader with a main page's product groups and banners.
     */
    public void onProductGroupsLoaded(String categoryId, MainCategoriesListData categories, AdBannerListData adBanners,
                                      boolean fromCache, boolean adBannersFromCache, String tag) {
        // A null list from either source stays null in the event; StoreCategoryFragment turns null
        // groups into an empty list.
        MainProductGroupListDataResp resp = new MainProductGroupListDataResp(
                categories != null ? categories.getItems() : null, adBanners != null ? adBanners.getItems() : null, tag);
        resp.setFromCache(fromCache);
        post(resp);
    }

    public void requestProductDetails(String productId, String relatedProductsLimit, final String tag) {
        // The key ends with the customer's entity id, or "logout" for a guest, so one user's
        // details are never served from another user's cache entry.
        magentoApi.getProductDetails(new ProductIdInput(productId, relatedProductsLimit)).enqueue(new CachedCallback<ProductDetailsData>(tag,
                new TypeToken<ProductDetailsData>() {
                }.getType(), getLanguageTag() + "_" + productId + "_" + relatedProductsLimit + "_"
                        + (session != null ? session.getEntityId() : "logout"), false) {
            @Override
            public void deliver(ProductDetailsData data, Response response, boolean cached) {
                ProductDetailsResp resp = new ProductDetailsResp(data.getDetails(), tag);
                resp.setFromCache(cached);
                post(resp);
            }
        });
    }

    public void requestProductAvailability(String sku, final String tag) {
        // Cached per language and SKU, so a failed request can be answered with the last stored
        // availability.
        magentoApi.getProductAvailability(new ProductSkuInput(sku)).enqueue(new CachedCallback<ProductAvailabilityListData>(tag,
                new TypeToken<ProductAvailabilityListData>() {
                }.getType(), getLanguageTag() + "_" + sku, false) {
            @Override
            public void deliver(ProductAvailabilityListData data, Response response, boolean cached) {
                ProductAvailabilityResp resp = new ProductAvailabilityResp(data, tag);
                resp.setFromCache(cached);
                post(resp);
            }
        });
    }

    /**
     * Searches by keyword; a category filter other than "home" keeps only that category's
     * products.
     */
    public void searchProducts(String query, int limit, @Nullable final NamedObjectWrapper filter, final String tag) {
        magentoApi.searchProducts(new SearchProductKeyInput(query, limit)).enqueue(new PostingCallback<ProductSearchData>(tag) {
            @Override
            public void deliver(ProductSearchData data, Response response) {
                ArrayList<ProductDetails> results = new ArrayList<>();
                if (data.getItems() != null) {
                    for (ProductDetails product : data.getItems()) {
                        // The limit applies before filtering, so fewer results may come back. e.g.
                        // filter 7 keeps a product with category ids [3, 7] and drops one with
                        // [3]; a null filter or the home id keeps everything, and products without
                        // category ids are dropped when filtering.
                        if (filter == null || TextUtils.equals(filter.getId(), ValueUtil.CATEGORY_ID_HOME)
                                || (product.getCategoryIds() != null && product.getCategoryIds().contains(filter.getId()))) {
                            results.add(product);
                        }
                    }
                }
                post(new SearchResultsResp(results, tag));
            }
        });
    }

    public void requestSearchHistory(final String tag) {
        // No server call: SearchHistoryManager answers and the callback posts the whole list under
        // the tag.
        SearchHistoryManager.getInstance(context).loadSearchHistory(history -> post(new SearchHistoryResp(history, tag)));
    }

    public void requestSearchHistoryAdd(SearchHistory item, final String tag) {
        SearchHistoryManager.getInstance(context).addSearchHistory(item, history -> post(new SearchHistoryResp(history, tag)));
    }

    public void requestYoutubeVideoInfo(final String videoId, final String tag) {
        // The key comes from resources, and the video id is returned in the event so the caller
        // can match the answer.
        googleApi.getYoutubeVideoInfoV3(videoId, GoogleAPIFactory.YOUTUBE_PART_CONTENT_DETAILS,
                context.getString(R.string.youtube_api_key)).enqueue(new PostingCallback<YoutubeVideoInfoV3>(tag) {
            @Override
            public void deliver(YoutubeVideoInfoV3 data, Response response) {
                post(new YoutubeVideoInfoResp(videoId, data, tag));
            }
        });
    }

    // News and locations -------------------------------------------------------------------------

    public void requestNews(final String tag, String limit) {
        magentoApi.getNews(new NewsInput(limit)).enqueue(new PostingCallback<NewsListData>(tag) {
            @Override
            public void deliver(NewsListData data, Response response) {
                post(new NewsResp(data, tag));
            }
        });
    }

    public void requestLocations(final String tag) {
        magentoApi.getLocations().enqueue(new PostingCallback<Locations>(tag) {
            @Override
            public void deliver(Locations data, Response response) {
                locations = data;
                // Stamped so hasValidLocations can age the kept locations.
                locationsLoadedAt = System.currentTimeMillis();
                post(new StoreAndCinemaLocationsResp(data, tag));
            }
        });
    }

    public boolean hasValidLocations(boolean checkAge) {
        return isFresh(locations, locationsLoadedAt, checkAge);
    }

    // Model state --------------------------------------------------------------------------------

    private static boolean isFresh(Object data, long loadedAt, boolean checkAge) {
        // e.g. loaded at 1000 ms and checked at 200000 ms: 199000 is under 300000, so it is fresh.
        // With checkAge false the data only has to be present.
        return data != null && (!checkAge || System.currentTimeMillis() - loadedAt < MODEL_MAX_AGE);
    }

    /**
     * Forgets the data kept in memory, so screens load it again.
     */
    public void clearCache() {
        // Unlike clearUserData this also drops countries and locations, but it keeps the session
        // and the payment state.
        cart = null;
        cards = null;
        wishList = null;
        vouchers = null;
        loyaltyStatus = null;
        customer = null;
        addresses = null;
        addressData = null;
        locations = null;
    }

    /**
     * The server answers in the new language from now on; the cart and wish list are loaded again
     * in it.
     */
    public void onLanguageChanged() {
        // clearCache runs first, so updateBaseCartAndWishListData finds nothing fresh and reloads
        // the cart, and the wish list for a customer.
        clearCache();
        updateBaseCartAndWishListData();
    }

    public Calendar getCurrentTime() {
        return getClock().getCalendar();
    }

    public MagentoAPIFactory getMagentoApiFactory() {
        return magentoApiFactory;
    }

    @NonNull
    @Override
    public MagentoAPI getMagentoApi() {
        return magentoApi;
    }

    public ImageUtilRepository getImageRepository() {
        return PictureLoader::getImageUrl;
    }

    public ValueUtilRepository getValueUtilRepository() {
        return new ValueUtilRepository() {
            @Override
            public String getHeaderLine1(Context context, ProductDetailsBase product) {
                return ValueUtil.getAuthorLine(context, product);
            }

            @Override
            public boolean isEbook(Product product) {
                return ValueUtil.isBookProduct(product);
            }
        };
    }

    // Error texts --------------------------------------------------------------------------------

    public String buildErrorMessage(Context context, String genericErrorMessage, ErrorResponse error) {
        // All three error-text methods build the same message through ErrorMessageBuilder.
        return errorMessageBuilder.buildErrorMessage(context, genericErrorMessage, error);
    }

    public String getErrorMessage(Context context, String genericErrorMessage, ErrorResponse error) {
        return errorMessageBuilder.buildErrorMessage(context, genericErrorMessage, error);
    }

    public String formatError(Context context, String genericErrorMessage, ErrorResponse error) {
        return errorMessageBuilder.buildErrorMessage(context, genericErrorMessage, error);
    }

    @Override
    public void onError(@NonNull ErrorResponse error) {
        // Errors from helpers reach the bus like request errors, on the main thread.
        post(error);
    }

    // Services -----------------------------------------------------------------------------------

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    @NonNull
    @Override
    public RequestManager getTaskRunner() {
        return this;
    }

    @NonNull
    @Override
    public GsonBuilder getGsonBuilder() {
        return magentoApiFactory.getGsonBuilder();
    }

    @NonNull
    @Override
    public KeyValueStore getKeyValueStore() {
        return keyValueStore;
    }

    @NonNull
    @Override
    public ShareMenuInflater getSettings() {
        return shareMenuInflater;
    }

    @Override
    public DeviceInfoProvider getDeviceInfo() {
        return languageManager;
    }

    @Override
    public ErrorMessageProvider getErrorMessageProvider() {
        return errorMessageBuilder;
    }

    @Override
    public ErrorFormatter getErrorFormatter() {
        return errorFormatter;
    }

    @Override
    public String getLanguageCode() {
        // Falls back to "et" when no language is stored.
        return PrefsHelper.getLanguage(context, "et");
    }

    /**
     * The balance left on the account's gift cards.
     */
    @Override
    public BigDecimal getBalance() {
        // Only vouchers with a value are added up, e.g. 10.00, null and 5.50 give 15.50; with no
        // vouchers the balance is zero.
        BigDecimal balance = BigDecimal.ZERO;
        if (vouchers != null) {
            for (Voucher voucher : vouchers) {
                if (voucher.getValue() != null) {
                    balance = balance.add(voucher.getValue());
                }
            }
        }
        return balance;
    }

    /**
     * Voucher labels (plurals) by base type: 1 ticket, 2 product, 3 ice cafe, 4 O'Learys.
     */
    @Override
    public int getVoucherTypeLabel(int voucherType) {
        switch (voucherType) {
            case 2:
                return R.plurals.text_x_blender_drink_as_a_gift;
            case 3:
                return R.plurals.text_x_icecafe_ice_cream_as_a_gift;
            case 4:
                return R.plurals.text_x_olearys_chicken_wings_as_a_gift;
            // Any type not listed, type 1 included, shows the ticket label.
            default:
                return R.plurals.text_x_cinema_ticket_as_a_gift;
        }
    }

    @Override
    public ThemeColorProvider getQrCodeSettings() {
        return context -> context.getResources().getDimensionPixelSize(R.dimen.voucher_qr_max_size);
    }

    @Override
    public int getDimenFormFieldMaxWidth() {
        return R.dimen.form_field_max_width;
    }

    /**
     * Dates as the server sends them (yyyy-MM-dd'T'HH:mm:ss, Tallinn time) and as the app shows
     * them (dd.MM.yyyy).
     */
    @NonNull
    @Override
    public DateConverter getTimeUtilGateway() {
        // A new converter on each call; both directions go through DateUtils.
        return new DateConverter() {
            @Override
            public String formatDate(Calendar calendar) {
                return DateUtils.formatCalendar(calendar, DateUtils.DATE_DOTS);
            }

            @Nullable
            @Override
            public Calendar parseDate(@Nullable String date) {
                return DateUtils.parseServerTime(date);
            }
        };
    }

    @NonNull
    @Override
    public NumberUtilGateway getNumberUtilGateway() {
        return new NumberUtilGateway() {
            @Override
            public RoundingMode getDefaultRoundingMode() {
                return CurrencyFormatUtils.ROUNDING_MODE;
            }

            @Override
            public String formatCurrency(Context ctx, BigDecimal value, int precision, RoundingMode roundingMode) {
                return CurrencyFormatUtils.formatDecimal(ctx, value, precision, roundingMode);
            }

            @Override
            public String formatCurrencyWithUnit(Context ctx, BigDecimal value) {
                // The overloads chain defaults: no unit means the euro label, and no precision
                // means 2 digits with the default rounding mode.
                return formatCurrencyWithUnit(ctx, value, R.string.text_currency_euro_1);
            }

            @Override
            public String formatCurrencyWithUnit(Context ctx, BigDecimal value, int overrideUnitResourceId) {
                return formatCurrencyWithUnit(ctx, value, overrideUnitResourceId, 2, getDefaultRoundingMode());
            }

            @Override
            public String formatCurrencyWithUnit(Context ctx, BigDecimal value, int overrideUnitResourceId, int precision,
                                                 RoundingMode roundingMode) {
                return CurrencyFormatUtils.formatPriceWithLabelAndMode(ctx, value, overrideUnitResourceId, precision,
                        roundingMode);
            }

            @Override
            public boolean isNotNegativeValue(BigDecimal money) {
                return CurrencyFormatUtils.isNonNegative(money);
            }

            @NonNull
            @Override
            public NumberFormat getNumberFormat(Locale currentLocale) {
                return CurrencyFormatUtils.getNumberFormat(currentLocale);
            }
        };
    }

    /**
     * Voucher labels by base type: 0 purchase, 1 ticket, 2 product, 3 ice cafe, 4 O'Learys.
     */
    @NonNull
    @Override
    public UIUtilGateway getUIUtilGateway() {
        return (ctx, baseType) -> {
            switch (baseType) {
                case 1:
                    return ctx.getString(R.string.text_cinema_ticket);
                case 2:
                    return ctx.getString(R.string.text_blender_drink);
                case 3:
                    return ctx.getString(R.string.text_icecafe_icecream);
                case 4:
                    return ctx.getString(R.string.text_olearys_chicken_wings);
                // Types not listed, 0 included, fall back to the gift card label.
                default:
                    return ctx.getString(R.string.text_club_gift_card);
            }
        };
    }

    /**
     * The voucher alarm ids and the known voucher numbers in the preferences.
     */
    @NonNull
    @Override
    public StringListStore getStringListStore() {
        return new StringListStore() {
            @Override
            public ArrayList<String> getVoucherAlarmIds() {
                return PrefsHelper.getPendingVoucherAlarms(context);
            }

            @Override
            public void setVoucherAlarmIds(@Nullable ArrayList<String> alarmIds) {
                PrefsHelper.savePendingVoucherAlarms(context, alarmIds);
            }

            @NonNull
            @Override
            public ArrayList<String> getKnownVoucherNumbers() {
                return PrefsHelper.getNewVouchers(context);
            }

            @Override
            public void setKnownVoucherNumbers(@Nullable ArrayList<String> voucherNumbers) {
                PrefsHelper.saveNewVouchers(context, voucherNumbers);
            }
        };
    }

    @NonNull
    @Override
    public ClockProvider getClock() {
        // elapsedRealtime counts from boot, sleep included, so it suits interval timing;
        // getCalendar gives a new wall-clock Calendar on each call.
        return new ClockProvider() {
            @Override
            public long elapsedRealtime() {
                return SystemClock.elapsedRealtime();
            }

            @Override
            public Calendar getCalendar() {
                return Calendar.getInstance();
            }
        };
    }

    @NonNull
    @Override
    public AlarmScheduler getAlarmScheduler() {
        return (alarmManager, type, triggerAtMillis, pendingIntent) -> alarmManager.set(type, triggerAtMillis, pendingIntent);
    }

    /**
     * The voucher notifications: expiring vouchers and new vouchers.
     */
    @NonNull
    @Override
    public ProgressListener getProgressListener() {
        return new ProgressListener() {
            @Override
            public void showExpiringVoucherNotification() {
                NotificationHelper.showExpirationNotification(context);
            }

            @Override
            public void showVoucherReceivedNotification(int newVoucherCount) {
                NotificationHelper.showNewVouchersNotification(context, newVoucherCount);
            }

            @Override
            public void cancelVoucherReceivedNotification() {
                NotificationHelper.cancelVoucherNotification(context);
            }

            @Override
            public void cancelExpiringVoucherNotification() {
                NotificationHelper.cancelExpirationNotification(context);
            }
        };
    }

    /**
     * A product's share data is its page address on the shop site.
     */
    @NonNull
    @Override
    public ProductNameFormatter getProductNameFormatter() {
        // The base URL resource and the path are joined as they are, so the slash between them
        // must come from one of the two; a null product or an empty path gives null.
        return product -> product == null || TextUtils.isEmpty(product.getUrlPath()) ? null
                : context.getString(R.string.api_base_url) + product.getUrlPath();
    }
}
