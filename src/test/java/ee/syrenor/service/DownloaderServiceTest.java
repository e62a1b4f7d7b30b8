/*
 * Follows e-books from a free order to an opened file. With a fresh server and a logged-in
 * customer, the test puts products 201 and 202 in the cart and applies a gift card. It then walks
 * the checkout screens, commits the free order and delivers the screens' results back. Running the
 * downloader service's alarm queues the books with DownloadManager, and the test plays the
 * download manager's part for each book. Each file must then be moved into the e-book folder with
 * a notification in an existing channel. Tapping a notification opens EBookLauncherActivity while
 * the reader app is missing, and goes straight to the reader once it is registered.
 */
package ee.syrenor.service;

import static ee.syrenor.CheckoutTestSupport.deliverResult;
import static ee.syrenor.CheckoutTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ee.syrenor.CheckoutTestSupport;
import ee.syrenor.ClubTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.CheckoutAddressActivity;
import ee.syrenor.activity.EBookLauncherActivity;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.activity.ReviewCartActivity;
import ee.syrenor.dto.DiscountCode;
import ee.syrenor.holder.SessionManager;
import ee.syrenor.network.api.magento.dto.DiscountInput;
import ee.syrenor.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eBooksOfAFreeOrderAreDownloadedMovedToTheBookFolderAndOpenedFromTheirNotification() throws Exception {
        CheckoutTestSupport.freshServer();
        SessionManager sessionManager = ClubTestSupport.logIn();
        // The permission is granted up front. This test does not exercise the case without it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CheckoutTestSupport.fillCart(sessionManager, "201", "202");
        // execute() runs the call synchronously, so the gift card is on the cart before the
        // checkout starts.
        sessionManager.getMagentoApi().applyGiftCardToCart(new DiscountInput(new DiscountCode("GIFT25"))).execute();
        // The system's download ids start at 1 (the shadow's at 0): another download takes id 0.
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other")));

        // The gift card covers both e-books: the order is free, and the checkout hands its e-books to the cart.
        MainActivity main = CheckoutTestSupport.openCartPage("Kevade");
        main.findViewById(R.id.button_shopping_cart_proceed_to_checkout).performClick();
        CheckoutAddressActivity address = next(main, CheckoutAddressActivity.class);
        ShopTestSupport.waitUntil("the saved address", () -> address.findViewById(R.id.container_account_info_lines).isShown());
        address.findViewById(R.id.button_account_info_save).performClick();
        ReviewCartActivity review = next(address, ReviewCartActivity.class);
        ShopTestSupport.waitUntil("the free order", () -> review.findViewById(R.id.button_review_cart_commit_free).isShown());
        review.findViewById(R.id.button_review_cart_commit_free).performClick();
        ShopTestSupport.waitUntil("the confirmed order", review::isFinishing);
        // Results are passed back in reverse order of opening: the review screen's result to the
        // address screen, then the address screen's result to the main screen.
        deliverResult(address, review);
        deliverResult(main, address);

        // The cart queues both books with the system's download manager.
        runServiceAlarm(main);
        runServiceAlarm(main);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // Three requests are expected: the placeholder download queued above plus the two books,
        // which therefore have ids 1 and 2.
        assertEquals(3, shadowDownloads.getRequestCount());
        String media = main.getString(R.string.api_base_url) + "media/ebooks/";
        // The URIs are compared as sets, so the order in which the two books were queued does not
        // matter.
        assertEquals(Set.of(media + "EB-9789985300020.epub", media + "EB-9789985300037.epub"),
                Set.of(shadowOf(shadowDownloads.getRequest(1)).getUri().toString(), shadowOf(shadowDownloads.getRequest(2)).getUri().toString()));

        // The download manager fetches each file and reports it complete; each is moved to the book folder.
        File book = null;
        String title = null;
        for (long id = 1; id <= 2; id++) {
            DownloadManager.Request request = shadowDownloads.getRequest(id);
            // The shadow download manager fetches nothing. The test writes placeholder content at
            // each request's destination itself, then marks the request successful.
            File downloaded = new File(shadowOf(request).getDestination().getPath());
            downloaded.getParentFile().mkdirs();
            Files.write(downloaded.toPath(), "epub".getBytes());
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // Broadcasts the completion for this request's id, standing in for the download
            // manager's own completion broadcast.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            shadowOf(Looper.getMainLooper()).idle();
            // A further service alarm follows the completion, and running it performs the move
            // checked next.
            runServiceAlarm(app);
            // The expected name is the downloaded file's name with ".epub" appended. For example,
            // a download named X should appear as X.epub in the book folder.
            book = new File(PrefsHelper.getEBookFolderPath(app), downloaded.getName() + ".epub");
            assertTrue(book.isFile());
            assertFalse(downloaded.exists());
            // After the loop this holds the second book's title, which picks the notification
            // tapped below.
            title = shadowOf(request).getTitle().toString();
        }
        Map<String, Notification> notifications = new HashMap<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification each : shadowOf(manager).getAllNotifications()) {
            assertEquals("New book downloaded", shadowOf(each).getContentText().toString());
            // Android 8 and newer show a notification only in a channel that exists.
            assertNotNull(manager.getNotificationChannel(each.getChannelId()));
            notifications.put(shadowOf(each).getContentTitle().toString(), each);
        }
        // The notifications are keyed by content title, so this also checks that exactly two
        // distinct titles were posted.
        assertEquals(Set.of("E-raamat: Kevade", "E-raamat: Rehepapp"), notifications.keySet());
        Notification notification = notifications.get(title);

        // Tapping it without the reader app asks what to do (here: open elsewhere); with the reader installed it opens there.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(EBookLauncherActivity.class.getName(), launcher.getComponent().getClassName());
        EBookLauncherActivity prompt = Robolectric.buildActivity(EBookLauncherActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The launcher starts an activity that wraps the actual VIEW intent in EXTRA_INTENT. The
        // test unwraps it to check the file path.
        Intent elsewhere = shadowOf(prompt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, elsewhere.getAction());
        assertEquals(book.getAbsolutePath(), elsewhere.getData().getPath());

        // The reader package is registered with a MAIN, LAUNCHER and DEFAULT intent filter. After
        // this, the same notification tap goes to the reader instead of the prompt.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("ee.syrenor.reader", "ee.syrenor.reader.Main"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("ee.syrenor.reader", "ee.syrenor.reader.Main"),
                launcherFilter());
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reader = shadowOf(app).getNextStartedActivity();
        // The reader's package may be set on the intent directly or only through its component, so
        // either is accepted.
        assertEquals("ee.syrenor.reader", reader.getPackage() != null ? reader.getPackage() : reader.getComponent().getPackageName());
        assertEquals(Intent.ACTION_VIEW, reader.getAction());
        assertEquals(book.getAbsolutePath(), reader.getData().getPath());
        assertEquals("application/epub+zip", reader.getType());
    }

    /** The alarm the service set (from the given context) goes off; the system runs the service with its intent. */
    private void runServiceAlarm(Context context) {
        // Looks up the alarm manager through the given context. The test passes the main activity
        // before the downloads and the application while handling them.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The fired alarm's pending intent only records the service start in the shadow. The test
        // therefore builds the service and calls onHandleIntent itself, on the test thread.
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
