/*
 * Wraps GooglePlayServicesUtil checks. Every method queries the availability status again instead
 * of caching it, so results follow installs or updates made while the app runs.
 */
package ee.syrenor.util;

import android.app.Activity;
import android.content.Context;

import app.logging.Logger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesUtils {

	private static Logger log = Logger.getLogger(PlayServicesUtils.class);

	public static String getErrorString(Context context) {
		// Returns readable text for whatever the current status is, including the success status.
		return GooglePlayServicesUtil.getErrorString(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context));
	}

	public static boolean showPlayServicesErrorDialog(Activity context, int requestCode) {
		int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		return showErrorDialogForStatus(context, requestCode, playServicesStatus);
	}

	/**
	 * Lets callers that already hold a status code show its dialog without querying again;
	 * requestCode comes back in onActivityResult after the user acts on the dialog.
	 */
	public static boolean showErrorDialogForStatus(Activity context, int requestCode, int playServicesStatus) {
		return GooglePlayServicesUtil.showErrorDialogFragment(playServicesStatus, context, requestCode);
	}

	public static boolean isAvailable(Context context) {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		log.debug("isGooglePlayServicesAvailable - status: " + status);
		// Only SUCCESS counts; states such as a required update return false.
		return status == ConnectionResult.SUCCESS;
	}

	/**
	 * True when the user can resolve the status, for example by installing or updating; pair it
	 * with showPlayServicesErrorDialog.
	 */
	public static boolean isRecoverableError(Context context) {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		return GooglePlayServicesUtil.isUserRecoverableError(status);
	}
}
