package ee.syrenor.presenter.cart;

/**
 * Shows and cancels the voucher notifications: the expiring-voucher reminder and the new-voucher
 * notice.
 */
public interface ProgressListener {
    void showExpiringVoucherNotification();

    void showVoucherReceivedNotification(int newVoucherCount);

    void cancelVoucherReceivedNotification();

    void cancelExpiringVoucherNotification();
}
