package ee.syrenor.presenter.cart;

/**
 * Lifecycle of a progress display: show, update, hide or cancel.
 */
public interface ProgressListener {
    void onShow();

    void onProgress(int progress);

    void onHide();

    void onCancel();
}
