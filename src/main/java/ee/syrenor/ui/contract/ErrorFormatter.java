/*
 * Turns an error URI and an optional throwable into non-null text.
 */
package ee.syrenor.ui.contract;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface ErrorFormatter {

    @NonNull
    String formatError(@NonNull String errorUri, @Nullable Throwable throwable);
}
