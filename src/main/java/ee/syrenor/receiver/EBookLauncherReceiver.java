/*
 * Handles the OPEN_EBOOK broadcast that DownloaderService attaches to its success notification. It
 * hands the book path and MIME type to the reader app when AppUtil reports it installed, and
 * otherwise opens EBookLauncherActivity with the same two extras.
 */
package ee.syrenor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.logging.Logger;

import ee.syrenor.activity.EBookLauncherActivity;
import ee.syrenor.util.AppUtil;

/**
 * This class is the receiver for opening a book in the reader app if it is installed,
 * otherwise the user is prompted.
 */
public class EBookLauncherReceiver extends BroadcastReceiver {

    private Logger logger = Logger.forClass(EBookLauncherReceiver.class);

    public EBookLauncherReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Any other action, or a null intent, is logged and dropped.
        if (intent == null || !TextUtils.equals(intent.getAction(), "ee.syrenor.OPEN_EBOOK")) {
            logger.warn("onReceive: Not for us: " + intent);
            return;
        }

        logger.debug("onReceive: " + intent);

        if (AppUtil.isApolloReaderInstalled(context)) {
            logger.debug("onReceive: Lumen Reader already installed, starting it ..");
            // The extras are passed on as they are; a missing extra arrives as null.
            AppUtil.startOpenEBookInApolloReader(context, intent.getStringExtra("ee.syrenor.EXTRA_BOOK_PATH"),
                    intent.getStringExtra("ee.syrenor.EXTRA_BOOK_MIME"));
        } else {
            logger.debug("onReceive: No Lumen Reader installed, prompting user ..");
            final Intent launchMain = new Intent(context, EBookLauncherActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity and
            // cannot start one without it.
            launchMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            launchMain.putExtra("ee.syrenor.EXTRA_BOOK_PATH", intent.getStringExtra("ee.syrenor.EXTRA_BOOK_PATH"));
            launchMain.putExtra("ee.syrenor.EXTRA_BOOK_MIME", intent.getStringExtra("ee.syrenor.EXTRA_BOOK_MIME"));
            context.startActivity(launchMain);
        }
    }
}
