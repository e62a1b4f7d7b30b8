package ee.syrenor.voucher.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.base.dto.loyalty.LoyaltyVoucher;
import ee.syrenor.presenter.cart.DiscountCartView;
import ee.syrenor.presenter.cart.loyalty.LoyaltyStatusListener;
import ee.syrenor.receiver.AlarmBroadcastReceiver;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * This class is responsible for creating and removing pending alarms for
 * vouchers to be shown two weeks and one day before their expiration.
 * <p>
 * We remember a list of scheduled alarms to be able to remove them when
 * there is no longer need in them.
 * <p>
 * The alarms are delivered to {@link ee.syrenor.receiver.AlarmBroadcastReceiver}.
 */
public class VoucherExpirationAlarmScheduler implements LoyaltyStatusListener {

    private Logger log = Logger.of(this);

    /**
     * All dependencies are here.
     */
    @NonNull
    private final DiscountCartView services;

    /**
     * Creates a new voucher expiration alarm scheduler.
     *
     * @param services All of our dependencies.
     */
    public VoucherExpirationAlarmScheduler(@NonNull DiscountCartView services) {
        this.services = services;
    }

    /**
     * @param appContext An android context.
     * @param alarmId    The id of the alarm.
     * @return The pending intent for this alarm ID.
     */
    private PendingIntent createExpirationIntent(@NonNull Context appContext,
                                                 @NonNull String alarmId) {
        // The application context is used so the pending intent does not hold on to a
        // shorter-lived context passed in by the caller.
        Intent alarmIntent = new Intent(appContext.getApplicationContext(), AlarmBroadcastReceiver.class);

        // We don't want different alarms replace the intent we use for one another, so we set unique Action and Data.
        alarmIntent.setData(Uri.parse("voucher://" + alarmId));
        alarmIntent.setAction("ee.apollocinema.NOTIFICATION_VOUCHER_EXPIRATION_ACTION_PREFIX_" + alarmId);

        // The alarm id travels as an extra so the receiver can tell which voucher alarm fired.
        alarmIntent.putExtra("ee.apollocinema.EXTRA_NOTIFICATION_ID_", alarmId);
        // The request code comes from the id's hash, so two ids with equal hashes still differ by
        // action and data. FLAG_UPDATE_CURRENT means scheduling the same id again replaces the
        // extras and does not add a second intent.
        return PendingIntent.getBroadcast(appContext.getApplicationContext(), alarmId.hashCode(),
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Removes the given alarms from the alarm manager and clears the stored alarm ids.
     *
     * @param appContext An android context.
     */
    private void cancelAlarms(Context appContext, AlarmManager alarmManager,
                                                      ArrayList<String> removableIds) {
        try {
            // A null or empty list means nothing was stored yet, but the finally block still
            // clears storage.
            if (removableIds == null || removableIds.size() == 0) {
                log.debug("removeUpcomingVoucherExpirationAlarms - nothing to remove");
                return;
            }
            for (String alarmId : removableIds) {
                log.debug("removeUpcomingVoucherExpirationAlarms: Removing alarm with id: "
                        + alarmId);
                // Cancelling only works because createExpirationIntent rebuilds an intent with the
                // same action, data and component as the one that was scheduled.
                alarmManager.cancel(createExpirationIntent(appContext, alarmId));
            }
        } catch (Throwable t) {
            // A failure on one id ends the loop, so later ids stay scheduled in the alarm manager,
            // yet storage is cleared anyway.
            log.warn("removeUpcomingVoucherExpirationAlarms");
        } finally {
            // Remove the list from storage to start fresh (only confirmed alarms are added).
            services.getStringListStore().setVoucherAlarmIds(null);
        }
    }

    /**
     * Attempts to find a start time for an alarm the user should be reminded
     * of an expiring voucher. The time must be relative to the elapsed time.
     *
     * @param loyaltyStatus Loyalty status containing the voucher list.
     * @return An array list of start times of alarms in ms.
     */
    @NonNull
    private ArrayList<Long> collectAlarmStartTimes(@NonNull LoyaltyStatus loyaltyStatus) {
        // A set collapses vouchers that share an expiry date into a single alarm time.
        HashSet<Long> alarmStartTimes = new HashSet<>();

        ArrayList<LoyaltyVoucher> vouchers = loyaltyStatus.getAllBonusVouchers();
        if (vouchers.size() > 0) {
            for (LoyaltyVoucher voucher : vouchers) {
                addAlarmStartTimes(alarmStartTimes, voucher);
            }
        }

        // The order of the returned list follows the hash set and is not sorted by time.
        return new ArrayList<>(alarmStartTimes);
    }

    /**
     * Subtracts one day from a date.
     *
     * @param c A calendar.
     */
    @VisibleForTesting
    void subtractOneDay(Calendar c) {
        // Calendar.add rolls across month and year borders, so 1 March becomes 28 or 29 February.
        c.add(Calendar.DATE, -1);
    }

    /**
     * Subtracts two weeks from a date.
     *
     * @param c A calendar.
     */
    @VisibleForTesting
    void subtractTwoWeeks(Calendar c) {
        // Fourteen days back, so a 20 January expiry gives 6 January.
        c.add(Calendar.WEEK_OF_YEAR, -2);
    }

    /**
     * Add the given time to the alarm times hashset.
     *
     * @param alarmTimes Existing alarm times.
     * @param voucher    A voucher to use for logs.
     * @param now        The current time to be used for calculations.
     * @param alarmTime  A target alarm time.
     */
    @VisibleForTesting
    void addAlarmStartTime(@NonNull HashSet<Long> alarmTimes,
                           @NonNull LoyaltyVoucher voucher,
                           @NonNull Calendar now,
                           @NonNull Calendar alarmTime) {
        // Times at or before now are dropped, so a voucher expiring in less than two weeks only
        // gets the one-day-before alarm.
        if (now.before(alarmTime)) {
            // Only alarms in the future are stored, converted to elapsed time.
            long millis = alarmTime.getTimeInMillis() - now.getTimeInMillis();
            long newTimeElapsed = services.getClock()
                    .elapsedRealtime() + millis;
            // Equal millisecond values, such as two vouchers with the same expiry, are only added
            // once.
            if (!alarmTimes.contains(newTimeElapsed)) {
                // The logged delay reads SystemClock directly rather than the injected clock, so
                // in tests it can differ from the stored value.
                log.debug("createVoucherExpirationAlarmStartTimesForIfNeeded: Adding an alarm in "
                        + (newTimeElapsed - SystemClock.elapsedRealtime()) + "ms for voucher "
                        + voucher.getVoucherNumber() + ", validUntil: " + voucher.getValidUntil()
                );
                alarmTimes.add(newTimeElapsed);
            } else {
                log.debug("createVoucherExpirationAlarmStartTimesForIfNeeded: Skipping a duplicate alarm in "
                        + (newTimeElapsed - SystemClock.elapsedRealtime()) + "ms for voucher "
                        + voucher.getVoucherNumber() + ", validUntil: " + voucher.getValidUntil()
                );
            }
        }
    }

    /**
     * Sets the time to 16:00.
     *
     * @param c A calendar.
     */
    @VisibleForTesting
    void setToFourPm(@NonNull Calendar c) {
        // The hour, minute, second and millisecond are all set, so every alarm on a given day
        // lands on exactly the same instant. This is what lets the set remove duplicates.
        c.set(Calendar.HOUR_OF_DAY, 16);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Adds two alarm start times for the given voucher to the set.
     *
     * @param alarmTimes An existing set of alarm start times.
     * @param voucher    A voucher.
     */
    @VisibleForTesting
    void addAlarmStartTimes(@NonNull HashSet<Long> alarmTimes,
                            @NonNull LoyaltyVoucher voucher) {
        // Null here means the validUntil value was missing or could not be parsed by the gateway.
        Calendar expirationDate = services.getTimeUtilGateway().parseDate(voucher.getValidUntil());
        if (expirationDate == null) {
            log.debug("createVoucherExpirationAlarmStartTimesForIfNeeded: Skipping the voucher "
                    + voucher.getVoucherNumber() + ", expiration date un-parsable or not present: "
                    + voucher.getValidUntil()
            );
            return;
        }

        Calendar now = services.getClock().getCalendar();
        // A voucher that expires at exactly now is not skipped, but both of its alarm times are in
        // the past and get dropped later.
        if (now.after(expirationDate)) {
            // Vouchers that have already expired should not produce alarms.
            log.debug("createVoucherExpirationAlarmStartTimesForIfNeeded: Skipping the voucher "
                    + voucher.getVoucherNumber() + ", already expired: "
                    + voucher.getValidUntil());
            return;
        }

        // First two weeks before, 16:00
        Calendar timeToStartShowingTheVoucherAtFourPM = (Calendar) expirationDate.clone();
        subtractTwoWeeks(timeToStartShowingTheVoucherAtFourPM);
        setToFourPm(timeToStartShowingTheVoucherAtFourPM);
        addAlarmStartTime(alarmTimes, voucher, now, timeToStartShowingTheVoucherAtFourPM);

        // One day before, 16:00
        Calendar timeToStartShowingTheVoucherOneDayBefore = (Calendar) expirationDate.clone();
        subtractOneDay(timeToStartShowingTheVoucherOneDayBefore);
        setToFourPm(timeToStartShowingTheVoucherOneDayBefore);
        addAlarmStartTime(alarmTimes, voucher, now, timeToStartShowingTheVoucherOneDayBefore);
    }

    /**
     * Adds an alarm for showing the expiration notification at the given time.
     *
     * @param appContext                An android context.
     * @param alarmManager              An alarm manager.
     * @param alarmStartTimeElapsedTime A projected start time in elapsed time.
     * @return A string ID of the added alarm.
     */
    public String scheduleExpirationAlarm(@NonNull Context appContext,
                                          @NonNull AlarmManager alarmManager,
                                          long alarmStartTimeElapsedTime) {
        // The id comes from the trigger time, so vouchers that share a time share one alarm and
        // one pending intent.
        String alarmId = "ALARM_VOUCHER_EXPIRATION_START_PREFIX_"
                + String.valueOf(alarmStartTimeElapsedTime);
        PendingIntent expirationIntent = createExpirationIntent(appContext, alarmId);

        // Use the full wake up version here.
        services.getAlarmScheduler().schedule(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                alarmStartTimeElapsedTime, expirationIntent);
        return alarmId;
    }

    @Override
    public void onLoadStarted() {
        log.debug("showExpiringVoucherNotification");
        // The loading hook asks the progress listener to show the expiring-voucher notification.
        services.getProgressListener().showExpiringVoucherNotification();
    }

    @Override
    public void onLoaded(@Nullable LoyaltyStatus loyaltyStatus) {
        if (loyaltyStatus == null) {
            log.debug("setVoucherExpirationNotificationAlarmsIfNeeded - not needed");
            return;
        }

        // The system AlarmManager is looked up on every load instead of being kept.
        AlarmManager alarmManager = (AlarmManager) services.getContext()
                .getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            // Not found
            log.error("setVoucherExpirationNotificationAlarmsIfNeeded: There is no alarm manager!");
            return;
        }

        log.debug("setVoucherExpirationNotificationAlarmsIfNeeded");
        // Earlier alarms are cancelled and their stored ids cleared before new ones are scheduled,
        // so the stored list only holds the ids from this run.
        onLoadCompleted();

        ArrayList<Long> alarmStartTimes = collectAlarmStartTimes(loyaltyStatus);
        if (alarmStartTimes.size() == 0) {
            log.debug("setupTicketNotifications done, no alarms needed");
            return;
        }
        ArrayList<String> addedAlarmIds = new ArrayList<>();
        for (Long alarmTime : alarmStartTimes) {
            String id = scheduleExpirationAlarm(services.getContext(), alarmManager,
                    alarmTime);
            // Only non-empty ids are stored, and these are the ids later passed to cancelAlarms.
            if (!TextUtils.isEmpty(id)) {
                addedAlarmIds.add(id);
            }
        }
        // Remember these alarms (to be able to remove them later if needed).
        services.getStringListStore().setVoucherAlarmIds(addedAlarmIds);

        log.debug("setVoucherExpirationNotificationAlarmsIfNeeded done, added "
                + addedAlarmIds.size() + " alarms.");
    }

    @Override
    public void onLoadFailed() {
        // A failed load takes down the expiring-voucher notification but leaves any scheduled
        // alarms in place.
        services.getProgressListener().cancelExpiringVoucherNotification();
    }

    @Override
    public void onLoadCompleted() {
        // Removes all alarms remembered earlier.
        AlarmManager alarmManager = (AlarmManager) services.getContext()
                .getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            // Not found
            log.error("setVoucherExpirationNotificationAlarmsIfNeeded: There is no alarm manager!");
            return;
        }
        // The stored id list may be null, and cancelAlarms accepts that.
        cancelAlarms(services.getContext(), alarmManager,
                services.getStringListStore().getVoucherAlarmIds());
    }
}
