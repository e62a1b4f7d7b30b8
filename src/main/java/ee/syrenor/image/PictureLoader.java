/*
 * Shows remote images in Android views through the Universal Image Loader singleton. The singleton
 * is set up lazily, with a memory cache sized from the device's memory and a downloader that can
 * add request headers. Each display call builds its own options (placeholder resource, fade-in,
 * cache flags, HTTP method and optional session headers) and passes load results to an optional
 * PictureLoadListener. Product picture URLs that contain a known placeholder path are turned into
 * null. All callers share static state: the loader reference and the placeholder path set that the
 * static block fills.
 */
package ee.syrenor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.logging.Logger;

import ee.syrenor.holder.SessionManager;
import ee.syrenor.checkout.RequestHeaderConnector;
import ee.syrenor.network.api.magento.dto.PictureData;
import ee.syrenor.util.AppUtil;

import java.util.HashSet;

public class PictureLoader {
  /**
   * Holds the library singleton. Each access checks again whether it is initialised.
   */
  private static ImageLoader imageLoader;
  /**
   * Path fragments added by the static initialiser. A URL that contains any of them counts as no
   * image.
   */
  private static final HashSet<String> placeholderUrls = new HashSet<>();
  private static final Logger log = Logger.getLogger(PictureLoader.class);

  /**
   * An imgResId of 0 means no placeholder: nothing is shown while loading, for an empty URI or on
   * failure. The fail image is set only when showErrors is true. reqOptions go to the downloader
   * as its extra object, which is how the downloader gets the method and headers for this request.
   */
  private static DisplayImageOptions buildOptions(int imgResId,
                                                 boolean animate,
                                                 boolean cacheInMemory,
                                                 boolean cacheOnDisk,
                                                 boolean showErrors,
                                                 final RequestHeaderConnector.RequestOptions reqOptions) {
    DisplayImageOptions.Builder bob = new DisplayImageOptions.Builder()
        .cacheInMemory(cacheInMemory)
        .cacheOnDisk(cacheOnDisk);

    if (animate) {
      bob.displayer(defaultDisplayOptions());
    }

    // Listener callbacks for this request are delivered through a handler on the main looper.
    bob.handler(mainHandler());

    if (imgResId != 0) {
      bob.showImageOnLoading(imgResId);
      bob.showImageForEmptyUri(imgResId);
      if (showErrors) {
        bob.showImageOnFail(imgResId);
      }
    }

    if (reqOptions != null) {
      bob.extraForDownloader(reqOptions);
    }

    return bob.build();
  }

  /**
   * Builds the configuration only when the reference is null or the singleton is not inited. Any
   * exception during setup is logged, and the current reference is returned.
   */
  private static ImageLoader getImageLoader(Context ctx) {
    if (imageLoader == null || imageLoader.isInited() == false) {
      try {
        imageLoader = ImageLoader.getInstance();

        final float startHeapSize = AppUtil.getDisplayMaxMemory(ctx);
        final boolean isLowMemory = AppUtil.isLowMemoryDevice(ctx);
        // Low-memory devices keep a fixed 1 MiB cache. Otherwise the cache is 35% of the reported
        // maximum memory, taken as megabytes, and clamped to between 1 MiB and 45 MiB. For
        // example, 64 gives 23,488,102 bytes, while 200 gives 73,400,320 bytes and is capped at
        // 47,185,920.
        int cacheSize = 1024 * 1024;
        if (!isLowMemory) {
          final int maxHeapSize = 45 * 1024 * 1024;
          final float psr = 0.35f;
          cacheSize = (int) (startHeapSize * 1024.0f * 1024.0f * psr);
          if (cacheSize > maxHeapSize) {
            cacheSize = maxHeapSize;
          } else if (cacheSize < 1024 * 1024) {
            cacheSize = 1024 * 1024;
          }
        }

        LRULimitedMemoryCache limitedMemoryCache =
            new LRULimitedMemoryCache(cacheSize);

        ImageLoaderConfiguration config =
            new ImageLoaderConfiguration.Builder(ctx)
                .memoryCache(limitedMemoryCache)
                .diskCacheSize(62914560)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .threadPriority(1)
                .denyCacheImageMultipleSizesInMemory()
                .imageDownloader(new RequestHeaderConnector(ctx))
                .build();

        // Reached with an inited singleton when only the static reference was null.
        // ImageLoader.init does not replace an existing configuration, so the old one is destroyed
        // first.
        if (imageLoader.isInited()) {
          imageLoader.destroy();
        }
        imageLoader.init(config);

        log.debug("ImageLoader initSizeLimitedLoader");
      } catch (Exception e) {
        log.error("initSizeLimitedLoader", e);
      }
    }
    return imageLoader;
  }

