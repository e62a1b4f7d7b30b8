package ee.syrenor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.logging.Logger;

import ee.syrenor.holder.SessionManager;

/**
 * Broadcast receiver, to get called by the Android OS when the system has booted,
 * to set the loyalty vouchers expiration alarms again.
 */
public class SystemBootReceiver extends BroadcastReceiver {

    private Logger logger = Logger.forInstance(this);

    public SystemBootReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        logger.debug("onReceive - intent: " + intent);

        // Alarms do not survive a reboot, so the job is rescheduled on boot completion; unlike the
        // voucher alarm path, no login check is made here.
        if (intent != null && TextUtils.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {

            //Handle only ACTION_BOOT_COMPLETED
            logger.debug("onReceive - We got ACTION_BOOT_COMPLETED and are logged in, lets set the voucher alarms ..");
            SessionManager.getInstance(context.getApplicationContext())
                    .getWorker().scheduleJob(context.getApplicationContext(), 27);
        } else {
            logger.debug("onReceive - event not meant for us: " + (intent != null ? intent.getAction() : "null"));
        }

    }
}
