// Stand-in for the YouTube Android Player API (not the real SDK): a plain black view with a player
// that plays nothing but reports the states a real one would, always on the main thread:
// initialize -> onInitializationSuccess; cueVideo -> onLoading, onLoaded(videoId);
// play() -> onVideoStarted, onPlaying. The device side taps the view (performClick) to press play
// and calls endVideo() when the video has run to its end -> onStopped, onVideoEnded.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlainPlayer player;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * The developer key is ignored and success is always posted, with wasRestored false, whereas
     * the real view connects to the YouTube service and can report a failure.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (player != null) {
            player.release();
        }
        player = new PlainPlayer();
        final PlainPlayer newPlayer = player;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, newPlayer, false);
            }
        });
    }

    /** Device side: a tap on the player presses play. */
    @Override
    public boolean performClick() {
        if (player != null && !player.released) {
            player.play();
        }
        return super.performClick();
    }

    /** Device side: the playing video has run to its end. */
    public void endVideo() {
        if (player != null && !player.released) {
            player.end();
        }
    }

    private final class PlainPlayer implements YouTubePlayer {

        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private int fullscreenControlFlags;
        private String videoId;
        private boolean started;
        private boolean playing;
        private boolean released;

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        /**
         * Style, the fullscreen button and fullscreen mode only check for release and otherwise
         * change nothing here, whereas the real player changes its controls and layout.
         */
        @Override
        public void setPlayerStyle(PlayerStyle style) {
            checkNotReleased();
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            checkNotReleased();
        }

        @Override
        public int getFullscreenControlFlags() {
            return fullscreenControlFlags;
        }

        @Override
        public void setFullscreenControlFlags(int controlFlags) {
            fullscreenControlFlags = controlFlags;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            checkNotReleased();
        }

        /**
         * timeMillis is ignored, so this stub always acts as if the video starts from the
         * beginning; the real player cues the video at that position.
         */
        @Override
        public void cueVideo(final String videoId, int timeMillis) {
            checkNotReleased();
            this.videoId = videoId;
            started = false;
            playing = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && stateListener != null) {
                        stateListener.onLoading();
                        stateListener.onLoaded(videoId);
                    }
                }
            });
        }

        @Override
        public void play() {
            checkNotReleased();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (released || videoId == null || playing) {
                        return;
                    }
                    playing = true;
                    if (!started) {
                        started = true;
                        if (stateListener != null) {
                            stateListener.onVideoStarted();
                        }
                    }
                    if (playbackListener != null) {
                        playbackListener.onPlaying();
                    }
                }
            });
        }

        void end() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (released || !playing) {
                        return;
                    }
                    playing = false;
                    if (playbackListener != null) {
                        playbackListener.onStopped();
                    }
                    if (stateListener != null) {
                        stateListener.onVideoEnded();
                    }
                }
            });
        }

        @Override
        public void release() {
            released = true;
            stateListener = null;
            playbackListener = null;
        }

        private void checkNotReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }
    }
}
