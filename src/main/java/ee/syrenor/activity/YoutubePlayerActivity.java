/*
 * Plays one YouTube video in a YouTubeBaseActivity. start passes a title and a video id, and
 * onCreate finishes at once when there is no id. Otherwise onCreate builds the layout and toolbar
 * and initializes the player view, which calls back into this class as its init, state and
 * playback listener. Landscape means fullscreen, so configuration changes toggle the immersive
 * system UI and remove or rebuild the toolbar. The player is kept for error recovery and released
 * when the activity finishes; the end of playback also finishes it.
 */
package ee.syrenor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import ee.syrenor.R;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.LanguageManager;

import app.logging.Logger;

public class YoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.PlaybackEventListener {
    private Logger logger = Logger.forObject(this);
    private YouTubePlayerView playerView;
    private ViewGroup toolbarContainer;
    private Toolbar toolbar;
    /**
     * Set in onInitializationSuccess; stays null if initialization fails.
     */
    private YouTubePlayer youTubePlayer;
    private String videoId, videoTitle;
    /**
     * Cue position in milliseconds; 0 unless the intent carries a start position extra, which
     * start never sets.
     */
    private int startPositionMs;
    /**
     * Allows one replay attempt for an overlay error; reset on each configuration change.
     */
    private boolean recoveryAttempted;

    public static void start(Activity activity, String titleId, String videoId) {
        Intent intent = new Intent(activity, YoutubePlayerActivity.class);
        intent.putExtra("ee.syrenor.EXTRA_VIDEO_TITLE", titleId);
        intent.putExtra("ee.syrenor.EXTRA_VIDEO_ID", videoId);

        activity.startActivity(intent);
    }

    private void updateToolbar(Configuration newConfig) {
        // The old toolbar is removed first so a rotation never leaves two; toolbar is nulled so
        // configureToolbar does nothing while fullscreen.
        View oldToolbar = toolbarContainer.findViewById(R.id.toolbar);
        if(oldToolbar != null) {
            toolbarContainer.removeView(oldToolbar);
            toolbar = null;
        }

        // Landscape ends here and leaves no toolbar.
        if(shouldBeFullScreen(newConfig)) return;

        Toolbar newToolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.include_toolbar, toolbarContainer, false);
        // Index 0 puts the toolbar before any other child of the container.
        toolbarContainer.addView(newToolbar, 0);
        toolbar = newToolbar;

