/*
 * Bridges SessionManager's cart events to a single ShoppingCartListener: setListener stores the
 * listener and registers this object, and clearListener drops it and unregisters. The @Subscribe
 * method receives ShoppingCartResp updates and forwards each one only while a listener is set.
 */
package ee.syrenor.util;

import android.content.Context;

import com.squareup.otto.Subscribe;
import app.logging.Logger;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.ShoppingCartResp;

public class ShoppingCartObserver {

    private ShoppingCartListener clearListener;

    Logger logger = Logger.getLogger(this);

    public void clearListener(Context context) {
        logger.debug("clearListener: " + clearListener);
        clearListener = null;
        SessionManager sessionManager = SessionManager.getInstance(context);
        sessionManager.removeListener(this);
    }

    public void setListener(Context context, ShoppingCartListener clearListener) {
        logger.debug("setListener: " + clearListener);
        this.clearListener = clearListener;
        SessionManager sessionManager = SessionManager.getInstance(context);
        sessionManager.addListener(this);
    }

    @Subscribe
    public void onShoppingCartUpdated(ShoppingCartResp shoppingCartUpdate) {
        logger.debug("onShoppingCartUpdated, listener: " + clearListener);
        // Read once into a local, so a clearListener that runs between the check and the call
        // cannot cause a NullPointerException.
        ShoppingCartListener listener = clearListener;
        if (listener != null) {
            listener.onCartUpdated(shoppingCartUpdate);
        }
    }

    public interface ShoppingCartListener {
        void onCartUpdated(ShoppingCartResp shoppingCartResp);
    }
}
