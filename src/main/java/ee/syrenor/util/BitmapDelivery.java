/*
 * Runnable posted to the main-thread handler by CartBitmapTask; it passes the drawn cart bitmap
 * and its item count to the task's listener, if one is set.
 */
package ee.syrenor.util;

import android.graphics.Bitmap;

class BitmapDelivery implements Runnable {
    final CartBitmapTask task;
    final Bitmap bitmap;

    BitmapDelivery(CartBitmapTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (task.listener != null) {
            task.listener.onBitmapReady(bitmap, task.count);
        }
    }
}
