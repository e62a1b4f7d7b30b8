/*
 * Turns Retrofit's two callbacks into onSuccess and onError. Successful HTTP responses pass their
 * body. HTTP error statuses, I/O failures and other throwables each become a RetrofitError of the
 * matching kind.
 */
package ee.syrenor.image.request;

import android.support.annotation.Nullable;

import ee.syrenor.base.dto.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

public abstract class BaseRequestCallback<T> implements Callback<T> {
  @Nullable
  private String extractUrl(Call<T> call) {
    // Each step is guarded, so a call without a request or URL gives a null URL in the network
    // error.
    if (call != null && call.request() != null && call.request().url() != null) {
      return call.request().url().toString();
    }

    return null;
  }

  public abstract void onError(RetrofitError error);

  public abstract void onSuccess(T response, Response<T> r);

  @Override
  public void onFailure(Call<T> call, Throwable t) {
    if (t instanceof IOException) {
      final IOException e = (IOException) t;
      onError(RetrofitError.networkError(extractUrl(call), e));
    } else {
      onError(RetrofitError.unexpectedError(t));
    }
  }

  @Override
  public void onResponse(Call<T> call, Response<T> r) {
    if (r.isSuccessful()) {
      onSuccess(r.body(), r);
    } else {
      onError(RetrofitError.httpError(r.raw().request().url().toString(), r, null));
    }
  }
}
