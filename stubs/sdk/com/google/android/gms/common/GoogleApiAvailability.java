// Stand-in for Google Play services base (not the real SDK): Play services are always reported available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No status the stand-in reports needs the user to fix anything. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
