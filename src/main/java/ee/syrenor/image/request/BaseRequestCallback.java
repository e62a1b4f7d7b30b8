package ee.syrenor.image.request;

import android.support.annotation.Nullable;

import ee.syrenor.base.dto.RetrofitError;

import h.b_2;
import h.d_2;
import h.l;

import java.io.IOException;

/**
 * Turns transport callbacks into onSuccess or onError: IOExceptions become network errors with the
 * request URL, and other throwables become unexpected errors.
 */
public abstract class BaseRequestCallback<T> implements d_2<T> {
  @Nullable
  private String extractUrl(b_2<T> call) {
    if (call != null && call.request() != null && call.request().g() != null) {
      return call.request().g().toString();
    }

    return null;
  }

  public abstract void onError(RetrofitError error);

  public abstract void onSuccess(T response, l<T> r);

  @Override
  public void onFailure(b_2<T> call, Throwable t) {
    if (t instanceof IOException) {
      final IOException e = (IOException) t;
      onError(RetrofitError.networkError(extractUrl(call), e));
    } else {
      onError(RetrofitError.unexpectedError(t));
    }
  }

  @Override
  public void onResponse(b_2<T> call, l<T> r) {
    // Only successful HTTP codes reach onSuccess, and the body there may still be null.
    if (r.d()) {
      onSuccess(r.a(), r);
    } else {
      onError(RetrofitError.httpError(r.f().D().g().toString(), r, null));
    }
  }
}
