package ee.syrenor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import app.logging.Logger;

import ee.syrenor.holder.SessionManager;
import ee.syrenor.util.AppUtil;

/**
 * Broadcast receiver, to get called by the Android OS, when the alarm goes off
 * for the loyalty vouchers expiration notification.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private Logger logger = Logger.forInstance(this);

    public AlarmBroadcastReceiver() {
    }

    private void showVoucherExpirationNotification(@NonNull final Context context, @NonNull final Intent intent) {
        logger.debug("showVoucherExpirationNotification");

        // Without a login nothing is refreshed and the alarm is not re-armed, so the chain of
        // expiration alarms stops here until something schedules it again.
        if (!SessionManager.getInstance(context).isLoggedIn2()) {
            logger.error("showVoucherExpirationNotification - user not logged in");
            return;
        }

        //Run the update right away, to get the up to date data
        SessionManager.getInstance(context.getApplicationContext()).getLoyaltyRepository().update();

        //Set alarm again
        SessionManager.getInstance(context.getApplicationContext())
                .getWorker().scheduleJob(context.getApplicationContext(), 3);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        logger.debug("onReceive: " + intent);

        // Matches any action containing this prefix, so per-voucher suffixes added after the
        // prefix all reach the handler.
        if (intent != null
                && AppUtil.containsText(intent.getAction(), "ee.apollocinema.NOTIFICATION_VOUCHER_EXPIRATION_ACTION_PREFIX_")) {

            showVoucherExpirationNotification(context, intent);

        }
    }
}
