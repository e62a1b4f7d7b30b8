/*
 * Polls an order until it is paid or failed, or until retries run out, and reports it to the
 * SessionManager. startPolling stores the order id, API, callback and tag, then makes a first
 * request at once with five retries left. Each pending answer or non-network error schedules
 * another request 5000 ms later on the main looper and uses up one retry. At most six requests are
 * made, with about 25 seconds of waiting between them.
 */
package ee.syrenor.checkout;

import android.os.Handler;
import android.os.Looper;

import app.logging.Logger;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.MagentoError;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.image.request.TagRequestCallback;
import ee.syrenor.network.api.magento.dto.OrderData;
import ee.syrenor.network.api.magento.dto.OrderIdInput;
import ee.syrenor.network.api.magento.inter.MagentoAPI;
import ee.syrenor.holder.SessionManager;

import retrofit2.Response;

public class OrderPoller {
    private Logger logger = Logger.getLogger(this);
    private String orderId;
    private SessionManager callback;
    private MagentoAPI api;
    private String requestTag;

    /**
     * A zero delay fetches at once; a positive delay posts the fetch to a main-thread handler.
     */
    private void pollOrder(final int retryCount, long delayMs) {
        logger.debug("pollForOrder - orderId: " + orderId + ", retryCount: " + retryCount);

        if (delayMs > 0) {
            logger.debug("pollForOrder - sleeping for " + delayMs + "ms");
            new Handler(Looper.getMainLooper()).postDelayed(() -> fetchOrder(retryCount), delayMs);
        } else {
            fetchOrder(retryCount);
        }
    }

    private void fetchOrder(final int retryCount) {
        api.getOrder(new OrderIdInput(orderId)).enqueue(new TagRequestCallback<OrderData>(requestTag, callback) {

            @Override
            public void handleError(RetrofitError error, MagentoError magentoError) {
                // Network errors end polling at once even with retries left; other errors retry
                // until the count reaches zero.
                if (retryCount > 0 && error.getKind() != RetrofitError.Kind.NETWORK) {
                    logger.error("pollForOrder - onFailure, retrying ..");
                    pollOrder(retryCount - 1, 5000);
                } else {
                    logger.error("pollForOrder - onFailure, aborting ..");
                    callback.onError(new ErrorResponse(requestTag, error, magentoError));
                }
            }

            @Override
            public void deliver(OrderData data, Response response) {
                // Paid and failed are both final and report the order the same way.
                if (data != null && data.getOrder() != null && data.getOrder().isOrderPaid()) {
                    logger.debug("pollForOrder - onSuccess: Order paid, finishing ..");
                    callback.onOrderLoaded(data.getOrder(), requestTag);
                } else if (data != null && data.getOrder() != null && data.getOrder().isOrderFailed()) {
                    logger.debug("pollForOrder - onSuccess: Order failed, finishing ..");
                    callback.onOrderLoaded(data.getOrder(), requestTag);
                } else if (retryCount > 0) {
                    logger.debug("pollForOrder - onSuccess: Pending, retrying in 5000 ms ..");
                    pollOrder(retryCount - 1, 5000);
                } else {
                    // With no retries left, the last answer is reported as it is, which may be a
                    // pending order or null.
                    logger.debug("pollForOrder - onSuccess: Retry max count reached, aborting ..");
                    callback.onOrderLoaded(data != null ? data.getOrder() : null, requestTag);
                }
            }

            @Override
            public boolean validate(OrderData data, Response response) {
                // Every body is accepted, so deliver itself handles null data and a null order.
                return true;
            }
        });
    }

    public void startPolling(String orderId, MagentoAPI api, SessionManager callback, String tag) {
        this.orderId = orderId;
        this.api = api;
        this.callback = callback;

        requestTag = tag;

        // Example: the retry count goes 5, 4, 3, 2, 1, 0, and an order still pending on the sixth
        // answer is reported as it is.
        pollOrder(5, 0);
    }
}
