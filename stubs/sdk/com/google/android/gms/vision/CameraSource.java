// Stand-in for Google Play services Vision (not the real SDK): a camera that films nothing. While a
// source is started (start .. stop/release), the device side shows it a barcode with the static
// CameraSource.feedBarcode(value): the source's detector hands the app's processor a detection
// holding one Barcode whose displayValue is that value, on the calling thread.
package com.google.android.gms.vision;

import android.content.Context;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private static CameraSource running;

    private final Detector<?> detector;
    private final Size requestedPreviewSize;
    private Size previewSize;

    private CameraSource(Detector<?> detector, Size requestedPreviewSize) {
        this.detector = detector;
        this.requestedPreviewSize = requestedPreviewSize;
    }

    /**
     * Device side: the started camera sees a barcode with this value. Returns false when no camera
     * source is started.
     */
    @SuppressWarnings("unchecked")
    public static boolean feedBarcode(String value) {
        CameraSource source;
        synchronized (CameraSource.class) {
            source = running;
        }
        if (source == null) {
            return false;
        }
        Barcode barcode = new Barcode();
        barcode.displayValue = value;
        SparseArray<Barcode> items = new SparseArray<>();
        items.append(0, barcode);
        ((Detector<Barcode>) source.detector).deliver(items);
        return true;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (CameraSource.class) {
            previewSize = requestedPreviewSize;
            running = this;
        }
        return this;
    }

    public void stop() {
        synchronized (CameraSource.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public void release() {
        stop();
        previewSize = null;
    }

    /** Null until the source has been started, as on a device. */
    public Size getPreviewSize() {
        return previewSize;
    }

    public static class Builder {

        private final Detector<?> detector;
        private int width = 1024;
        private int height = 768;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, new Size(width, height));
        }
    }
}
