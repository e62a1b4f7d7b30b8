/*
 * Wraps a RetrofitError with a string tag and an optional magentoError payload, so callers can
 * tell which request failed and why. The isHTTP…Error and isNetworkError checks read the
 * RetrofitError kind and, for HTTP failures, the status code of its Response. isOutStockError
 * instead compares the magentoError code against a fixed string.
 */
package ee.syrenor.base.dto;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class ErrorResponse extends BaseRequestResponse {

    private static final long serialVersionUID = -3959757086162771600L;

    /**
     * Compared with the magentoError code, not with an HTTP status; see isOutStockError.
     */
    private static final String HTTP_OUT_OF_STOCK = "700";

    private MagentoError magentoError;
    private String tag;

    public ErrorResponse(String tag, RetrofitError error) {
        super(error);

        this.tag = tag;
    }

    public ErrorResponse(String tag, RetrofitError error, MagentoError magentoError) {
        super(error);

        this.tag          = tag;
        this.magentoError = magentoError;
    }

    public MagentoError getMagentoError() {
        return magentoError;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public boolean isFor(String tag) {
        // TextUtils.equals treats two nulls as equal, so an untagged response matches a null
        // query.
        return TextUtils.equals(tag, this.tag);
    }

    public boolean isHTTP401Error() {
        // The kind check runs first, so network and unexpected errors, which carry a null
        // Response, return false before code() is reached.
        return isHTTPError() &&
                getError().getResponse() != null &&
                getError().getResponse().code() == 401;
    }

    public boolean isHTTP404Error() {
        return isHTTPError() &&
                getError().getResponse() != null &&
                getError().getResponse().code() == 404;
    }

    public boolean isHTTPError() {
        return getError() != null && getError().getKind() == RetrofitError.Kind.HTTP;
    }

    public boolean isNetworkError() {
        return getError() != null && getError().getKind() == RetrofitError.Kind.NETWORK;
    }

    public boolean isOutStockError() {
        // Needs both the RetrofitError and the parsed error payload. The first constructor leaves
        // magentoError null, so responses built with it never report out of stock.
        if (getError() != null && getMagentoError() != null) {
            return getMagentoError().getCode().equals(HTTP_OUT_OF_STOCK);
        }
        return false;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @NonNull
    @Override
    public String toString() {
        return "ErrorResponse{" +
                "tag='" + tag + '\'' +
                "error='" + getError() + '\'' +
                '}';
    }
}
