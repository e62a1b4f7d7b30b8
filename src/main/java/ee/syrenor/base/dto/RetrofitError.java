/*
 * Describes a failed request as an unchecked exception that carries the request URL, the Retrofit
 * Response when one exists, and a Kind. Instances come from the static factories: httpError for
 * server error replies, networkError for I/O failures and unexpectedError for anything else. Only
 * httpError stores a Response, so getResponse and getErrorBodyAs yield null for the other kinds.
 */
package ee.syrenor.base.dto;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;

public class RetrofitError extends RuntimeException {

    private static final long serialVersionUID = 6814066472619372840L;

    private final String url;
    private final Response response;
    private final Kind kind;

    /**
     * Package-private, so code outside this package creates instances only through the static
     * factories, which pair each kind with its response and cause.
     */
    RetrofitError(String message, String url, Response response, Kind kind,
            Throwable exception) {
        super(message, exception);

        this.url = url;
        this.response = response;
        this.kind = kind;
    }

    public static RetrofitError httpError(String url,
            Response response,
            Retrofit converterFactory) {
        // The message is the status code and reason phrase joined by a space; for example, a 404
        // reply with message Not Found gives "404 Not Found".
        String message = response.code() + " " + response.message();

        return new RetrofitError(message, url, response, Kind.HTTP, null);
    }

    public static RetrofitError networkError(String url, IOException exception) {
        return new RetrofitError(exception.getMessage(), url, null, Kind.NETWORK, exception);
    }

    public static RetrofitError unexpectedError(String url, Throwable exception) {
        return new RetrofitError(exception.getMessage(), url, null, Kind.UNEXPECTED, exception);
    }

    /**
     * Leaves the URL null.
     */
    public static RetrofitError unexpectedError(Throwable exception) {
        return unexpectedError(null, exception);
    }

    public <T> T getErrorBodyAs(Class<T> type, Retrofit converterFactory)
            throws IOException {
        // Returns null rather than throwing when there is no Response or no error body, which
        // covers every NETWORK and UNEXPECTED error built by the factories.
        if (response == null || response.errorBody() == null) {
            return null;
        }

        // Converts the raw error body with the response body converter that the given Retrofit
        // instance supplies for type, passing no annotations; an IOException from convert
        // propagates to the caller.
        return converterFactory
                .<T>responseBodyConverter(type, new Annotation[0])
                .convert(response.errorBody());
    }

    public Kind getKind() {
        return kind;
    }

    public Response getResponse() {
        return response;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Identifies the event kind which triggered a {@link RetrofitError}.
     */
    public enum Kind {
        /**
         * An {@link IOException} occurred while communicating to the server.
         */
        NETWORK,
        /**
         * The server answered with an HTTP error response.
         */
        HTTP,
        /**
         * Any other error that occurred while attempting to execute a request.
         */
        UNEXPECTED
    }
}
