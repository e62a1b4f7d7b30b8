/*
 * Builds a Retrofit client for the MagentoAPI interface on OkHttp, where interceptors add bearer
 * auth, language and application type headers to each request before optional logging. A Gson
 * instance with a custom BigDecimal adapter turns number fields into BigDecimal using a number
 * format supplied by a repository. create stores the basic auth repository, the GsonBuilder and
 * the Retrofit instance as fields, so getCustomHeaders, getGsonBuilder and getRetrofit rely on
 * create having run first. Retrofit callbacks are posted to the Android main thread.
 */
package ee.syrenor.network.api.magento.factory;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import ee.syrenor.network.api.base.inter.APIApplicationTypeRepository;
import ee.syrenor.network.api.base.inter.APIAuthRepository;
import ee.syrenor.network.api.base.inter.APIExtraBasicAuthRepository;
import ee.syrenor.network.api.base.inter.APILanguageRepository;
import ee.syrenor.network.api.base.inter.APINumberFormatRepository;
import ee.syrenor.network.api.magento.inter.MagentoAPI;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MagentoAPIFactory {

    private final app.logging.Logger     log = app.logging.Logger.getLogger(MagentoAPIFactory.class);
    /**
     * Assigned in create and null until then; it carries the BigDecimal adapter registration.
     */
    private       GsonBuilder   gsonBuilder;
    private Retrofit     retrofit;
    /**
     * Kept from the last create call for getCustomHeaders.
     */
    private APIExtraBasicAuthRepository apiExtraBasicAuthRepository;

    public MagentoAPIFactory() {
        /* Nothing to do */
    }

    public MagentoAPI create(@NonNull String serviceUrl, boolean logBody, @NonNull APIAuthRepository apiAuthRepository, @NonNull APIApplicationTypeRepository apiApplicationTypeRepository, @NonNull APILanguageRepository apiLanguageRepository, @NonNull APINumberFormatRepository apiNumberFormatRepository, APIExtraBasicAuthRepository apiExtraBasicAuthRepository) {
        this.apiExtraBasicAuthRepository = apiExtraBasicAuthRepository;

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(log::write);
        // At BODY level the interceptor writes headers and bodies of each call to the app logger;
        // NONE keeps it in the chain but silent.
        httpLoggingInterceptor.setLevel(logBody? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Connecting gives up after 25 seconds, while reads and writes each wait up to 60 seconds.
        okHttpClientBuilder.connectTimeout( 25000, TimeUnit.MILLISECONDS);
        okHttpClientBuilder.readTimeout(    60000, TimeUnit.MILLISECONDS);
        okHttpClientBuilder.writeTimeout(   60000, TimeUnit.MILLISECONDS);

        // OkHttp runs application interceptors in the order added, so the auth, language and
        // application type headers are in place before the logging interceptor prints the request.
        okHttpClientBuilder.addInterceptor(new AuthInterceptor(apiAuthRepository));
        okHttpClientBuilder.addInterceptor(new LanguageInterceptor(apiLanguageRepository));
        okHttpClientBuilder.addInterceptor(new ApplicationTypeInterceptor(apiApplicationTypeRepository));
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);

        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        gsonBuilder = new GsonBuilder();
        // Every BigDecimal read or written by this Gson goes through the adapter below.
        gsonBuilder.registerTypeAdapter(BigDecimal.class, new BigDecimalTypeAdapter(apiNumberFormatRepository));

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(serviceUrl);
        builder.client(okHttpClient);
        builder.addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()));
        // Callbacks run on the main thread, where the screens and the event bus expect them.
        builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
        retrofit = builder.build();

        // Each call builds a new client, Gson and Retrofit, replacing the fields from any earlier
        // call.
        return retrofit.create(MagentoAPI.class);
    }

    /**
     * Returns null unless both an extra basic auth user and password are set; otherwise one
     * Authorization entry of Basic plus the Base64 of user:password, e.g. user a and password b
     * give Basic YTpi.
     */
    public HashMap<String, String> getCustomHeaders() {
        if (TextUtils.isEmpty(apiExtraBasicAuthRepository.getExtraBasicAuthUser()) || TextUtils.isEmpty(apiExtraBasicAuthRepository.getExtraBasicAuthPassword())) {
            return null;
        }

        HashMap<String, String> headers = new HashMap<>();
        // NO_WRAP keeps the Base64 text free of line breaks, which a header value cannot hold.
        headers.put("Authorization", "Basic " + Base64.encodeToString((apiExtraBasicAuthRepository.getExtraBasicAuthUser() + ":" + apiExtraBasicAuthRepository.getExtraBasicAuthPassword()).getBytes(), Base64.NO_WRAP));
        return headers;
    }

    @NonNull
    public GsonBuilder getGsonBuilder() {
        return gsonBuilder;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Adds an Apollo-Application-Type header with the repository's current value to each request;
     * OkHttp's Headers.add rejects a null value, so the repository must return one.
     */
    class ApplicationTypeInterceptor implements Interceptor {
        private final APIApplicationTypeRepository apiApplicationTypeRepository;

        ApplicationTypeInterceptor(APIApplicationTypeRepository apiApplicationTypeRepository) {
            this.apiApplicationTypeRepository = apiApplicationTypeRepository;
        }

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();

            Request.Builder requestBuilder = request.newBuilder();
            Headers.Builder headerBuilder = request.headers().newBuilder();
            headerBuilder.add("Apollo-Application-Type", apiApplicationTypeRepository.getApplicationType());
            requestBuilder.headers(headerBuilder.build());

            return chain.proceed(requestBuilder.build());
        }

    }

    /**
     * Picks the bearer token per request, asking the repository on every call so a changed token
     * applies without rebuilding the client.
     */
    private class AuthInterceptor implements Interceptor {

        private final app.logging.Logger        log = app.logging.Logger.getLogger(this);
        private final APIAuthRepository apiAuthRepository;

        AuthInterceptor(@NonNull APIAuthRepository apiAuthRepository) {
            this.apiAuthRepository = apiAuthRepository;
        }

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request  request      = chain.request();
            Request.Builder requestBuild = null;
            Headers  headers      = request.headers();
            String   token        = apiAuthRepository.getSessionToken();

            // A session token is added even when an Authorization header is already present, since
            // Headers.add appends rather than replaces.
            if (!TextUtils.isEmpty(token)) {
                requestBuild = request.newBuilder();
                Headers.Builder buildHeaders = headers.newBuilder();
                buildHeaders.add("Authorization", "Bearer " + token);

                requestBuild.headers(buildHeaders.build());
                request = requestBuild.build();

                log.debug("intercept: Added login session token to " + request.url().toString() + " request");

            } else if (TextUtils.isEmpty(request.header("Authorization")) && !TextUtils.isEmpty(apiAuthRepository.getAPIToken())) {
                requestBuild = request.newBuilder();
                Headers.Builder buildHeaders = headers.newBuilder();
                buildHeaders.add("Authorization", "Bearer " + apiAuthRepository.getAPIToken());
                requestBuild.headers(buildHeaders.build());
                request = requestBuild.build();

                log.debug("intercept: Added no-session token to " + request.url().toString() + " request");

            } else {
                // Reached when a header is already present or when both tokens are empty; the
                // request goes on unchanged.
                log.debug("intercept: Auth token is already added to " + request.url().toString() + " request");
            }

            return chain.proceed(request);
        }

    }

    /**
     * Reads BigDecimal values as text through the repository's English number format, so quoted
     * values and plain JSON numbers both parse.
     */
    private class BigDecimalTypeAdapter extends TypeAdapter<BigDecimal> {

        private NumberFormat numberFormat;
        private app.logging.Logger    log = app.logging.Logger.getLogger(MagentoAPIFactory.class);

        BigDecimalTypeAdapter(APINumberFormatRepository apiNumberFormatRepository) {
            numberFormat = apiNumberFormatRepository.getNumberFormat(Locale.ENGLISH);
            // With setParseBigDecimal, DecimalFormat.parse returns a BigDecimal and keeps every
            // digit instead of going through double.
            if (numberFormat instanceof DecimalFormat) {
                ((DecimalFormat)numberFormat).setParseBigDecimal(true);
            }
        }

        @Override
        public BigDecimal read(JsonReader in) throws IOException {
            // JSON null has to be consumed with nextNull before returning, or the reader stays on
            // that token.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;

            } else {
                // nextString also accepts a JSON number token and returns its text.
                String bigDecimalValue = in.nextString();
                if (TextUtils.isEmpty(bigDecimalValue)) {
                    return null;
                }

                try {
                    // NumberFormat is not thread safe, so each read parses with a clone. Parsing
                    // takes the longest valid prefix: 12.5 gives 12.5, 12.5 EUR also gives 12.5,
                    // and text with no leading number throws ParseException.
                    Number bigDecimal = ((NumberFormat) numberFormat.clone()).parse(bigDecimalValue);
                    if (bigDecimal instanceof BigDecimal) {
                        return (BigDecimal) bigDecimal;
                    }
                    // A format that is not a DecimalFormat can return a Long or Double, and going
                    // through double keeps only double precision.
                    return BigDecimal.valueOf(bigDecimal.doubleValue());

                } catch (NumberFormatException | ParseException e) {
                    // An unparseable value is logged and becomes null instead of failing the whole
                    // response.
                    log.error(e, "read");
                }
                return null;
            }
        }

        @Override
        public void write(JsonWriter out, BigDecimal value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // Written as a plain JSON number, not through the number format.
                out.value(value);
            }
        }

    }

    /**
     * Adds Accept-Language from the repository when it is non-empty; with an empty value the
     * request goes on without that header.
     */
    private class LanguageInterceptor implements Interceptor {

        private final APILanguageRepository apiLanguageRepository;

        LanguageInterceptor(APILanguageRepository apiLanguageRepository) {
            this.apiLanguageRepository = apiLanguageRepository;
        }

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request  request  = chain.request();
            String language = apiLanguageRepository.getLanguage();

            if (!TextUtils.isEmpty(language)) {
                Request.Builder requestBuilder = request.newBuilder();
                Headers.Builder headerBuilder = request.headers().newBuilder();
                headerBuilder.add("Accept-Language", language);
                requestBuilder.headers(headerBuilder.build());
                request = requestBuilder.build();
            }

            return chain.proceed(request);
        }

    }

}
