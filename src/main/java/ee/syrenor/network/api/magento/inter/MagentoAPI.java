/*
 * Declares the shop backend's remote calls for Retrofit, covering the catalogue, customer account,
 * wish list, cart and checkout, gift cards, loyalty, saved payment cards, news and store
 * locations. Each method only builds a Call: nothing is sent until the caller executes or enqueues
 * it, and the converter set on the Retrofit instance turns the reply into the declared type. Only
 * login takes a header, and no method takes a session argument, so whatever identifies the
 * customer on calls such as getCustomer or getWishList is supplied outside these declarations.
 * Several input types are shared between calls, so a value built for one can be passed to the
 * others.
 */
package ee.syrenor.network.api.magento.inter;

import ee.syrenor.network.api.magento.dto.AdBannerListData;
import ee.syrenor.network.api.magento.dto.CategoryIdInput;
import ee.syrenor.network.api.magento.dto.CategoryTreeData;
import ee.syrenor.network.api.magento.dto.CategoryTreeInput;
import ee.syrenor.network.api.magento.dto.Countries;
import ee.syrenor.network.api.magento.dto.CreationData;
import ee.syrenor.network.api.magento.dto.CustomerAddressCreate;
import ee.syrenor.network.api.magento.dto.CustomerAddressListData;
import ee.syrenor.network.api.magento.dto.CustomerAddressUpdate;
import ee.syrenor.network.api.magento.dto.CustomerCreateInput;
import ee.syrenor.network.api.magento.dto.CustomerData;
import ee.syrenor.network.api.magento.dto.CustomerUpdate;
import ee.syrenor.network.api.magento.dto.DiscountInput;
import ee.syrenor.network.api.magento.dto.EveryPayParamsData;
import ee.syrenor.network.api.magento.dto.EveryPayParamsInput;
import ee.syrenor.network.api.magento.dto.EveryPayTokenData;
import ee.syrenor.network.api.magento.dto.EveryPayTokenDeleteInput;
import ee.syrenor.network.api.magento.dto.EveryPayTokenInput;
import ee.syrenor.network.api.magento.dto.EveryPayTokenSetDefaultInput;
import ee.syrenor.network.api.magento.dto.GiftCardData;
import ee.syrenor.network.api.magento.dto.Locations;
import ee.syrenor.network.api.magento.dto.LoyaltyStatusData;
import ee.syrenor.network.api.magento.dto.MainCategoriesListData;
import ee.syrenor.network.api.magento.dto.MainCategoryIdInput;
import ee.syrenor.network.api.magento.dto.NewsInput;
import ee.syrenor.network.api.magento.dto.NewsListData;
import ee.syrenor.network.api.magento.dto.OrderData;
import ee.syrenor.network.api.magento.dto.OrderIdInput;
import ee.syrenor.network.api.magento.dto.ProductAvailabilityListData;
import ee.syrenor.network.api.magento.dto.ProductDetailsData;
import ee.syrenor.network.api.magento.dto.ProductIdInput;
import ee.syrenor.network.api.magento.dto.ProductListData;
import ee.syrenor.network.api.magento.dto.ProductSearchData;
import ee.syrenor.network.api.magento.dto.ProductSkuInput;
import ee.syrenor.network.api.magento.dto.SearchProductKeyInput;
import ee.syrenor.network.api.magento.dto.SessionMagento;
import ee.syrenor.network.api.magento.dto.ShoppingCartAddressInput;
import ee.syrenor.network.api.magento.dto.ShoppingCartData;
import ee.syrenor.network.api.magento.dto.ShoppingCartPaymentOptionInput;
import ee.syrenor.network.api.magento.dto.ShoppingCartPaymentOptionsData;
import ee.syrenor.network.api.magento.dto.ShoppingCartProductsInput;
import ee.syrenor.network.api.magento.dto.ShoppingCartQuoteInput;
import ee.syrenor.network.api.magento.dto.ShoppingCartShippingOptionInput;
import ee.syrenor.network.api.magento.dto.ShoppingCartShippingOptionsData;
import ee.syrenor.network.api.magento.dto.WishListData;
import ee.syrenor.network.api.magento.dto.WishListProductInput;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Retrofit service interface of the shop backend. Every call is a POST to api/&lt;method name&gt;
 * whose JSON body is the input DTO; calls without an input send an empty body.
 */
public interface MagentoAPI {

    /**
     * Takes the same MainCategoryIdInput as getAdBanners, so one category value can be passed to
     * both calls.
     */
    @POST("api/getMainProducts")
    Call<MainCategoriesListData> getMainProducts(@Body MainCategoryIdInput input);

    @POST("api/getAdBanners")
    Call<AdBannerListData> getAdBanners(@Body MainCategoryIdInput input);

    @POST("api/getCategoryTree")
    Call<CategoryTreeData> getCategoryTree(@Body CategoryTreeInput input);

    @POST("api/getCategoryProducts")
    Call<ProductListData> getCategoryProducts(@Body CategoryIdInput input);

    @POST("api/getProductDetails")
    Call<ProductDetailsData> getProductDetails(@Body ProductIdInput input);

    /**
     * Availability is looked up by SKU, not by the product id that getProductDetails takes, and
     * the answer is a list.
     */
    @POST("api/getProductAvailability")
    Call<ProductAvailabilityListData> getProductAvailability(@Body ProductSkuInput input);

    @POST("api/searchProducts")
    Call<ProductSearchData> searchProducts(@Body SearchProductKeyInput input);