        configureToolbar(videoTitle, true);
    }

    private void updateSystemUI(boolean shouldBeFullscreen) {
        logger.debug("updateSystemUI - hideStatusBar: " + shouldBeFullscreen);
        if (shouldBeFullscreen) {
            AppUtil.setImmersiveFlags(getWindow());
        } else {
            AppUtil.resetSystemUiVisibility(getWindow());
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A new orientation allows another overlay recovery attempt.
        recoveryAttempted = false;

        boolean landscape = shouldBeFullScreen(newConfig);
        updateSystemUI(landscape);

        updateToolbar(newConfig);
    }

    private boolean shouldBeFullScreen(Configuration newConfig) {
        // Null means the current configuration is used, which is how the playback callbacks call
        // it.
        if(newConfig == null) newConfig = getResources().getConfiguration();

        boolean retval = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        logger.debug("shouldBeFullScreen: " + retval);
        return retval;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            videoId = extras.getString("ee.syrenor.EXTRA_VIDEO_ID");
            videoTitle = extras.getString("ee.syrenor.EXTRA_VIDEO_TITLE");
            startPositionMs = extras.getInt("ee.syrenor.EXTRA_VIDEO_START_POSITION_MS", 0);
        }

        // A missing id finishes before setContentView, so no views or player are created.
        if(TextUtils.isEmpty(videoId)) {
            finish();
            return;
        }

        setContentView(R.layout.youtube_player_activity_layout);

        toolbarContainer = (ViewGroup) findViewById(R.id.layout_toolbar_container);
        // Must follow the container lookup, since updateToolbar removes and adds views in it.
        refreshToolbar();

        playerView = (YouTubePlayerView) findViewById(R.id.player_youtube);
        // Results arrive in onInitializationSuccess or onInitializationFailure.
        playerView.initialize("YOUR_YOUTUBE_API_KEY", YoutubePlayerActivity.this);
    }

    /**
     * YouTubePlayer.OnInitializedListener implementation
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Kept for the replay in onError and for release in onDestroy.
        youTubePlayer = player;

        // Set listeners to YouTubePlayer
        player.setPlayerStateChangeListener(this);
        player.setPlaybackEventListener(this);

        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

        player.setShowFullscreenButton(false);

        player.setFullscreenControlFlags(player.getFullscreenControlFlags() | 4);

        // Requests player fullscreen on every initialization, restored ones included.
        player.setFullscreen(true);

        // A restored player keeps its own video; a fresh one cues videoId at startPositionMs,
        // which loads the video without starting playback.
        if(!wasRestored) {
            player.cueVideo(videoId, startPositionMs);
        }

        // The sensor orientation, allowing both portrait and landscape, is set only after the player
        // is ready.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Recoverable errors show the library's dialog with request code 0, and onActivityResult
        // re-initializes the player for that code.
        if (errorReason.isUserRecoverableError()) {
            // User can recover
            errorReason.getErrorDialog(this, 0).show();
        } else {
            // Other failures show the reason in a long toast.
            Toast.makeText(this, getString(R.string.err_youtube_x, errorReason.toString()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.PlaybackEventListener
     */

    @Override
    public void onLoading() {
        logger.debug("onLoading");
    }

    @Override
    public void onPaused() {
        logger.debug("onPaused");
    }

    @Override
    public void onLoaded(String videoId) {
        logger.debug("onLoaded");
    }

    @Override
    public void onVideoEnded() {
        logger.debug("onVideoEnded");

        // Reaching the end of the video closes the player screen.
        finish();
    }

    @Override
    public void onAdStarted() {
        logger.debug("onAdStarted");
    }

    @Override
    public void onVideoStarted() {
        logger.debug("onVideoStarted");

        // In landscape the immersive flags are applied again when playback starts.
        if(shouldBeFullScreen(null)) {
            AppUtil.setImmersiveFlags(getWindow());
        }
    }

    @Override
    public void onStopped() {
        logger.debug("onStopped");
    }

    @Override
    public void onSeekTo(int newPositionMillis) {
        logger.debug("onSeekTo");
    }

    @Override
    public void onBuffering(boolean isBuffering) {
        logger.debug("onBuffering");
    }

    @Override
    public void onPlaying() {
        logger.debug("onPlaying");
        // The flags are applied again on each transition to playing.
        if(shouldBeFullScreen(null)) {
            AppUtil.setImmersiveFlags(getWindow());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the recoverable-error dialog's request code 0 triggers a second initialization;
        // other results are ignored.
        if(requestCode == 0) {
            playerView.initialize("YOUR_YOUTUBE_API_KEY", YoutubePlayerActivity.this);
        }
    }

    protected void configureToolbar(String title, boolean homeAsUpEnabled) {
        // There is no toolbar while fullscreen, so there is nothing to configure.
        if(toolbar == null) return;

        toolbar.setTitleTextAppearance(this, R.style.Theme_TitleTextStyle);
        toolbar.setTitle(title);
        // A navigation click finishes the activity even when no navigation icon is set.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (homeAsUpEnabled) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        }
    }

    private void refreshToolbar() {
        updateToolbar(getResources().getConfiguration());
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason error) {
        logger.error("onError: " + error.toString());
        // The first overlay error with a player present is retried by calling play and shows no
        // toast. Repeats before the next configuration change, and all other errors, show a long
        // toast.
        if(YouTubePlayer.ErrorReason.UNAUTHORIZED_OVERLAY == error && !recoveryAttempted) {
            if(youTubePlayer != null) {
                recoveryAttempted = true;
                youTubePlayer.play();
                return;
            }
        }
        Toast.makeText(this, getString(R.string.err_youtube_play, error.toString()), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate and wraps the base context in the user's language according to
        // shouldApplyLocale.
        super.attachBaseContext(LanguageManager.applyUserLanguage(newBase, shouldApplyLocale()));
    }

    @Override
    protected void onResume() {
        super.onResume();

        LanguageManager.logUiLocaleStatus(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Released only when finishing; a destroy where isFinishing is false leaves the player
        // unreleased here.
        if(isFinishing() && youTubePlayer != null) {
            youTubePlayer.release();
            youTubePlayer = null;
        }
    }

    /**
     * Read in attachBaseContext.
     */
    public boolean shouldApplyLocale() {
        return true;
    }
}
