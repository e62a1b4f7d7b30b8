package ee.syrenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import ee.syrenor.R;
import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.checkout.OrderPoller;
import ee.syrenor.checkout.dialog.ProgressDialogFragment;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.Order;

/**
 * Base of the checkout screens that end with an order: once the order is created (or paid in the
 * bank's page) startConfirmOrder polls its state. The subclass receives the answer on the event bus
 * (OrderDataResp or ErrorResponse tagged getVerifyTag()), dismisses the progress dialog of that tag
 * and calls showOrderConfirmed or showOrderConfirmFailure.
 */
public abstract class BaseReviewActivity extends BaseAuthActivity {

    /**
     * Registered while the screen exists: closes the screen when the failure dialog is dismissed,
     * if the subclass wants that.
     */
    private final Object dialogListener = new Object() {
        @com.squareup.otto.Subscribe
        public void onDialogEvent(DialogEvent event) {
            if (event.isFor(getFailedTag()) && shouldFinishOnFail()) {
                closePayment();
            }
        }
    };

    protected abstract String getOrderId();

    /**
     * Whether a failed order closes this screen (after its message is dismissed).
     */
    protected abstract boolean shouldFinishOnFail();

    /**
     * Whether the order is already placed when the screen is closed, which the caller is told with
     * RESULT_OK.
     */
    protected abstract boolean isOrderPlaced();

    protected String getVerifyTag() {
        return getClass().getName() + ".TAG_VERIFY_ORDER";
    }

    private String getFailedTag() {
        return getClass().getName() + ".TAG_DIALOG_ORDER_FAILED";
    }

    /**
     * The order was created; free and card orders are complete on the server at once.
     */
    public void onOrderCreated() {
        startConfirmOrder();
    }

    protected void startConfirmOrder() {
        logger.debug("startConfirmOrder - orderId: " + getOrderId());
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), getVerifyTag());
        SessionManager sessionManager = SessionManager.getInstance(this);
        new OrderPoller().startPolling(getOrderId(), sessionManager.getMagentoApi(), sessionManager, getVerifyTag());
    }

    /**
     * The order is paid: the checkout ends and the cart takes the user back to the store and
     * downloads the order's e-books.
     */
    protected void showOrderConfirmed(Order order) {
        logger.debug("showOrderConfirmed: " + order);
        setResult(RESULT_OK, new Intent().putExtra("ee.syrenor.EXTRA_E_BOOK_DOWNLOAD_ORDERS", order.getEBooks()));
        finish();
    }

    protected void showOrderConfirmFailure(@Nullable Order order) {
        logger.debug("showOrderConfirmFailure: " + order);
        DialogUtil.showDialogFragment(this, MessageDialogFragment.newInstance(getString(R.string.title_payment_failed),
                getString(R.string.err_payment_failed), getString(R.string.btn_ok)), getFailedTag());
    }

    protected void closePayment() {
        setResult(isOrderPlaced() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager.getInstance(this).addListener(dialogListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance(this).removeListener(dialogListener);
    }
}
