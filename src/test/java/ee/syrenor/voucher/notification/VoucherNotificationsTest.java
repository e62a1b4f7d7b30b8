/*
 * Checks the voucher notifications and expiry alarms that follow a logged-in customer's loyalty
 * status. loadLoyaltyStatus sets a request state on the session and waits for two scheduled
 * alarms. The tests then check the new-voucher notification and where tapping it leads, the
 * reminder posted when an alarm fires, and that a boot broadcast schedules the alarms again. JUnit
 * creates a new test instance for each test, so the fields are not shared between tests.
 */
package ee.syrenor.voucher.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import ee.syrenor.ClubTestSupport;
import ee.syrenor.R;
import ee.syrenor.ShopTestSupport;
import ee.syrenor.activity.MainActivity;
import ee.syrenor.holder.SessionManager;

/** The voucher notifications and expiry alarms that follow the customer's loyalty status. */
@RunWith(RobolectricTestRunner.class)
public class VoucherNotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private void loadLoyaltyStatus(SessionManager sessionManager) {
        sessionManager.setRequestState("VoucherNotificationsTest", true);
        // Two scheduled alarms is the count every test here waits for.
        ShopTestSupport.waitUntil("the expiry alarms", () -> alarms.getScheduledAlarms().size() == 2);
    }

    @Test
    public void newVoucherIsNotifiedAndTheNotificationOpensTheClub() {
        loadLoyaltyStatus(ClubTestSupport.logIn());

        // The new-voucher notification is looked up by id 10, and the expiry reminder by id 11.
        Notification posted = shadowOf(notifications).getNotification(10);
        assertNotNull(posted);
        assertEquals("You have 1 new Apollo voucher", shadowOf(posted).getContentText().toString());

        PendingIntent tap = posted.contentIntent;
        Intent intent = shadowOf(tap).getSavedIntent();
        assertEquals("ee.syrenor.NOTIFICATION_NEW_VOUCHER_ACTION", intent.getAction());
        // Starting MainActivity with the notification's saved intent reproduces the tap.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        ShopTestSupport.waitUntil("the club tab", () -> ClubTestSupport.showsText(
                activity.findViewById(R.id.recycler_account_loyalty), "LV-1001"));

        // Once used, the notification's intent does not bring the club back over the page the user moved to.
        activity.navigateToPage(0);
        // The full pause, stop, start and resume cycle brings the activity back while it still
        // holds the same intent. The page must stay where the user moved.
        controller.pause().stop().start().resume();
        assertEquals(0, activity.getPageId());
    }

    @Test
    public void expiryAlarmShowsTheReminder() {
        loadLoyaltyStatus(ClubTestSupport.logIn());

        // Fires the earliest of the two scheduled expiry alarms.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShopTestSupport.waitUntil("the reminder", () -> shadowOf(notifications).getNotification(11) != null);
        assertEquals("Your voucher expires soon",
                shadowOf(shadowOf(notifications).getNotification(11)).getContentText().toString());
    }

    @Test
    public void bootSetsTheExpiryAlarmsAgain() {
        // loadLoyaltyStatus is not called here, so the two alarms waited for below are expected
        // from the boot handling.
        ClubTestSupport.logIn();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Advances the main looper 27 seconds before waiting, so main-thread tasks posted with a
        // delay up to that long have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(27));
        ShopTestSupport.waitUntil("the expiry alarms", () -> alarms.getScheduledAlarms().size() == 2);
    }
}
