/*
 * Declares the Retrofit call that fetches YouTube Data API v3 video info as YoutubeVideoInfoV3,
 * sending id, part and key as query parameters.
 */
package ee.syrenor.network.api.google.inter;

import ee.syrenor.network.api.google.dto.YoutubeVideoInfoV3;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleAPI {

    /** Params: key, part, id. */
    @GET("youtube/v3/videos")
    Call<YoutubeVideoInfoV3> getYoutubeVideoInfoV3(@Query("id") String videoId, @Query("part") String part,
        @Query("key") String apiKey);

}
