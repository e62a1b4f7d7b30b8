// Stand-in for the YouTube Android Player API (not the real SDK): the player the app controls; the
// stand-in's player lives in YouTubePlayerView.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    /**
     * Only DEFAULT exists in this stub; the real enum also has MINIMAL and CHROMELESS.
     */
    enum PlayerStyle {
        DEFAULT
    }

    /**
     * One reason only in this stub; the real enum has many more, such as NETWORK_ERROR and
     * NOT_PLAYABLE.
     */
    enum ErrorReason {
        UNAUTHORIZED_OVERLAY
    }

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStyle(PlayerStyle style);

    void setShowFullscreenButton(boolean show);

    int getFullscreenControlFlags();

    void setFullscreenControlFlags(int controlFlags);

    void setFullscreen(boolean fullscreen);

    void cueVideo(String videoId, int timeMillis);

    void play();

    void release();
}
