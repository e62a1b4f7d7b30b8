package ee.syrenor.error.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ee.syrenor.R;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.MagentoError;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.magento.dto.ErrorData;
import ee.syrenor.network.api.magento.dto.MagentoAuthenticationError;
import ee.syrenor.presenter.cart.DiscountCartView;
import ee.syrenor.ui.contract.ErrorMessageProvider;
import ee.syrenor.util.AppUtil;
import app.logging.Logger;

/**
 * Builds an error message string based on errors returned by the API.
 */
public class ErrorMessageBuilder implements ErrorMessageProvider {

    private Logger log = Logger.of(this);

    /**
     * Dependencies to all parts of the system are here.
     */
    private final DiscountCartView services;

    /**
     * Creates a new message provider.
     *
     * @param services A reference to all the services.
     */
    public ErrorMessageBuilder(@NonNull DiscountCartView services) {
        this.services = services;
    }

    /**
     * Maximum length of a raw error text shown in a message.
     */
    private static final int MAX_MESSAGE_LEN = 100;

    /**
     * Generates a standard error message from a magento error response content.
     *
     * @param context   A context.
     * @param errorJson Response error content.
     * @return A formatted error.
     */
    private String getMagentoErrorMessage(@NonNull Context context, @Nullable String errorJson) {
        // Null is returned when the body is not either error shape or its fields are empty, and
        // callers then fall back to the raw text.
        String code;
        String message;
        // A quick substring check on "code" and "message" picks the parser to use. The standard
        // shape is tried before the authentication shape.
        if (!TextUtils.isEmpty(errorJson)
                && AppUtil.containsText(errorJson, "code")
                && AppUtil.containsText(errorJson, "message")) {
            MagentoError magentoError = parseMagentoError(errorJson);
            if (magentoError == null) {
                return null;
            }
            code = magentoError.getCode();
            message = magentoError.getMessage();
        } else if (!TextUtils.isEmpty(errorJson)
                && AppUtil.containsText(errorJson, "authentication_error")
                && AppUtil.containsText(errorJson, "error_description")) {
            // We also support authentication errors of a different shape.
            MagentoAuthenticationError error = parseAuthenticationError(errorJson);
            if (error == null) {
                return null;
            }
            code = error.getAuthenticationError();
            message = error.getAuthenticationErrorDescription();
        } else {
            // Not a magento error.
            return null;
        }

        return joinCodeAndMessage(context, code, message);
    }

