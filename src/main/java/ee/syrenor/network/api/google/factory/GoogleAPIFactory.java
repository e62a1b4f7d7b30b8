/*
 * Builds a Retrofit client for the GoogleAPI interface. It combines an OkHttp client with fixed
 * timeouts, a logging interceptor that passes HTTP traffic to this object's Logger, Gson for JSON
 * bodies and a callback executor bound to the main looper. Each create call builds a new client
 * and logging setup, so showLogs chosen for one call does not affect clients built earlier.
 */
package ee.syrenor.network.api.google.factory;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.gson.GsonBuilder;

import app.logging.Logger;

import ee.syrenor.network.api.google.inter.GoogleAPI;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class GoogleAPIFactory {

    private Logger log = Logger.forObject(this);

    /**
     * Value for the part query parameter of getYoutubeVideoInfoV3.
     */
    public static final String YOUTUBE_PART_CONTENT_DETAILS = "contentDetails";

    public GoogleAPI create(@NonNull String endPoint, boolean showLogs) {

        // Each line the interceptor emits goes to this instance's Logger; whether anything is
        // emitted depends on the level set below.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> log.write(message));

        if (showLogs) {
            // BODY logs request and response lines, headers and bodies, while NONE makes the
            // interceptor pass calls through silently.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The 25000 ms limit applies to connecting and reading, while writes get 60000 ms.
        int timeout = 25000;
        httpClient.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        httpClient.readTimeout(timeout, TimeUnit.MILLISECONDS);
        httpClient.writeTimeout(60000, TimeUnit.MILLISECONDS);
        httpClient.addInterceptor(loggingInterceptor);

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Retrofit rejects a base URL whose path does not end in '/', and the relative path in
        // GoogleAPI is resolved against this value.
        retrofitBuilder.baseUrl(endPoint);
        retrofitBuilder.client(httpClient.build());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()));
        // Callbacks run on the main thread, where the event bus expects them.
        retrofitBuilder.callbackExecutor(new Handler(Looper.getMainLooper())::post);

        return retrofitBuilder.build().create(GoogleAPI.class);

    }

}
