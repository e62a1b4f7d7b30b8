/*
 * Holds one process-wide instance that implements MainModelAccess by forwarding every call to
 * another MainModelAccess set through setMainModelAccess. Factory.getInstance creates the shared
 * instance on first use, and callers such as CurrencyFormatter reach the main model through it.
 * The inner model must be set before any forwarded call, and getVoucherTypeLabel also needs that
 * model to be an ItemCounter.
 */
package ee.syrenor.ui.model;

import ee.syrenor.counter.ItemCounter;
import ee.syrenor.ui.contract.DeviceInfoProvider;
import ee.syrenor.ui.contract.ErrorFormatter;
import ee.syrenor.ui.contract.ErrorMessageProvider;
import ee.syrenor.ui.contract.MainModelAccess;
import ee.syrenor.ui.contract.ThemeColorProvider;

import java.math.BigDecimal;

public final class ModelAccessHolder implements MainModelAccess {

    public static final class Factory {
        private Factory() {
        }

        public final ModelAccessHolder getInstance() {
            // The instance created here has no main model yet; forwarded calls fail until one is
            // set.
            if (ModelAccessHolder.getInstance() == null) {
                ModelAccessHolder.setInstance(new ModelAccessHolder());
            }

            ModelAccessHolder holder = ModelAccessHolder.getInstance();
            return holder;
        }
    }

    public static final Factory factory = new Factory();
    /**
     * Shared by all callers; setInstance(null) makes the next Factory.getInstance create a new,
     * empty holder.
     */
    private static ModelAccessHolder instance;
    /**
     * Target of every forwarded call; read without a null check.
     */
    private MainModelAccess mainModelAccess;

    public static void setInstance(ModelAccessHolder value) {
        instance = value;
    }

    public static ModelAccessHolder getInstance() {
        return instance;
    }

    /**
     * Can be called again to replace the target; later calls go to the new one.
     */
    public final void setMainModelAccess(MainModelAccess value) {
        this.mainModelAccess = value;
    }

    @Override
    public void logEvent(Object obj) {
        // With no main model set, this dereference throws NullPointerException; every forwarding
        // method below behaves the same.
        MainModelAccess main_model_access = this.mainModelAccess;
        main_model_access.logEvent(obj);
    }

    @Override
    public void setRequestState(String requestID, boolean isLoading) {
        MainModelAccess main_model_access = this.mainModelAccess;
        main_model_access.setRequestState(requestID, isLoading);
    }

    @Override
    public boolean updateFlag(boolean value) {
        MainModelAccess main_model_access = this.mainModelAccess;
        return main_model_access.updateFlag(value);
    }

    @Override
    public void logError(Object error) {
        MainModelAccess main_model_access = this.mainModelAccess;
        main_model_access.logError(error);
    }

    @Override
    public String getLanguageCode() {
        // CurrencyFormatter builds the locale of its number format from this value.
        MainModelAccess main_model_access = this.mainModelAccess;
        return main_model_access.getLanguageCode();
    }

    @Override
    public ThemeColorProvider getQrCodeSettings() {
        // The returned provider gives the largest QR code side in pixels for a context.
        MainModelAccess main_model_access = this.mainModelAccess;
        return main_model_access.getQrCodeSettings();
    }

    /**
     * The plural label of a voucher type; only a main model that is also an ItemCounter has it.
     */
    public int getVoucherTypeLabel(int voucherType) {
        if (mainModelAccess instanceof ItemCounter) {
            return ((ItemCounter) mainModelAccess).getVoucherTypeLabel(voucherType);
        }
        // IllegalAccessError is an Error, so catch blocks for Exception do not stop it.
        throw new IllegalAccessError("Can't access this method from this level!");
    }

    @Override
    public BigDecimal getBalance() {
        MainModelAccess main_model_access = this.mainModelAccess;
        return main_model_access.getBalance();
    }

    @Override
    public ErrorMessageProvider getErrorMessageProvider() {
        MainModelAccess main_model_access = this.mainModelAccess;
        return main_model_access.getErrorMessageProvider();
    }

    @Override
    public ErrorFormatter getErrorFormatter() {
        MainModelAccess main_model_access = this.mainModelAccess;
        return main_model_access.getErrorFormatter();
    }

    @Override
    public DeviceInfoProvider getDeviceInfo() {
        MainModelAccess main_model_access = this.mainModelAccess;
        return main_model_access.getDeviceInfo();
    }

    @Override
    public com.squareup.otto.Bus getAnalytics() {
        MainModelAccess main_model_access = this.mainModelAccess;
        return main_model_access.getAnalytics();
    }
}
