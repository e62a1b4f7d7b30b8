// Stand-in for the YouTube Android Player API (not the real SDK): an image view whose loader shows a
// plain dark image as any video's thumbnail and reports it loaded, on the main thread.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    /**
     * The developer key is ignored and success is always posted; the real view can report a
     * failure.
     */
    public void initialize(String developerKey, final OnInitializedListener listener) {
        final PlainLoader loader = new PlainLoader();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubeThumbnailView.this, loader);
            }
        });
    }

    private final class PlainLoader implements YouTubeThumbnailLoader {

        private OnThumbnailLoadedListener listener;
        private boolean released;

        @Override
        public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
            this.listener = listener;
        }

        @Override
        public void setVideo(final String videoId) {
            if (released) {
                throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (released) {
                        return;
                    }
                    // A plain dark grey image is shown, and the video's real thumbnail is never
                    // fetched.
                    setImageDrawable(new ColorDrawable(Color.DKGRAY));
                    if (listener != null) {
                        listener.onThumbnailLoaded(YouTubeThumbnailView.this, videoId);
                    }
                }
            });
        }

        @Override
        public void release() {
            released = true;
            listener = null;
        }
    }
}
