// Stand-in for Google Play services base (not the real SDK): the older static form of GoogleApiAvailability,
// reporting its status; no status is one the user can fix, so there is never an error dialog to show.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return GoogleApiAvailability.getInstance().isUserResolvableError(errorCode);
    }

    public static String getErrorString(int errorCode) {
        return errorCode == ConnectionResult.SUCCESS ? "SUCCESS" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }

    /** Returns whether a dialog was shown; none ever is. */
    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode) {
        return false;
    }
}
