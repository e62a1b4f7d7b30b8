// Stand-in for Google Play services base (not the real SDK): status codes; the stand-in reports SUCCESS unless
// the device side sets another status (GoogleApiAvailability.setStatus).
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
