/*
 * Follows the same tagged flow as the cached callback, but without any cache. Every outcome first
 * releases the tag. Then, unless cancelled, it reports through the abstract handleError or, after
 * validation, through deliver.
 */
package ee.syrenor.image.request;

import android.text.TextUtils;

import ee.syrenor.base.dto.MagentoError;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.magento.dto.BaseMagentoResp;

import retrofit2.Response;

import java.io.IOException;

public abstract class TagRequestCallback<T> extends BaseRequestCallback<T>
                                            implements
                                            Cancelable {

  private final RequestManager manager;
  private final String tag;
  private boolean cancelled = false;

  public TagRequestCallback(String tag, RequestManager manager) {
    this.tag = tag;
    this.manager = manager;
    manager.register(this, tag);
  }

  private void release() {
    if (!TextUtils.isEmpty(tag) && manager != null) {
      manager.release(tag);
    }
  }

  @Override
  public void onError(RetrofitError error) {
    // Release comes before the cancel check, so the tag is freed either way. After the error is
    // reported, the tag is also removed from the manager when shouldRemove returns true.
    release();
    if (cancelled) {
      return;
    }

    handleError(error, null);
    if (manager.shouldRemove(error)) {
      manager.remove(tag);
    }
  }

  public abstract void handleError(RetrofitError error, MagentoError magentoError);

  @Override
  public void onSuccess(T response, Response<T> r) {
    release();
    if (cancelled) {
      return;
    }

    RetrofitError error = null;
    MagentoError magentoError = null;
    // Magento bodies that carry an error become a RetrofitError plus the parsed MagentoError.
    // Other bodies, and Magento bodies without an error, must pass validate() to be delivered.
    if (response instanceof BaseMagentoResp) {
      final BaseMagentoResp result = (BaseMagentoResp) response;
      if (result.isMagentoError()) {
        error = RetrofitError.unexpectedError(new IOException(result.getErrorAsString()));
        magentoError = result.getError();
      } else if (validate(response, r)) {
        deliver(response, r);
        return;
      }
    } else if (validate(response, r)) {
      deliver(response, r);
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

  public abstract void deliver(T response, Response r);

  public abstract boolean validate(T response, Response r);

  @Override
  public void cancel() {
    // Only sets the flag. onError and onSuccess check it after releasing the tag.
    cancelled = true;
  }
}
