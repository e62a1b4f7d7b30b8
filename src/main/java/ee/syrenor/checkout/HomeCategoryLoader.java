/*
 * Loads a category's main products and then its ad banners, each through a database-backed cached
 * request, and reports both together to the SessionManager. start stores every dependency in
 * fields and must run first, since both requests read them. The product result and its cache flag
 * wait in fields until the banner request ends, then go out with the banners. A product failure
 * ends the load with an error. A banner failure still reports the products, with no banners.
 */
package ee.syrenor.checkout;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import app.logging.Logger;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.MagentoError;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.image.request.CachedRequestCallback;
import ee.syrenor.network.api.magento.dto.AdBannerListData;
import ee.syrenor.network.api.magento.dto.MainCategoriesListData;
import ee.syrenor.network.api.magento.dto.MainCategoryIdInput;
import ee.syrenor.network.api.magento.dto.SessionMagento;
import ee.syrenor.network.api.magento.inter.MagentoAPI;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.cache.DatabaseWrapper;

import retrofit2.Response;

public class HomeCategoryLoader {
    private Context context;
    private SessionManager callback;
    private MagentoAPI api;
    private DatabaseWrapper cacheFactory;
    private SessionMagento session;
    private Logger logger = Logger.getLogger(this);
    /**
     * Products from the last successful product request, handed on when the banner request ends.
     */
    private MainCategoriesListData cachedCategories;
    /**
     * Whether those products came from cache, reported beside the banners' own cache flag.
     */
    private boolean fromCache;

    /**
     * The cache key is built from language, parent SKU and page size: language en, SKU 12 and size
     * 20 give AdBanners_en_12_20. It uses a new DatabaseWrapper on the stored context, not the
     * cacheFactory given to start.
     */
    private void requestAdBanners(final String parentSku, final int pageSize, final String tag) {
        logger.debug("startRequestAdBanners categoryId => " + parentSku);
        api.getAdBanners(new MainCategoryIdInput(parentSku, String.valueOf(pageSize)))
                .enqueue(new CachedRequestCallback<AdBannerListData>(tag, callback, new DatabaseWrapper(context),
                        new TypeToken<AdBannerListData>() {
                        }.getType(), "AdBanners_" + callback.getLanguageTag() + "_" + parentSku + "_" + pageSize, null, false) {
                    @Override
                    public void handleError(RetrofitError error, MagentoError magentoError) {
                        // A banner failure does not fail the load: the products go out with null
                        // banners and a false cached flag.
                        callback.onProductGroupsLoaded(parentSku
                                , cachedCategories, null, fromCache, false, tag);
                    }

                    @Override
                    public void deliver(AdBannerListData adBanners, Response response, boolean cached) {
                        callback.onProductGroupsLoaded(parentSku
                                , cachedCategories, adBanners, fromCache, cached, tag);
                    }

                    @Override
                    public boolean validate(AdBannerListData adBannerListData, Response response) {
                        return adBannerListData != null;
                    }
                });
    }

    /**
     * The cache key ends with the session's entity id, or logout when there is no session, so
     * results with and without a session are cached apart: en, 12, 20 and no session give
     * en_12_20_logout.
     */
    private void requestMainProducts(final String categoryId, final int pageSize, final String tag) {
        String cookie = session != null ? session.getEntityId() : "logout";

        api.getMainProducts(new MainCategoryIdInput(categoryId, String.valueOf(pageSize)))
                .enqueue(new CachedRequestCallback<MainCategoriesListData>(tag, callback, cacheFactory,
                        new TypeToken<MainCategoriesListData>() {
                        }.getType(), callback.getLanguageTag() + "_" + categoryId + "_" + pageSize + "_" + cookie, null, false) {
                    @Override
                    public void deliver(MainCategoriesListData mainCategoriesListData, Response response, boolean cached) {
                        cachedCategories = mainCategoriesListData;
                        fromCache = cached;

                        // The banner request starts only after products arrive, so every report
                        // carries the products.
                        requestAdBanners(categoryId, pageSize, tag);
                    }

                    @Override
                    public void handleError(RetrofitError error, MagentoError magentoError) {
                        // onProductGroupsLoaded is not called on this path, and banners are not
                        // requested.
                        callback.onError(new ErrorResponse(tag, error, magentoError));
                    }

                    @Override
                    public boolean validate(MainCategoriesListData mainCategoriesListData, Response response) {
                        return mainCategoriesListData != null;
                    }

                    @Override
                    public void cancel() {
                        // Only delegates to the base cancel.
                        super.cancel();
                    }
                });
    }

    public void start(Context context, SessionManager callback, MagentoAPI api, DatabaseWrapper cacheFactory, SessionMagento session, String categoryId, int pageSize, String tag) {
        this.context = context;
        this.callback = callback;
        this.api = api;
        this.cacheFactory = cacheFactory;
        this.session = session;

        this.requestMainProducts(categoryId, pageSize, tag);
    }
}
