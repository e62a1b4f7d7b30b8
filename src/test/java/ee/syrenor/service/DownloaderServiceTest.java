package ee.syrenor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.EBookLauncherActivity;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void purchasedEBookIsDownloadedMovedToTheBookFolderAndOpenedFromItsNotification() throws Exception {
        String url = ShopTestSupport.startServer() + "media/ebooks/EB-9789985300020.epub";
        PrefsHelper.setLanguage(app, "en");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<DownloaderService.DownloadOrder> orders = new ArrayList<>();
        orders.add(new Gson().fromJson("{\"url\":\"" + url + "\",\"name\":\"Kevade\",\"mimeType\":\"application/epub+zip\"}",
                DownloaderService.DownloadOrder.class));

        // The system's download ids start at 1 (the shadow's at 0): another download takes id 0.
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other")));

        // After the purchase the app queues the book with the system's download manager.
        activity.downloadEBooks(orders);
        runServiceAlarm(activity);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        assertEquals(2, shadowDownloads.getRequestCount());
        DownloadManager.Request request = shadowDownloads.getRequest(1);
        assertEquals(url, shadowOf(request).getUri().toString());

        // The download manager fetches the file and reports it complete.
        File downloaded = new File(shadowOf(request).getDestination().getPath());
        downloaded.getParentFile().mkdirs();
        Files.write(downloaded.toPath(), "epub".getBytes());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(Looper.getMainLooper()).idle();
        runServiceAlarm(app);

        File book = new File(PrefsHelper.getEBookFolderPath(app), downloaded.getName() + ".epub");
        assertTrue(book.isFile());
        assertFalse(downloaded.exists());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Kevade", shadowOf(notification).getContentTitle().toString());
        assertEquals("New book downloaded", shadowOf(notification).getContentText().toString());

        // Tapping it without the reader app asks what to do (here: open elsewhere); with the reader installed it opens there.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(EBookLauncherActivity.class.getName(), launcher.getComponent().getClassName());
        EBookLauncherActivity prompt = Robolectric.buildActivity(EBookLauncherActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent elsewhere = shadowOf(prompt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, elsewhere.getAction());
        assertEquals(book.getAbsolutePath(), elsewhere.getData().getPath());

        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("ee.syrenor.reader", "ee.syrenor.reader.Main"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("ee.syrenor.reader", "ee.syrenor.reader.Main"),
                launcherFilter());
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals("ee.syrenor.reader", reader.getPackage() != null ? reader.getPackage() : reader.getComponent().getPackageName());
        assertEquals(Intent.ACTION_VIEW, reader.getAction());
        assertEquals(book.getAbsolutePath(), reader.getData().getPath());
        assertEquals("application/epub+zip", reader.getType());
    }

    /** The alarm the service set (from the given context) goes off; the system runs the service with its intent. */
    private void runServiceAlarm(Context context) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloaderService.class, intent).create().get().onHandleIntent(intent);
    }

    private static IntentFilter launcherFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }
}