  /**
   * Prefers the full picture URL and falls back to the small one when the full one is empty or a
   * placeholder. A null image gives null.
   */
  public static String getImageUrl(PictureData image) {
    if (image == null) {
      return null;
    }

    final String og = filterPlaceholder(image.getPictureUrl());
    return !TextUtils.isEmpty(og) ? og : filterPlaceholder(image.getSmallPictureUrl());
  }

  /**
   * Returns null or empty input unchanged. Returns null for any URL that contains a placeholder
   * fragment as judged by AppUtil.containsText, for example "/media/placeholder/thumbnail.jpg".
   */
  private static String filterPlaceholder(String og) {
    String imageUrl = og;
    if (TextUtils.isEmpty(imageUrl)) {
      return imageUrl;
    }

    for (String elem : placeholderUrls) {
      if (AppUtil.containsText(imageUrl, elem)) {
        imageUrl = null;
        break;
      }
    }

    return imageUrl;
  }

  /**
   * Only cancels any pending display task bound to imageView. No image is loaded.
   */
  public static void display(Context context, ImageView imageView) {
    getImageLoader(context).cancelDisplayTask(imageView);
  }

  public static void display(Context context,
                             String imageUrl,
                             ImageView imageView,
                             int imgResId,
                             final boolean animate,
                             final boolean cacheInMemory,
                             final boolean cacheOnDisk,
                             final String method,
                             final boolean customHeaders,
                             final PictureLoadListener listener) {
    // Wraps the view so that the ImageAware overload does all the work.
    display(context, imageUrl, new ImageViewAware(imageView), imgResId, animate, cacheInMemory, cacheOnDisk,
        method, customHeaders, listener);
  }

  public static void display(Context context,
                             String imageUrl,
                             ImageAware imageAware,
                             final int imgResId,
                             final boolean animate,
                             final boolean cacheInMemory,
                             final boolean cacheOnDisk,
                             final String method,
                             final boolean customHeaders,
                             final PictureLoadListener listener) {

    final RequestHeaderConnector.RequestOptions reqOpts = new RequestHeaderConnector.RequestOptions();
    // A null or empty method keeps the default that RequestOptions already holds.
    reqOpts.method = TextUtils.isEmpty(method) ? reqOpts.method : method;

    // Session custom headers are attached only when customHeaders is true. Otherwise the headers
    // stay null.
    reqOpts.headers =
        customHeaders ? SessionManager.getInstance(context).getMagentoApiFactory().getCustomHeaders() : null;

    // Error images are always enabled here. Start and cancel events are ignored, so a cancelled
    // load calls neither listener method.
    getImageLoader(context).displayImage(
        imageUrl, imageAware, buildOptions(imgResId, animate, cacheInMemory, cacheOnDisk, true, reqOpts),
        new ImageLoadingListener() {

          @Override
          public void onLoadingStarted(String imageUri, View view) {
          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (listener != null) {
              listener.onError();
            }

            log.debug("onLoadingFailed: " + failReason + ", imageUri: " + imageUri);
          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (listener != null) {
              listener.onSuccess(loadedImage);
            }

            log.debug("onLoadingComplete: imageUri: " + imageUri );
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {
          }

        });
  }

  private static FadeInBitmapDisplayer defaultDisplayOptions() {
    // Fades in over 500 ms for images from the network or disk, but not for images from the memory
    // cache.
    return new FadeInBitmapDisplayer(500, true, true, false);
  }

  private static Handler mainHandler() {
    return new Handler(Looper.getMainLooper());
  }

  public interface PictureLoadListener {
    void onSuccess(Bitmap bitmap);

    void onError();
  }

  static {
    placeholderUrls.add("/placeholder/default/apollo-noimage-300-428_1.gif");
    placeholderUrls.add("/placeholder/default/apollo-noimage-116-165.gif");
    placeholderUrls.add("/placeholder/thumbnail.jpg");
    placeholderUrls.add("/placeholder/image.jpg");
    placeholderUrls.add("/placeholder/small_image.jpg");
  }
}
