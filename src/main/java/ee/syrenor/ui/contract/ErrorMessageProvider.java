/*
 * Builds a non-null error message from an optional error URI and an optional error response, using
 * a context.
 */
package ee.syrenor.ui.contract;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ee.syrenor.base.dto.ErrorResponse;

public interface ErrorMessageProvider {

    @NonNull
    String buildErrorMessage(Context context, @Nullable String errorUri, @Nullable ErrorResponse errorResponse);
}
