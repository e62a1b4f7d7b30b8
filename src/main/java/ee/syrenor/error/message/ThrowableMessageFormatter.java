package ee.syrenor.error.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ee.syrenor.ui.contract.ErrorFormatter;

/**
 * Appends the localized message of a throwable, if there is one, to an error message.
 */
public class ThrowableMessageFormatter implements ErrorFormatter {

    @Override
    @NonNull
    public String formatError(@NonNull String message, @Nullable Throwable error) {
        // An empty or null localized message adds nothing, so the message is returned as it was.
        if (error != null && !TextUtils.isEmpty(error.getLocalizedMessage())) {
            // A blank line separates the caller's message from the throwable text.
            message += "\n\n" + error.getLocalizedMessage();
        }
        return message;
    }
}
