package ee.syrenor.presenter.cart;

/**
 * Lifecycle of a progress display: show, update, hide or cancel.
 */
public interface ProgressListener {
    void onShow();

    void onProgress(int progress);

    void onHide();

    void onCancel();

    /** The expiring-voucher notification is shown through onShow. */
    default void showExpiringVoucherNotification() {
        onShow();
    }

    /** The expiring-voucher notification is removed through onCancel. */
    default void cancelExpiringVoucherNotification() {
        onCancel();
    }

    /** The new-voucher notification, with the number of new vouchers, goes through onProgress. */
    default void showVoucherReceivedNotification(int newVoucherCount) {
        onProgress(newVoucherCount);
    }

    /** The new-voucher notification is removed through onHide. */
    default void cancelVoucherReceivedNotification() {
        onHide();
    }
}
