package ee.syrenor.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.logging.Logger;

import ee.syrenor.service.DownloaderService;

/**
 * This class handles the click on the download notification and the download complete message.
 */
public class DownloadReceiver extends BroadcastReceiver {

    private Logger logger = Logger.forInstance(this);

    public DownloadReceiver() {
    }

    /**
     * Called when a download has completed, hands the result over to the background service.
     *
     * @param context -
     * @param downloadId -
     */
    private void onDownloadComplete(final Context context, final long downloadId) {
        logger.debug("onDownloadComplete: " + downloadId);

        //Starting handling on a background service
        DownloaderService.startHandleResult(context, downloadId);
    }

    /**
     * Only logs the click.
     *
     * @param context -
     * @param intent -
     */
    private void onNotificationClicked(final Context context, final Intent intent) {
        logger.debug("onNotificationClicked");
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        logger.debug("onReceive: " + intent);

        // Only completion hands work to the service; a notification click is just logged and
        // anything else is ignored.
        if (intent != null
                && TextUtils.equals(intent.getAction(), DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            //This is just what we need
            logger.debug("Got info about download completion, checking ..");
            // A missing id extra becomes 0, which startHandleResult rejects, so a malformed
            // broadcast is dropped there.
            onDownloadComplete(context, intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));

        } else if (intent != null
                && TextUtils.equals(intent.getAction(), DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            onNotificationClicked(context, intent);

        }

    }
}
