// Stand-in for Google Play services Vision (not the real SDK): a barcode detector that is always
// operational; what it detects comes from CameraSource.feedBarcode.
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public final class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    public boolean isOperational() {
        return true;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
