/*
 * Handles a tagged Retrofit request. Successful, validated responses are saved as JSON in a
 * DatabaseWrapper for one day, and failures can be answered from that saved copy instead. The
 * constructor registers the callback with a RequestManager under the request tag, and every way
 * out releases that tag. Subclasses supply validate and override the deliver and handleError
 * hooks; deliver's flag tells a cached copy from a fresh one, and cached outcomes are posted to
 * the main thread. cancel() only sets a flag, which the later steps check before they report
 * anything.
 */
package ee.syrenor.image.request;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.logging.Logger;

import ee.syrenor.base.dto.MagentoError;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.cache.DatabaseWrapper;
import ee.syrenor.network.api.magento.dto.BaseMagentoResp;
import ee.syrenor.util.AppUtil;

import retrofit2.Response;

import java.io.IOException;
import java.lang.reflect.Type;

public abstract class CachedRequestCallback<T> extends BaseRequestCallback<T>
                                               implements
                                               Cancelable {

  private final Logger log = Logger.getLogger(CachedRequestCallback.class);

  /**
   * Appended after an underscore to the request URL in every cache key.
   */
  private final String keySuffix;
  /**
   * Substrings replaced in cache keys. May be null, in which case keys are left as they are.
   */
  private final String[] removePatterns;
  private final DatabaseWrapper cache;
  private final RequestManager manager;
  private final String requestTag;
  private final boolean networkOnly;
  /**
   * Volatile because the worker threads in loadCacheAndDeliver and the posted tasks read it after
   * cancel() may have set it on another thread.
   */
  private volatile boolean cancelled = false;

  private Type responseType;

  protected CachedRequestCallback(String requestTag,
                                  RequestManager manager,
                                  DatabaseWrapper cache,
                                  Type responseType,
                                  String keySuffix) {
    // Short form: caching on, with no key patterns.
    this(requestTag, manager, cache, responseType, keySuffix, null, false);
  }

  protected CachedRequestCallback(String requestTag,
                                  RequestManager manager,
                                  DatabaseWrapper cache,
                                  Type responseType,
                                  String keySuffix,
                                  String[] removePatterns,
                                  boolean networkOnly) {
    this.cache = cache;
    this.responseType = responseType;
    this.keySuffix = keySuffix;
    this.removePatterns = removePatterns;
    this.requestTag = requestTag;
    this.manager = manager;
    this.networkOnly = networkOnly;
    // The tag registered here is later passed to release() on every outcome path.
    manager.register(this, requestTag);
  }

  /**
   * Returns an absolute time in milliseconds: now plus duration.
   */
  private long expiryTime(final long duration) {
    final long creationTime = System.currentTimeMillis();
    return creationTime + duration;
  }

  /**
   * Null or empty URLs come back unchanged. For example, URL "/products?sid=abc" with suffix "en"
   * and pattern "sid=abc" gives "/products?&rem=rem_en", so URLs that differ only in a pattern
   * share a key. Saving and loading both build keys here, so the keys match for the same URL.
   */
  private String createCacheKey(String requestUrl) {
    if (TextUtils.isEmpty(requestUrl)) {
      return requestUrl;
    }

    String cacheKey = requestUrl + "_" + keySuffix;

    if (removePatterns != null && cacheKey.length() > 0) {
      for (final String s : removePatterns) {
        cacheKey = cacheKey.replace(s, "&rem=rem");
      }
    }

    log.debug("createCacheKey: " + requestUrl + " -> " + cacheKey);

    return cacheKey;
  }

  private void release() {
    if (!TextUtils.isEmpty(requestTag) && manager != null) {
      manager.release(requestTag);
    }
  }

  @Nullable
  private T loadCache(RetrofitError error) {
    T response = null;
    try {
      // Looks up by the failed request's URL, so only a response saved for that same URL and
      // suffix is found. The "1" argument is the same one used when saving.
      final byte[] data = cache.loadObject(createCacheKey(error.getUrl()), "1");
      if (data != null && data.length != 0) {
        // Parsed back into responseType with Gson. Any exception is logged and leaves the result
        // null, the same as a miss.
        response = new com.google.gson.GsonBuilder().create().fromJson(new String(data), responseType);
      } else {
        log.debug("loadCache - not found!");
      }
    } catch (Exception e) {
      log.error("loadCache");
    }

    return response;
  }

  private void loadCacheAndDeliver(RetrofitError error) {
    // The database read runs on a new thread, and results return through a main-looper handler.
    // Cancellation is checked before posting and again inside each posted task, because cancel()
    // may be called while the task waits in the queue.
    final Handler main = new Handler(Looper.getMainLooper());

    new Thread(() -> {
      final T res = loadCache(error);
      // The tag is released once the lookup ends, whether or not anything was found.
      release();

      if (cancelled) {
        return;
      }

      if (res != null) {
        main.post(() -> {
          if (!cancelled) {
            // Response.success wraps the cached object so that deliver gets a Response just as it
            // would for a network result, and cached=true marks where it came from.
            deliver(res, Response.success(res), true);
          }
        });
      } else {
        main.post(() -> {
          if (!cancelled) {
            // A miss falls back to reporting the original network error.
            handleError(error, null);
          }
        });
      }
    }).start();
  }

  private void cacheResult(T response, Response<T> r) {
    // Skips caching when there is no store, no body or no request URL.
    if (cache == null ||
        response == null ||
        r == null ||
        TextUtils.isEmpty(r.raw().request().url().toString())) {
      return;
    }

    try {
      final String key = createCacheKey(r.raw().request().url().toString());
      final String json = new com.google.gson.GsonBuilder().create().toJson(response);
      if (json == null) {
        log.error("cacheResult: Failed to serialize");
        return;
      }

      final byte[] data = json.getBytes("UTF-8");
      // Expires one day later: 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms.
      cache.saveObject(key, "1", expiryTime(1 * 24 * 60 * 60 * 1000L), data);

      log.debug("cacheResult done - key:  " + key + ", data type: " + responseType);
    } catch (Exception e) {
      log.error("cacheResult", e);
    }
  }

  private void cacheResultAsync(T response, Response<T> r) {
    new Thread(() -> {
      // Serialising and writing run off the caller's thread, at the priority AppUtil sets for
      // background work.
      AppUtil.setBackgroundThreadPriority();
      cacheResult(response, r);
    }).start();
  }

  @Override
  public void onError(RetrofitError error) {
    // A cancelled callback still frees its tag but reports nothing.
    if (cancelled) {
      release();
      return;
    }

    // In network-only mode, or when the manager rejects this error, the error is reported
    // directly. The second shouldRemove check also drops the tag from the manager.
    if (networkOnly || manager.shouldRemove(error)) {
      release();
      handleError(error, null);
      if (manager.shouldRemove(error)) {
        manager.remove(requestTag);
      }
    } else {
      // Try to serve the last cached response instead of the error
      loadCacheAndDeliver(error);
    }
  }

  /**
   * No-op by default. magentoError is non-null only for errors the response body itself reported.
   */
  public void handleError(RetrofitError error, MagentoError magentoError) {}

  @Override
  public void onSuccess(T response, Response<T> r) {
    // Released before the cancel check, so a cancelled request still frees its tag.
    release();
    if (cancelled) {
      return;
    }

    RetrofitError error = null;
    MagentoError magentoError = null;
    // A BaseMagentoResp body is checked first for an error it reports. A Magento error, or a body
    // that fails validate(), falls through to the error handling below.
    if (response instanceof BaseMagentoResp) {
      final BaseMagentoResp result = (BaseMagentoResp) response;
      if (result.isMagentoError()) {
        error = RetrofitError.unexpectedError(new IOException(result.getErrorAsString()));
        magentoError = result.getError();
      } else if (validate(response, r)) {
        deliver(response, r, false);

        // Only fresh results that passed validation are cached, after delivery, and never in
        // network-only mode.
        if (response != null && !networkOnly) {
          cacheResultAsync(response, r);
        }
        return;
      }
    } else if (validate(response, r)) {
      deliver(response, r, false);

      if (response != null && !networkOnly) {
        cacheResultAsync(response, r);
      }
      return;
    }

    if (error != null) {
      handleError(error, magentoError);
    } else {
      // Reached only when validate() rejected the body.
      error = RetrofitError.unexpectedError(
          new IOException("Invalid response. Compare with the onValidate() method"));
      handleError(error, null);
    }
  }

  /**
   * No-op hook. cached is true only when called from loadCacheAndDeliver.
   */
  public void deliver(T response, Response r, boolean cached) {}

  /**
   * Decides whether a body without an error can be used. Returning false turns the success into an
   * "Invalid response" error.
   */
  public abstract boolean validate(T response, Response r);

  @Override
  public void cancel() {
    cancelled = true;
  }
}
