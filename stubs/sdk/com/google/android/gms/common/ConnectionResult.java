// Stand-in for Google Play services base (not the real SDK): status codes; the stand-in reports SUCCESS unless
// the device side sets another status (GoogleApiAvailability.setStatus).
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    private ConnectionResult() {
    }
}
