/*
 * Downloads books in the background and files them into the e-book folder. startDownload and
 * startHandleResult post an alarm that starts this IntentService, and onHandleIntent runs each
 * intent on one worker thread under a static wake lock. Starting a download enqueues it with
 * DownloadManager and stores the order, now carrying its download id, in a private preferences
 * list. When DownloadReceiver reports a completion, the order is found by id: on success the file
 * is moved into the e-book folder, scanned and announced with an OPEN_EBOOK intent; on failure the
 * download is removed and a failure notice is shown. After either outcome, orders older than three
 * days are pruned from the list.
 */
package ee.syrenor.service;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.logging.Logger;

import ee.syrenor.R;
import ee.syrenor.base.dto.loyalty.BaseDto;
import ee.syrenor.util.AppUtil;
import ee.syrenor.util.NotificationHelper;
import ee.syrenor.util.PrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * This service extends the {@link IntentService} to have a background service,
 * that handles actions one by one - download, download results handling, etc.
 */
public class DownloaderService extends IntentService {

    /** Constants */
    private static final String ACTION_HANDLE_START_DOWNLOAD_PREFIX = "ee.syrenor.ACTION_HANDLE_START_DOWNLOAD_";
    /**
     * Each action gets a per-job suffix, the filename or the download id, so every scheduled
     * PendingIntent has a distinct action. PendingIntent matching compares actions, so with the
     * shared request code 0 a second job would otherwise replace the first job's pending alarm.
     * onHandleIntent therefore matches on the prefix only.
     */
    private static final String ACTION_HANDLE_DOWNLOAD_RESULT_PREFIX = "ee.syrenor.ACTION_HANDLE_DOWNLOAD_RESULT_";
    /**
     * The order travels as a Serializable extra, and the download id as a boxed long.
     */
    private static final String EXTRA_DOWNLOAD_ORDER = "ee.syrenor.EXTRA_DOWNLOAD_ORDER";
    private static final String EXTRA_DOWNLOAD_ID = "ee.syrenor.EXTRA_DOWNLOAD_ID";

    /**
     * Orders are stored as Gson JSON under the indexed keys PREF_ORDER + 0 to PREF_ORDER + (n-1),
     * with PREF_ORDER_COUNT holding n. loadOrders reads only those n keys.
     */
    private static final String PREF_ORDER_COUNT = "ee.syrenor.PREF_ORDER_COUNT";
    private static final String PREF_ORDER = "ee.syrenor.PREF_ORDER";

    /**
     * 30 * 60 * 1000 = 1,800,000 ms. This is the wake-lock timeout, so the lock lapses on its own
     * after 30 minutes even if it is never released.
     */
    private static final int DOWNLOAD_TIMEOUT = 30*60*1000;//30min

    /**
     * Wakelock used in onHandleIntent in order to make sure that the service
     * continues running while we handle the intent.
     */
    protected static PowerManager.WakeLock wakeLock;

    /**
     * Static so that the static entry points such as startDownload and scheduleService can log
     * too.
     */
    private static Logger logger = Logger.forClass(DownloaderService.class);

    public DownloaderService() {
        // IntentService handles queued intents one at a time on a single worker thread, and every
        // read and rewrite of the order list happens on that thread.
        super("DownloaderService");
    }

    /**
     * 'Deserialize' the JSON object of a download order, that we have previously saved in the preferences.
     * @param jsonOrder - JSON string representation of the order
     * @return The parsed out order
     */
    private DownloadOrder parseOrder(final String jsonOrder) {
        // Null or empty JSON gives null, which loadOrders then skips.
        if (TextUtils.isEmpty(jsonOrder)) return null;

        // This is the reverse of serializeOrder: a fresh Gson instance turns the stored JSON back
        // into a DownloadOrder.
        return new GsonBuilder()
                .create()
                .fromJson(
                        jsonOrder,
                        new TypeToken<DownloadOrder>() {
                        }.getType()
                );
    }