    /** The credentials travel only in the Basic Authorization header. */
    @POST("api/login")
    Call<SessionMagento> login(@Header("Authorization") String basicAuthHeader);

    /**
     * Sends no body and answers with CreationData, the result type that the create, update and set
     * calls share.
     */
    @POST("api/logout")
    Call<CreationData> logout();

    /**
     * No body and no argument: the customer is not named in the call itself.
     */
    @POST("api/getCustomer")
    Call<CustomerData> getCustomer();

    @POST("api/getCustomerAddresses")
    Call<CustomerAddressListData> getCustomerAddresses();

    @POST("api/updateCustomer")
    Call<CreationData> updateCustomer(@Body CustomerUpdate input);

    @POST("api/createCustomerAddress")
    Call<CreationData> createCustomerAddress(@Body CustomerAddressCreate input);

    @POST("api/updateCustomerAddress")
    Call<CreationData> updateCustomerAddress(@Body CustomerAddressUpdate input);

    @POST("api/getCountries")
    Call<Countries> getCountries();

    /**
     * Answers with CreationData, not the SessionMagento that login returns, so this call does not
     * by itself yield a session for the new account.
     */
    @POST("api/createCustomer")
    Call<CreationData> createCustomer(@Body CustomerCreateInput input);

    /**
     * All three wish-list calls answer with WishListData; adding takes a WishListProductInput,
     * while removing takes only a ProductIdInput.
     */
    @POST("api/getWishList")
    Call<WishListData> getWishList();

    @POST("api/addToWishList")
    Call<WishListData> addToWishList(@Body WishListProductInput input);

    @POST("api/removeFromWishList")
    Call<WishListData> removeFromWishList(@Body ProductIdInput input);

    /**
     * ShoppingCartQuoteInput is shared by getCart, getShippingOptions, getPaymentOptions and
     * createOrder.
     */
    @POST("api/getCart")
    Call<ShoppingCartData> getCart(@Body ShoppingCartQuoteInput input);

    /** The quantity in the body is the amount to add. */
    @POST("api/addToCart")
    Call<ShoppingCartData> addToCart(@Body ShoppingCartProductsInput input);

    /** The quantity in the body is the amount to take away. */
    @POST("api/removeFromCart")
    Call<ShoppingCartData> removeFromCart(@Body ShoppingCartProductsInput input);

    /**
     * The gift-card calls answer with GiftCardData, never with ShoppingCartData, so a cart changed
     * by applying or removing a card is not in the reply.
     */
    @POST("api/getGiftCards")
    Call<GiftCardData> getGiftCards();

    /**
     * Adding to the account, applying to the cart and removing from the cart all take the same
     * DiscountInput.
     */
    @POST("api/addGiftCardToAccount")
    Call<GiftCardData> addGiftCardToAccount(@Body DiscountInput input);

    @POST("api/applyGiftCardToCart")
    Call<GiftCardData> applyGiftCardToCart(@Body DiscountInput input);

    @POST("api/removeGiftCardFromCart")
    Call<GiftCardData> removeGiftCardFromCart(@Body DiscountInput input);

    @POST("api/getLoyaltyStatus")
    Call<LoyaltyStatusData> getLoyaltyStatus();

    /**
     * The set calls for address, shipping and payment answer with CreationData only, so the
     * updated cart is not part of their reply.
     */
    @POST("api/setCartAddress")
    Call<CreationData> setCartAddress(@Body ShoppingCartAddressInput input);

    @POST("api/getShippingOptions")
    Call<ShoppingCartShippingOptionsData> getShippingOptions(@Body ShoppingCartQuoteInput input);

    @POST("api/setShippingOption")
    Call<CreationData> setShippingOption(@Body ShoppingCartShippingOptionInput input);

    @POST("api/getPaymentOptions")
    Call<ShoppingCartPaymentOptionsData> getPaymentOptions(@Body ShoppingCartQuoteInput input);

    @POST("api/setPaymentOption")
    Call<CreationData> setPaymentOption(@Body ShoppingCartPaymentOptionInput input);

    /** The created order id comes back as the success message. */
    @POST("api/createOrder")
    Call<CreationData> createOrder(@Body ShoppingCartQuoteInput input);

    @POST("api/getOrder")
    Call<OrderData> getOrder(@Body OrderIdInput input);

    /**
     * The saved-card list, add, delete and set-default calls all answer with the same card-token
     * data type.
     */
    @POST("api/getEveryPayCards")
    Call<EveryPayTokenData> getEveryPayCards();

    /**
     * Unlike the other card calls, this one takes its own parameters input and answers with a
     * separate parameters type rather than the card-token list.
     */
    @POST("api/getEveryPayParams")
    Call<EveryPayParamsData> getEveryPayParams(@Body EveryPayParamsInput input);

    @POST("api/addEveryPayCard")
    Call<EveryPayTokenData> addEveryPayCard(@Body EveryPayTokenInput input);

    @POST("api/deleteEveryPayCard")
    Call<EveryPayTokenData> deleteEveryPayCard(@Body EveryPayTokenDeleteInput input);

    @POST("api/setDefaultEveryPayCard")
    Call<EveryPayTokenData> setDefaultEveryPayCard(@Body EveryPayTokenSetDefaultInput input);

    @POST("api/getNews")
    Call<NewsListData> getNews(@Body NewsInput input);

    /**
     * Like getCountries, this call sends no body, so neither call can be filtered.
     */
    @POST("api/getLocations")
    Call<Locations> getLocations();
}
