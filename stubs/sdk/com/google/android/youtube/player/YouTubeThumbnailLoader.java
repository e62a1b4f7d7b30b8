// Stand-in for the YouTube Android Player API (not the real SDK): loads a video's thumbnail into a
// YouTubeThumbnailView; the stand-in's loader lives in YouTubeThumbnailView.
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView thumbnail, String videoId);

        void onThumbnailError(YouTubeThumbnailView thumbnail, ErrorReason reason);
    }

    /** The stand-in's loader never fails, so there are no values. */
    enum ErrorReason {
    }

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void setVideo(String videoId);

    void release();
}