    /**
     * Looks up the DownloadManager row for the id and returns its COLUMN_LOCAL_URI string. Returns
     * null when no row exists. The cursor is closed on both paths.
     */
    private String getDownloadLocalUri(final Context context, final long downloadId) {
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        final Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null && cursor.moveToFirst()) {
            //File was downloaded and exists
            final int displayName = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            final String uriStr = cursor.getString(displayName);
            AppUtil.closeCursor(cursor);
            return uriStr;
        }

        AppUtil.closeCursor(cursor);
        return null;
    }

    /**
     * Keeps only orders younger than three days and writes the rest back. Runs after every handled
     * result, so an order whose completion broadcast never came does not stay forever.
     */
    private void cleanupOrders() {
        logger.debug("cleanupOrders");

        final ArrayList<DownloadOrder> orders = loadOrders();
        final long now = System.currentTimeMillis();
        if (orders != null && orders.size() > 0) {
            for (final Iterator<DownloadOrder> orderIterator = orders.iterator(); orderIterator.hasNext();) {
                final DownloadOrder order = orderIterator.next();
                final long age = now - order.getTimestamp();
                // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms. For example, an order made 80 hours
                // ago has an age of 288,000,000 ms and is discarded.
                if (age >= 3L*24L*60L*60L*1000L) {//3 days
                    logger.debug("cleanupOrders - discarding expired order: " + order);
                    orderIterator.remove();
                } else {
                    logger.debug("cleanupOrders - keeping OK order: " + order);
                }
            }
        }
        // Also called with an empty list; saveOrders then purges every key and resets the count to
        // 0.
        saveOrders(orders);
    }

    private void handleDownloadResult(final long downloadId) {
        // 0 means no id, which matches the default that DownloadReceiver and onHandleIntent use
        // when the extra is missing.
        if (downloadId == 0) {
            logger.error("handleDownloadResult - no download id given, aborting ..");
            return;
        }
        logger.debug("handleDownloadResult: " + downloadId);
        final DownloadOrder order = findOrder(downloadId);

        // Completion broadcasts also arrive for downloads this service never stored, and those are
        // ignored here.
        if (order == null) {
            logger.debug("handleDownloadResult - The download  " + downloadId + " is not ours!");
            //returning
            return;
        }

        // Only STATUS_SUCCESSFUL counts. Running, paused, pending, failed, or no row at all take
        // the failure path.
        boolean downloadComplete = isDownloadCompleted(this, order.getDownloadId());

        if (downloadComplete) {
            handleDownloadSuccess(order);
        } else {
            handleDownloadFailed(order);
        }

        logger.debug("handleDownloadResult for " + downloadId + " done.");
    }

    /**
     * This method just starts the service with an alarm.
     *
     * @param context - application context
     * @param delay - delay in seconds
     * @param action - action string
     * @param extras - bundle of extras if needed
     */
    public static void scheduleService(final Context context, final long delay, final String action, final Bundle extras) {
        // RTC_WAKEUP below measures the trigger against this wall-clock time and wakes the device
        // to deliver the alarm.
        final Calendar calendar = Calendar.getInstance();

        final Intent service = new Intent(context, DownloaderService.class);
        service.setAction(action);
        if (extras != null) service.putExtras(extras);
        // Every call uses request code 0, so only the distinct action keeps separate jobs apart.
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent.
        final PendingIntent pendingIntent = PendingIntent.getService(context, 0, service,
                PendingIntent.FLAG_UPDATE_CURRENT);

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // With a delay of 0 the trigger is now and the alarm fires almost at once; a delay of 5
        // would add 5000 ms. The alarm starts the service, which queues the intent for
        // onHandleIntent.
        alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis() + (delay * 1000L),
                pendingIntent
        );

        logger.debug("startService: new alarm set for " + delay + " sec");
    }

    /**
     * Start the download of a book - entry point.
     *
     * @param context - Activity or Application or other context
     */
    public static void startDownload(final Context context, final DownloadOrder order) {
        // An order without a URL is refused before anything is scheduled, because
        // handleStartDownload parses that URL into the request.
        if (context == null || order == null || TextUtils.isEmpty(order.getUrl())) {
            logger.error("startDownload: invalid context or order, aborting ..");
            return;
        }

        final Bundle extras = new Bundle();
        // Building the action below calls getFilename, which also fixes a generated filename on an
        // order that had none.
        extras.putSerializable(EXTRA_DOWNLOAD_ORDER, order);

        //Pass on to background service
        scheduleService(
                context,
                0,
                ACTION_HANDLE_START_DOWNLOAD_PREFIX + order.getFilename(),
                extras
        );
    }

    /**
     * Releases the lock only while it is held. Any exception from release is logged and swallowed,
     * so the finally block in onHandleIntent cannot throw from here.
     */
    protected static void releaseWakeLock(final PowerManager.WakeLock lock) {
        try {
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        } catch (final Exception ex) {
            logger.error("releaseWakeLock", ex);
        }
    }

    /**
     * This is a timed acquire: the lock frees itself after duration milliseconds even if release
     * is never reached. A null lock is simply skipped.
     */
    protected static void acquireWakeLock(final PowerManager.WakeLock lock, long duration) {
        //Prevent the device from sleeping while doing the call
        if (lock == null) {
            return;
        }

        lock.acquire(duration);
    }

    private void handleDownloadFailed(final DownloadOrder order) {
        // Reached from handleDownloadResult and from both early exits of handleDownloadSuccess.
        // The notification gets an empty intent, not the OPEN_EBOOK intent used on success, and
        // then the download and order are cleaned up.
        logger.debug("handleDownloadFailed: " + order);

        //Preparing the notification intent
        final Intent intentToOpen = new Intent();

        NotificationHelper.notifyDownloadResult(
                this,
                order.getDownloadId(),
                order.getName(),
                getString(R.string.err_book_download_failed),
                intentToOpen,
                ContextCompat.getColor(this, R.color.background_generic_16)//Error
        );

        //Clean up
        removeAndCancelDownload(order.getDownloadId());
        // removeOrder matches by download id, so it finds the stored copy even though this object
        // was read back from preferences.
        removeOrder(order);

        //Some additional cleanup
        cleanupOrders();
    }

    /**
     * Rewrites the whole list: keys 0 to size-1 are overwritten and the count is set to size. For
     * a null or empty list, every key below the old count is removed and the count becomes 0. If
     * the list shrank, keys past the new count stay in the file but are never read.
     */
    private void saveOrders(final ArrayList<DownloadOrder> orders) {

        final SharedPreferences preferences = getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();

        if (orders == null || orders.size() == 0) {
            //Purge everything
            final int max = preferences.getInt(PREF_ORDER_COUNT, 0);

            //Purge
            for (int i = 0; i < max; i++) {
                editor.remove(PREF_ORDER + i);
            }
            editor.putInt(PREF_ORDER_COUNT, 0);
        } else {
            //Overwrite
            for (int i = 0; i < orders.size(); i++) {
                editor.putString(PREF_ORDER + i, serializeOrder(orders.get(i)));
            }
            editor.putInt(PREF_ORDER_COUNT, orders.size());
        }

        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // loadOrders right after sees the new list.
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        // A private preferences file that all order reads and writes share.
        return getSharedPreferences("downloaderprefs", Context.MODE_PRIVATE);
    }

    /**
     * Scans linearly and returns the first stored order with this id. Returns null for id 0, an
     * empty list, or no match.
     */
    private DownloadOrder findOrder(final long downloadId) {
        if (downloadId == 0) {
            return null;
        }

        final ArrayList<DownloadOrder> orders = loadOrders();
        if (orders == null || orders.size() == 0) {
            return null;
        }

        for (final DownloadOrder order : orders) {
            if (downloadId == order.getDownloadId()) {
                return order;
            }
        }

        return null;
    }

    /**
     * Finds the downloaded file, picks the target folder, adds an extension, moves the file, scans
     * it, cleans up, and notifies. If the local URI is missing or cannot be parsed, the order goes
     * to handleDownloadFailed instead.
     */
    private void handleDownloadSuccess(final DownloadOrder order) {
        logger.debug("handleDownloadSuccess: " + order);

        final String uriStr = getDownloadLocalUri(this, order.getDownloadId());
        if (TextUtils.isEmpty(uriStr)) {
            logger.error("handleDownloadSuccess: resulting Uri not found, aborting ..");
            handleDownloadFailed(order);
            return;
        }

        final File downloadedFile;
        try {
            // COLUMN_LOCAL_URI holds a file URI string, and its path part becomes the File.
            downloadedFile = new File(Uri.parse(uriStr).getPath());
        } catch (final Exception ex) {
            logger.error("handleDownloadSuccess - failed to parse the result Uri, aborting ..", ex);
            handleDownloadFailed(order);
            return;
        }

        String destinationPath = PrefsHelper.getEBookFolderPath(this);
        File destinationDirectory = new File(destinationPath);
        // If the chosen folder is not writable, the saved folder list is cleared and PrefsHelper
        // is asked again, now with an empty list.
        if (!AppUtil.isWritableFolder(destinationDirectory.getAbsolutePath())) {
            logger.warn("handleDownloadSuccess - selected path (" + destinationDirectory + ") not writable, going with the "
                    + "default one!");

            //Reset preference
            PrefsHelper.saveEBookFolderPaths(this, new ArrayList<String>());

            //Get path again
            destinationPath = PrefsHelper.getEBookFolderPath(this);
            destinationDirectory = new File(destinationPath);
        }
        // Set once destinationFile is known. It is false only when the download already sits at
        // the target path.
        final boolean moveAway;//If we download direct to the correct location, no need to move/cleanup

        //Add extension
        String fileExt = null;
        // The extension comes from the first non-empty of three sources: the order's MIME type,
        // then the downloaded file's name, then the order URL. If the MIME type maps to "epub",
        // fileExt becomes ".epub". If none of the three gives anything, the file gets no
        // extension.
        if (!TextUtils.isEmpty(order.getMimeType())) {
            fileExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(order.getMimeType());
        }
        //Check if did not find the extension, fallback to downloaded file name
        if (TextUtils.isEmpty(fileExt)) {
            //Try to get the file extension
            fileExt = MimeTypeMap.getFileExtensionFromUrl(
                    Uri.fromFile(downloadedFile).toString()
            );
        }
        //Check if did not find the extension, fallback to URL
        if (TextUtils.isEmpty(fileExt)) {
            //Try to get the file extension
            fileExt = MimeTypeMap.getFileExtensionFromUrl(
                    order.getUrl()
            );
        }

        //Adding extension
        fileExt = !TextUtils.isEmpty(fileExt) ?  ".".concat(fileExt) : "";

        // For example, filename "Book_1234" with ".epub" gives "Book_1234.epub" inside
        // destinationDirectory.
        final File destinationFile = new File(
                destinationDirectory,
                order.getFilename() + fileExt
        );

        // File.equals compares paths. handleStartDownload saves into the public Downloads folder
        // under the bare filename, so the two paths differ whenever an extension was added or the
        // e-book folder is somewhere else.
        moveAway = !destinationFile.equals(downloadedFile);

        if (moveAway) {
            logger.debug("handleDownloadSuccess: moving from " + downloadedFile.getAbsolutePath()
                    + " to " + destinationFile.getAbsolutePath() + " ..");

            //Move created file to the destination with a correct name
            AppUtil.createDirectory(destinationDirectory);
            // The directory is created first so that the move has a target.
            AppUtil.moveFile(downloadedFile, destinationFile);
        } else {
            logger.debug("handleDownloadSuccess: the download directory is already the target directory - "
                    + destinationFile.getAbsolutePath() + " ..");
        }

        //Try to identify the mimeType type
        final String mimeType = AppUtil.getMimeTypeForFile(this, destinationFile, "application/epub+zip");
        // The MIME type found here, which falls back to application/epub+zip, is sent in the
        // notification intent along with the path.
        logger.debug("handleDownloadSuccess: determining the mimeType type, got " + mimeType);

        //Scan the file, to include it in the media scanner, so it can be searched from the system properly
        logger.debug("handleDownloadSuccess: Running media scanner ..");
        // The scan runs after the move so the file is indexed at its final path.
        AppUtil.scanMediaFile(this, destinationFile.getAbsolutePath());

        //Clean up
        logger.debug("handleDownloadSuccess: Cleaning ..");
        // Removing a DownloadManager entry also deletes its file. So the entry is removed only
        // after the file has been moved away; when there was no move it is kept, and the book
        // survives.
        if (moveAway) {
            removeAndCancelDownload(order.getDownloadId());
        }
        removeOrder(order);

        //Inform our user about the file
        logger.debug("handleDownloadSuccess: Notifying ..");

        //Preparing the normal notification intent
        final Intent intentToOpen = new Intent("ee.syrenor.OPEN_EBOOK");
        // The package is set so the intent stays inside this app. EBookLauncherReceiver accepts
        // this action and reads these two extras.
        intentToOpen.setPackage(getPackageName());
        intentToOpen.putExtra("ee.syrenor.EXTRA_BOOK_PATH", destinationFile.getAbsolutePath());
        intentToOpen.putExtra("ee.syrenor.EXTRA_BOOK_MIME", mimeType);

        NotificationHelper.notifyDownloadResult(
                this,
                order.getDownloadId(),
                order.getName(),
                getString(R.string.text_notification_new_book_downloaded),
                intentToOpen,
                ContextCompat.getColor(this, R.color.background_generic_15)//Success
        );

        //Some additional cleanup
        cleanupOrders();
    }

    /**
     * Method to get the download result status.
     *
     * @return Array of integers, status, reason, downloaded, total;
     */
    public static int[] getDownloadStatus(final Context context, final long downloadId) {
        // Returns {status, reason, downloaded bytes, total bytes}. Unknown status values become 0,
        // and a missing row gives {0, 0, 0, 0}. The cursor is closed before the switch, because
        // only the copied ints are used after that.
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        final Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null && cursor.moveToFirst()) {
            final int downloadStatusReasonColumn = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            final int downloadFailureReasonColumn = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
            final int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            final int downloadedColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            final int status = cursor.getInt(downloadStatusReasonColumn);
            final int reason = cursor.getInt(downloadFailureReasonColumn);
            final int total = cursor.getInt(totalColumn);
            final int downloaded = cursor.getInt(downloadedColumn);

            AppUtil.closeCursor(cursor);

            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL: {
                    return new int[]{DownloadManager.STATUS_SUCCESSFUL, reason, downloaded, total};
                }
                case DownloadManager.STATUS_RUNNING: {
                    return new int[]{DownloadManager.STATUS_RUNNING, reason, downloaded, total};
                }
                case DownloadManager.STATUS_PAUSED: {
                    return new int[]{DownloadManager.STATUS_PAUSED, reason, downloaded, total};
                }
                case DownloadManager.STATUS_FAILED: {
                    return new int[]{DownloadManager.STATUS_FAILED, reason, downloaded, total};
                }
                case DownloadManager.STATUS_PENDING: {
                    return new int[]{DownloadManager.STATUS_PENDING, reason, downloaded, total};
                }
                default: {
                    return new int[]{0, reason, downloaded, total};
                }
            }
        }

        AppUtil.closeCursor(cursor);
        return new int[]{0, 0, 0, 0};
    }


    /**
     * Reads PREF_ORDER_COUNT slots by index. Empty slots and slots that parse to null are skipped,
     * so the result can be shorter than the count. Returns an empty list, never null, when nothing
     * is stored.
     */
    private ArrayList<DownloadOrder> loadOrders() {
        final SharedPreferences preferences = getPreferences();

        final ArrayList<DownloadOrder> orders = new ArrayList<>();

        final int expectedOroderCount = preferences.getInt(PREF_ORDER_COUNT, 0);
        for (int i = 0; i < expectedOroderCount; i++) {

            final String orderStr = preferences.getString(PREF_ORDER + i, null);
            if (!TextUtils.isEmpty(orderStr)) {
                final DownloadOrder order = parseOrder(orderStr);
                if (order != null) {
                    orders.add(order);
                }
            }
        }

        return orders;
    }

    /**
     * DownloadManager.remove cancels a running download and deletes its file. Errors are logged
     * rather than thrown, so the rest of the cleanup still runs.
     */
    private void removeAndCancelDownload(final long downloadId) {
        logger.debug("removeAndCancelDownload called, id: " + downloadId);

        final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        //Remove from download service
        try {
            downloadManager.remove(downloadId);

        } catch (final Exception ex) {
            logger.error("removeAndCancelDownload for id : " + downloadId, ex);
        }
    }

    /**
     * Enqueues the request, and only after a successful enqueue stores the order with its new id;
     * that stored id is how handleDownloadResult later recognises the completion as one of ours.
     * Wi-Fi is always allowed, mobile data only when the order permits it, and roaming is allowed.
     */
    private void handleStartDownload(final DownloadOrder order) {
        if (order == null) {
            logger.error("handleStartDownload - oder is null, aborting ..");
            return;
        }

        logger.debug("handleStartDownload: " + order);

        final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId;

        try {
            downloadId = downloadManager.enqueue(
                    new DownloadManager.Request(Uri.parse(order.url))
                            .setAllowedNetworkTypes(order.isCellularDownloadAllowed()
                                    ? DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI
                                    : DownloadManager.Request.NETWORK_WIFI
                            )
                            .setAllowedOverRoaming(true)
                            .setTitle(order.getName())
                            .setDescription(getString(R.string.app_name))
                            .setDestinationInExternalPublicDir(
                                    Environment.DIRECTORY_DOWNLOADS,
                                    order.getFilename()
                            )
                            .setMimeType(order.getMimeType())
                            .setVisibleInDownloadsUi(true)
            );
            // The id is set before saveOrder so that the stored JSON carries it for findOrder.
            order.setDownloadId(downloadId);
            saveOrder(order);

        } catch (final SecurityException ex) {

            logger.error("handleStartDownload", ex);

            // On a SecurityException the order is never saved, so no later completion will match
            // it.
            return;
        }

        logger.debug("handleStartDownload done, downloadId: " + order.getDownloadId());
    }

    /**
     * Logs the whole status array and returns true only for STATUS_SUCCESSFUL.
     */
    public static boolean isDownloadCompleted(final Context context, final long downloadId) {
        //Check if DownloadManager finished downloading
        final int[] status = getDownloadStatus(context, downloadId);
        final int statusValue = status[0];
        final int reason = status[1];

        logger.debug("isDownloadCompleted "
                + " status: " + statusValue
                + ", reason: " + reason
                + ", downloaded: " + status[2]
                + "/" + status[3]);

        return statusValue == DownloadManager.STATUS_SUCCESSFUL;
    }

    public static void startHandleResult(final Context context, final long downloadId) {
        // DownloadReceiver calls this on ACTION_DOWNLOAD_COMPLETE. An id of 0, its default when
        // the extra is missing, is refused here.
        if (context == null || downloadId == 0) {
            logger.error("startHandleResult: invalid context or downloadId, aborting ..");
            return;
        }

        final Bundle extras = new Bundle();
        // The long is stored boxed, and onHandleIntent reads it back with getLongExtra.
        extras.putSerializable(EXTRA_DOWNLOAD_ID, downloadId);

        //Pass on to background service
        scheduleService(
                context,
                0,
                ACTION_HANDLE_DOWNLOAD_RESULT_PREFIX + downloadId,
                extras
        );

    }

    /**
     * Removes the first stored order with the same download id and rewrites the list. A null order
     * or an empty list changes nothing.
     */
    private void removeOrder(final DownloadOrder order) {
        if (order == null) {
            return;
        }

        logger.debug("removeOrder: " + order);

        final ArrayList<DownloadOrder> ordersNew = loadOrders();
        if (ordersNew == null || ordersNew.size() == 0) {
            return;
        }

        for (final Iterator<DownloadOrder> iterator = ordersNew.iterator(); iterator.hasNext(); ) {
            final DownloadOrder o = iterator.next();
            if (o.downloadId == order.getDownloadId()) {
                iterator.remove();
                break;
            }
        }

        saveOrders(ordersNew);
    }

    /**
     * Appends without checking whether an order with the same id is already stored.
     */
    private void saveOrder(final DownloadOrder newOrder) {
        if (newOrder == null) {
            return;
        }

        logger.debug("saveOrder: " + newOrder);

        ArrayList<DownloadOrder> ordersNew = loadOrders();
        if (ordersNew == null) {
            ordersNew = new ArrayList<>();
        }

        ordersNew.add(newOrder);

        saveOrders(ordersNew);
    }

    /**
     * Gson writes all of the order's fields as JSON; a null order gives null.
     */
    private String serializeOrder(final DownloadOrder order) {
        if (order == null) {
            return null;
        }

        return new GsonBuilder()
                .create()
                .toJson(order);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        logger.debug("onHandleIntent start");

        try {
            //init
            if (wakeLock == null) {
                //lazy loading
                final PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
                // Created on first use and kept in a static field, so all handled intents reuse
                // one partial wake lock.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ee.syrenor:DownloaderService");
            }
            acquireWakeLock(wakeLock, DOWNLOAD_TIMEOUT);

            final String action = intent.getAction();
            // Matches on the prefix because each action ends with a per-job suffix.
            if (AppUtil.containsText(action, ACTION_HANDLE_START_DOWNLOAD_PREFIX)) {
                //Download action
                final DownloadOrder order = (DownloadOrder) intent.getSerializableExtra(EXTRA_DOWNLOAD_ORDER);

                handleStartDownload(order);

            } else if (AppUtil.containsText(action, ACTION_HANDLE_DOWNLOAD_RESULT_PREFIX)) {
                // Gives 0 when the extra is missing, and handleDownloadResult rejects 0.
                final long downloadId = intent.getLongExtra(EXTRA_DOWNLOAD_ID, 0);
                handleDownloadResult(downloadId);
            }

        } catch (final Exception ex) {
            logger.error("onHandleIntent()", ex);
            //No-op, nothing to do, we are working on a background service on this point
        } finally {
            //Important - cleanup
            releaseWakeLock(wakeLock);
        }

        logger.debug("onHandleIntent done");
    }

    /**
     * Data for one download. It travels as a Serializable intent extra and is stored as Gson JSON
     * in preferences. downloadId stays 0 until handleStartDownload sets it.
     */
    public static class DownloadOrder extends BaseDto {
        private String url;
        private String name;
        private long downloadId;
        private boolean cellularDownloadAllowed;
        private String filename;
        /**
         * Set when the object is built; cleanupOrders measures age from this value.
         */
        private long timestamp = System.currentTimeMillis();
        private String mimeType;

        public long getDownloadId() {
            return downloadId;
        }

        public void setDownloadId(long downloadId) {
            this.downloadId = downloadId;
        }

        /**
         * On the first call with no filename, builds name + "_" + current millis and keeps it; a
         * name "Novel" at 1234 ms gives "Novel_1234". Later calls return the same value, including
         * on copies that carry the stored field. The class lock stops two threads from each
         * generating a name for the same order.
         */
        public String getFilename() {
            synchronized (DownloadOrder.class) {
                if (TextUtils.isEmpty(filename)) {
                    filename = name + "_" + System.currentTimeMillis();
                }
                return filename;
            }
        }

        public String getMimeType() {
            return mimeType;
        }

        public boolean isCellularDownloadAllowed() {
            return cellularDownloadAllowed;
        }

        public String getName() {
            return name;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            // Used in this service's log messages; it lists every field.
            return "DownloadOrder{" +
                    "url='" + url + '\'' +
                    ", name='" + name + '\'' +
                    ", downloadId=" + downloadId +
                    ", cellularDownloadAllowed=" + cellularDownloadAllowed +
                    ", filename='" + filename + '\'' +
                    ", timestamp=" + timestamp +
                    ", mimeType='" + mimeType + '\'' +
                    '}';
        }
    }
}
