/*
 * Renders text as a QR code bitmap with ZXing. Hints set a quiet zone and error correction level
 * Q, and add UTF-8 only for text with characters above 0xFF. The resulting bit matrix is painted
 * cell by cell into an ARGB_8888 bitmap, black for set bits and white otherwise.
 */
package ee.syrenor.logging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import app.logging.Logger;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeGenerator {

    /**
     * Level Q lets a reader recover from roughly a quarter of damaged codewords.
     */
    private static final ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.Q;
    private static final BarcodeFormat qrFormat = BarcodeFormat.QR_CODE;

    private static int getQuietZone(@NonNull Context context) {
        // The margin is at least 3; at a density of 4.0 it becomes 4.
        return Math.max(3, VoucherDisplayHelper.companion.dpToPixels(context, 1.0f));
    }

    /*
        Generates and returns a QR code wrapped inside a Bitmap object.
     */
    @Nullable
    public static Bitmap encodeAsBitmap(@NonNull Context context, @NonNull String contents, int dimension, int dimension_height) throws WriterException {

        if (contents == null) {
            return null;
        }

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, getQuietZone(context));
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        // Without the hint, ZXing encodes with its default character set.
        String encoding = getCharacterSet(contents);
        if (encoding != null) {
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;

        try {
            // The matrix can be larger than requested when the code does not fit, so width and
            // height below come from the result, not from the parameters.
            result = writer.encode(contents, qrFormat, dimension, dimension_height, hints);
        } catch (IllegalArgumentException iae) {
            Logger.getLogger(QrCodeGenerator.class).error(iae, "encodeAsBitmap");
            return null;
        }

        int left = 0, top = 0;
        int width = result.getWidth();
        int height = result.getHeight();
        int pixelsTotal = width * height;
        int[] pixels = new int[pixelsTotal];

        for (int y = top; y < height; y++) {
            int offset = y * width;
            for (int x = left; x < width; x++) {
                // Pixels are row-major: in a 200-wide matrix, cell (3, 2) lands at index 403.
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // UTF-8 is needed only when a character lies outside of ISO-8859-1
    private static String getCharacterSet(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