    /**
     * Joins the given code and message into one text.
     *
     * @param context A context.
     * @param code    Magento error code.
     * @param message Magento error message.
     * @return A merged code and message.
     */
    @Nullable
    private String joinCodeAndMessage(@NonNull Context context, @Nullable String code,
                                      @Nullable String message) {
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(message)) {
            // Both parts are joined through a format resource, and when one part is empty the
            // other is used alone.
            return context.getString(R.string.text_x_y_2, code, message);
        } else if(!TextUtils.isEmpty(code)){
            return code;
        } else if(!TextUtils.isEmpty(message)) {
            return message;
        }
        return null;
    }

    /**
     * Truncates a too long message.
     *
     * @param errorText A text that might need trimming.
     * @return A trimmed text (or original text, if short enough).
     */
    @NonNull
    private String truncateMessage(@NonNull String errorText) {
        // Text up to 99 characters is kept. Anything longer is cut to 100 characters plus " ..",
        // so 150 characters give 103.
        if (errorText.length() < MAX_MESSAGE_LEN) {
            return errorText;
        }
        return errorText.substring(0, MAX_MESSAGE_LEN) + " ..";
    }

    /**
     * Attempts to parse an authentication error.
     *
     * If parsing fails, it logs the error but does not otherwise relay it.
     *
     * @param errorBody Authentication error response body.
     * @return The parsed error or {@code null}.
     */
    private MagentoAuthenticationError parseAuthenticationError(@NonNull String errorBody) {
        try {
            // Parse the error contents.
            return services.getGsonBuilder().create().fromJson(errorBody,
                    MagentoAuthenticationError.class);
        } catch (Throwable parsingError) {
            log.debug(parsingError, "parseMagentoAuthError");
        }
        return null;
    }

    /**
     * Attempts to parse an error.
     *
     * If parsing fails, it logs the error but does not otherwise relay it.
     *
     * @param errorBody Error response body.
     * @return The parsed error or {@code null}.
     */
    private MagentoError parseMagentoError(@NonNull String errorBody) {
        try {
            // Parse the error contents.
            return  services.getGsonBuilder().create().fromJson(errorBody, ErrorData.class)
                    .getError();
        } catch (Throwable parsingError) {
            log.debug(parsingError, "parseMagentoError");
        }
        return null;
    }

    @Override
    @NonNull
    public String buildErrorMessage(Context appContext, @Nullable String genericErrorMessage,
                                    @Nullable ErrorResponse error) {
        // A null context falls back to the services context.
        return buildMagentoErrorMessage(appContext == null
                ? services.getContext() : appContext, genericErrorMessage, error);
    }

    /**
     * Builds a retrofit error message.
     *
     * @param c                  An android context.
     * @param genericErrorMessage The default message to show (e.g. "Failed to checkout").
     * @param retrofitError      The Retrofit 2 error object.
     * @return An user friendly error message.
     */
    @NonNull
    public String buildRetrofitErrorMessage(@NonNull Context c, @Nullable String genericErrorMessage,
                                            @Nullable RetrofitError retrofitError) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(genericErrorMessage)) {
            sb.append(genericErrorMessage);
        } else {
            sb.append(c.getString(R.string.err_unexpected_error_occurred));
        }

        // For network failures the server body is ignored, and the hint is only added when the
        // generic message does not already contain it.
        if (retrofitError != null && retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
            // Append a network error message - usually "Check your internet connection" type of message.
            if (!AppUtil.containsText(genericErrorMessage,
                    c.getString(R.string.err_check_your_connection))) {
                AppUtil.appendWithSeparator(sb,
                        c.getString(R.string.err_check_your_connection), "\n");
            }
        } else if (retrofitError != null && retrofitError.getResponse() != null
                && retrofitError.getResponse().errorBody() != null) {

            // Attempt to parse the error. It can come as different types.
            String errorJson = AppUtil.getErrorResponse(retrofitError);
            // The raw body is used only when it cannot be read as a Magento error, and it is cut
            // to MAX_MESSAGE_LEN first.
            String errorMessage = getMagentoErrorMessage(c, errorJson);
            if (!TextUtils.isEmpty(errorMessage)) {
                AppUtil.appendWithSeparator(sb,
                        c.getString(R.string.err_message_is, errorMessage),
                        "\n\n");
            } else if (!TextUtils.isEmpty(errorJson)) {
                AppUtil.appendWithSeparator(sb,
                        c.getString(R.string.err_message_is, truncateMessage(errorJson)),
                        "\n\n");
            }
        } else if (retrofitError != null && !TextUtils.isEmpty(retrofitError.getMessage())) {
            AppUtil.appendWithSeparator(sb,
                    c.getString(R.string.err_message_is,
                            truncateMessage(retrofitError.getMessage())),
                    "\n\n");
        }

        return sb.toString();
    }

    /**
     * Builds a retrofit error message to use with the dialog.
     *
     * @param appContext                   An android context.
     * @param genericErrorMessage The default message to show.
     * @param errorResponse              The error object to get the error body from.
     * @return An user friendly error message.
     */
    public String buildMagentoErrorMessage(@NonNull Context appContext,
                                           @Nullable String genericErrorMessage,
                                           @Nullable ErrorResponse errorResponse) {
        // An error that was already parsed takes priority over the Retrofit error it wraps.
        if (errorResponse != null && errorResponse.getMagentoError() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(TextUtils.isEmpty(genericErrorMessage)
                    ? appContext.getString(R.string.err_unexpected_error_occurred)
                    : genericErrorMessage);
            // This can be null when both code and message are empty, and then only the generic
            // message is shown.
            String errorMessage =
                    joinCodeAndMessage(appContext, errorResponse
                            .getMagentoError().getCode(), errorResponse.getMagentoError().getMessage());
            if (!TextUtils.isEmpty(errorMessage)) {
                AppUtil.appendWithSeparator(sb, appContext.getString(R.string.err_message_is, errorMessage),
                        "\n\n");
            }
            return sb.toString();
        } else {
            return buildRetrofitErrorMessage(appContext, genericErrorMessage,
                    errorResponse != null ? errorResponse.getError() : null);
        }
    }
}
