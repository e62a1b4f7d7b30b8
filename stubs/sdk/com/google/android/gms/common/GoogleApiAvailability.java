// Stand-in for Google Play services base (not the real SDK): Play services are reported available
// (SUCCESS) unless the device side sets another status with GoogleApiAvailability.setStatus.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private static volatile int status = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Device side: the status Play services report, e.g. 1 (missing); SUCCESS (the default) is available. */
    public static void setStatus(int status) {
        GoogleApiAvailability.status = status;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    /** As on a device, the user can fix missing, outdated or disabled Play services, and no other status. */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode >= ConnectionResult.SERVICE_MISSING && errorCode <= ConnectionResult.SERVICE_DISABLED;
    }
}
