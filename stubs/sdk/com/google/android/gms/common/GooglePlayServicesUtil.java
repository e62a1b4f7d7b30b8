// Stand-in for Google Play services base (not the real SDK): the older static form of GoogleApiAvailability,
// reporting its status; for a status the user can fix it shows a plain error dialog that opens the store page.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ee.syrenor.R;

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

    /**
     * For a status the user can fix, shows a dialog that names the problem; accepting it starts the store page
     * of Play services for requestCode, so the activity's onActivityResult gets that code when the user comes
     * back. Cancelling it starts nothing. Returns whether a dialog was shown.
     */
    public static boolean showErrorDialogFragment(int errorCode, final Activity activity, final int requestCode) {
        if (!isUserRecoverableError(errorCode)) {
            return false;
        }
        final int[] texts = errorCode == ConnectionResult.SERVICE_MISSING
                ? new int[] {R.string.common_google_play_services_install_title, R.string.common_google_play_services_install_text, R.string.common_google_play_services_install_button}
                : errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                ? new int[] {R.string.common_google_play_services_update_title, R.string.common_google_play_services_update_text, R.string.common_google_play_services_update_button}
                : new int[] {R.string.common_google_play_services_enable_title, R.string.common_google_play_services_enable_text, R.string.common_google_play_services_enable_button};
        new AlertDialog.Builder(activity).setTitle(texts[0]).setMessage(texts[1])
                .setPositiveButton(texts[2], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms")), requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
