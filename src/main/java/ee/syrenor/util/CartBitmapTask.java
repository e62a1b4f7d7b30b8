/*
 * Background job started by ViewUtils.loadCartBitmapAsync: on its own thread it draws the cart
 * icon for count, then posts a BitmapDelivery to handler so the listener runs on that handler's
 * thread.
 */
package ee.syrenor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

final class CartBitmapTask implements Runnable {
    final Context context;
    final int count;
    final Handler handler;
    final ViewUtils.BitmapListener listener;

    CartBitmapTask(Context context, int count, Handler handler, ViewUtils.BitmapListener listener) {
        this.context = context;
        this.count = count;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void run() {
        Bitmap cartBitmap = ViewUtils.createCartIcon(context, count);
        handler.post(new BitmapDelivery(this, cartBitmap));
    }
}
