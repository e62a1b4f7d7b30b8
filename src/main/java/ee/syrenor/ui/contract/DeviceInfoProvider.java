/*
 * Read-only device and app facts: id, versions, locale, tablet flag.
 */
package ee.syrenor.ui.contract;

public interface DeviceInfoProvider {

    String getDeviceId();

    String getAppVersion();

    String getOsVersion();

    String getLocale();

    boolean isTablet();
}
