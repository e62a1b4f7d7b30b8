package ee.syrenor.logging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Display;

import app.logging.Logger;

import ee.syrenor.base.dto.FileEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ShareImageHelper - class with static functions for saving and sharing images.
 * <p>
 */

public class ShareImageHelper {

    private static Logger log = Logger.getLogger(ShareImageHelper.class);

    /**
     * createTempName - Creates a generic temporary name for files based on current
     * time and product title.
     * <p>
     *
     * @param productName - String name of the product
     * @return - temp file name
     */

    public static String createTempName(String productName) {

        if (TextUtils.isEmpty(productName)) {
            return "tmpImg";
        }

        // The timestamp makes names unique across calls for the same product.
        return "tmp_" + productName + "_" + System.currentTimeMillis();
    }

    public static void shareBitmap(final Context context, Bitmap bitmap, final String itemTitle, final String description) throws IOException {
        try {
            File file = new File(context.getExternalCacheDir(), "shared_images");
            if (!file.exists() && !file.mkdirs()) {
                throw new IOException("Unable to create the file!");
            }

            // The title is used as the file name as is, so the same title overwrites the earlier
            // image.
            final File outputFile = new File(file, itemTitle + ".png");

            FileOutputStream fos = new FileOutputStream(outputFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
            } finally {
                // The stream is closed even if compress or flush throws.
                fos.close();
            }

            // This authority must match the FileProvider declared in the manifest.
            String authority = context.getPackageName() + ".file_provider";
            log.debug("shareBitmap: Authority: " + authority);

            final Uri uri = FileProvider.getUriForFile(context, authority, outputFile);

            log.debug("shareBitmap: Uri:" + uri);

            FileEntryHelper.scanMediaFile(context, outputFile.getAbsolutePath(), new FileEntryHelper.MediaScanCallback() {
                @Override
                public void onScanned(String path) {
                    Intent intent = new Intent(Intent.ACTION_SEND);

                    // NEW_TASK is needed because the context may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.setType("image/*");
                    if (!TextUtils.isEmpty(description)) {
                        intent.putExtra(Intent.EXTRA_TEXT, description);
                    }

                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    context.startActivity(intent);

                    FileEntry file = new FileEntry(System.currentTimeMillis(), itemTitle, outputFile.getAbsolutePath());
                    // Recorded after the share so the temp file can be found again later.
                    FileEntryHelper.addFileEntry(context, file);
                }
            });

        } catch (Exception e) {
            log.error(e, "problem saving share image");
            // Every failure is rethrown as IOException with the cause kept.
            throw new IOException(e);
        }
    }

    /**
     * getTargetScreenSize - Checks the screen resolution and returns the target width and height based
     * on this, defaulting to 1080 x 1920.
     * <p>
     *
     * @param activity - current activity
     * @return - width and height of the screen as an array
     */

    public static int[] getTargetScreenSize(Activity activity) {
        final int DEFAULT_WIDTH = 1080;
        final int DEFAULT_HEIGHT = 1920;

        int targetWidth = DEFAULT_WIDTH;
        int targetHeight = DEFAULT_HEIGHT;

        Point size = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        final int width = size.x;
        final int height = size.y;


        int minSize = width < height ? width : height;
        int maxSize = width < height ? height : width;

        // Together with the next check, any size that is not exactly 1080x1920 becomes 1080x1920,
        // so the result is always that.
        if (minSize < DEFAULT_WIDTH || maxSize < DEFAULT_HEIGHT) {
            minSize = DEFAULT_WIDTH;
            maxSize = DEFAULT_HEIGHT;
        }

        if (minSize > DEFAULT_WIDTH || maxSize > DEFAULT_HEIGHT) {
            minSize = DEFAULT_WIDTH;
            maxSize = DEFAULT_HEIGHT;
        }

        // The width is the short side, so landscape screens also get portrait orientation.
        targetWidth = minSize;
        targetHeight = maxSize;
        return new int[]{targetWidth, targetHeight};
    }
}
