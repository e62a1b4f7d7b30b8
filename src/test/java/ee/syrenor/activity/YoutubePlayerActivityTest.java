/*
 * Robolectric test that follows a product's trailer from the details screen into the YouTube
 * player screen. It checks the thumbnail's duration, that the video id is passed in an intent
 * extra, and that the player screen finishes itself when the video ends.
 */
package ee.syrenor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.syrenor.CatalogueTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerActivityTest {

    @Test
    public void productVideosShowDurationsAndPlayToTheEnd() {
        DetailsActivity details = CatalogueTestSupport.openDetails("302", "Lotte reis lõunamaale");
        // The second video's duration comes from the YouTube Data API (served by the stand-in).
        CatalogueTestSupport.waitForText(details, "Trailers");
        // The duration arrives after the section title, so it gets its own wait.
        ShopTestSupport.waitUntil("the duration", () -> CatalogueTestSupport.find(details, R.id.text_thumb_video_duration, "03:05") != null);

        details.findViewById(R.id.layout_detail_video_main_content).performClick();
        YoutubePlayerActivity player = CatalogueTestSupport.follow(details, YoutubePlayerActivity.class);
        // Only this extra carries the id of the video that was tapped to the player.
        assertEquals("lotteTrl001", player.getIntent().getStringExtra("ee.syrenor.EXTRA_VIDEO_ID"));

        YouTubePlayerView playerView = player.findViewById(R.id.player_youtube);
        playerView.performClick();
        // Ending the video should make the player screen close itself without user input.
        playerView.endVideo();
        ShopTestSupport.waitUntil("the end of the video", player::isFinishing);
        assertTrue(player.isFinishing());
    }
}
