/*
 * Contract of the main model: device info, balance, error helpers, QR code settings, request
 * state, a flag, error and event logging, language code and an Otto analytics bus.
 */
package ee.syrenor.ui.contract;

import java.math.BigDecimal;

public interface MainModelAccess {

    DeviceInfoProvider getDeviceInfo();

    BigDecimal getBalance();

    ErrorMessageProvider getErrorMessageProvider();

    ErrorFormatter getErrorFormatter();

    ThemeColorProvider getQrCodeSettings();

    void setRequestState(String requestId, boolean isLoading);

    boolean updateFlag(boolean flag);

    void logError(Object error);

    // language code used for building number format locales
    String getLanguageCode();

    com.squareup.otto.Bus getAnalytics();

    void logEvent(Object obj);
}
