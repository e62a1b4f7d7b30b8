/*
 * Posts and cancels the app's notifications and registers their channels on Android 8 and newer.
 * Voucher notifications use fixed ids, 10 for new vouchers and 11 for expiry reminders, so
 * repeated posts and the matching cancel methods hit the same entry. Download results take rising
 * ids from nextId instead. On Android 8 and newer, createNotificationChannels must run before
 * posting, because the channel ids given to showNotification have to name existing channels.
 */
package ee.syrenor.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import app.logging.Logger;

import ee.syrenor.R;
import ee.syrenor.activity.MainActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates notification channels and shows or cancels the app's notifications.
 */

public class NotificationHelper {

	// Every notification should have a unique id, so begin from 0 when the application starts
	private static final AtomicInteger notificationIds = new AtomicInteger(0);

	/**
	 * Returns 1 on the first call and a fresh value on each later call within the process; the
	 * counter is atomic, so concurrent callers get distinct ids.
	 */
	public static int nextId() {
		return notificationIds.incrementAndGet();
	}

	private static Logger log = Logger.getLogger(NotificationHelper.class);

	private static final Logger logger = Logger.getLogger(NotificationHelper.class);

	/**
	 * Returns the id used, so the caller can later update or cancel this notification.
	 */
	public static long notifyDownloadResult(Context context, long downloadId, String title, String mainProducts,
							  Intent intent, int color) {

		log.debug("notifyDownloadResult, title: " + title + ", mainProducts: " + mainProducts);

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Request code 0 with FLAG_UPDATE_CURRENT means a later intent that matches an earlier one
		// replaces its extras instead of creating a second pending intent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "APOLLO_CHANNEL_DOWNLOADS");
		builder.setSmallIcon(R.drawable.ic_stat_download);
		builder.setContentTitle(title);
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(mainProducts);
		builder.setStyle(bigTextStyle);

		builder.setAutoCancel(true);
		builder.setColor(color);
		builder.setOngoing(false);

		builder.setContentText(mainProducts);
		builder.setContentIntent(pendingIntent);

		int notificationId = nextId();

		notificationManager.notify(notificationId, builder.build());
		return notificationId;
	}

	public static void cancelExpirationNotification(@NonNull Context context) {
		cancelNotification(context, 11);
	}

	/**
	 * With a null manager there is nothing to cancel, so the call does nothing.
	 */
	private static void cancelNotification(@NonNull Context context, int notificationId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancel(notificationId);
		}
	}

	/**
	 * Posting with an id already shown replaces that notification. The timestamp and bitmap are
	 * optional and applied only when non-null, and tapping opens an activity, unlike the broadcast
	 * used for downloads.
	 */
	public static void showNotification(Context context, int id,
										String channelId, String title, String message, Intent intent,
										Bitmap bitmap, Long timestamp, @DrawableRes int smallIconId) {

		logger.debug("showNotification, id: " + id + ", title: " + title + ", message: " + message);

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

		builder.setSmallIcon(smallIconId);
		builder.setContentTitle(title);

		builder.setAutoCancel(true);
		builder.setOngoing(false);

		builder.setColor(ContextCompat.getColor(context, R.color.background_generic_2));
		builder.setContentText(message);

		if (timestamp != null) {
			builder.setWhen(timestamp.longValue());
		}

		if (bitmap != null) {
			NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();

			style.bigPicture(bitmap);
			style.setSummaryText(message);
			builder.setStyle(style);
		}

		builder.setContentIntent(pendingIntent);

		if (notificationManager != null) {
			notificationManager.notify(id, builder.build());
		}

	}

	/**
	 * Does nothing below Android 8, where channels do not exist.
	 */
	private static void createChannel(@NonNull Context appContext, @NonNull String channelId,
									  int importance, @NonNull String title, @NonNull String description) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel mChannel = new NotificationChannel(channelId, title, importance);

			// Configure the notification channel.
			mChannel.setDescription(description);
			mChannel.setShowBadge(true);

			NotificationManager notificationManager = appContext.getSystemService(NotificationManager.class);

			if (notificationManager != null) {
				notificationManager.createNotificationChannel(mChannel);
			}

		}

	}

	public static void cancelVoucherNotification(@NonNull Context context) {
		cancelNotification(context, 10);
	}

	/**
	 * The plural form is picked by newVouchers, and the count is also passed as the format
	 * argument, so 3 yields the plural text containing 3.
	 */
	public static void showNewVouchersNotification(@NonNull Context context, int newVouchers) {

		String title = context.getString(R.string.title_apollo_vouchers);
		String message = context.getResources().getQuantityString(R.plurals.text_you_have_x_apollo_vouchers,
				newVouchers, String.valueOf(newVouchers));

		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and delivers the
		// intent to it instead of stacking a new one; the action tells it which notification was
		// tapped.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction("ee.syrenor.NOTIFICATION_NEW_VOUCHER_ACTION");

		showNotification(context, 10, "APOLLO_CHANNEL_NEW_VOUCHERS", title, message,
				intent, null, null, R.drawable.ic_stat_voucher);

	}

	/**
	 * The channel ids here must match the ones that showNotification and notifyDownloadResult
	 * post to, or posts on Android 8 and newer have no channel to land in.
	 */
	public static void createNotificationChannels(@NonNull Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Logger.getLogger(NotificationHelper.class).debug("createNotificationChannels");

			NotificationHelper.createChannel(context, "APOLLO_CHANNEL_VOUCHER_REMINDERS",
					NotificationManager.IMPORTANCE_DEFAULT,
					context.getString(R.string.title_voucher_reminders),
					context.getString(R.string.text_notifications_for_voucher_reminders));

			NotificationHelper.createChannel(context, "APOLLO_CHANNEL_NEW_VOUCHERS",
					NotificationManager.IMPORTANCE_DEFAULT,
					context.getString(R.string.title_new_voucher_notifications),
					context.getString(R.string.text_notifications_for_new_vouchers));

			NotificationHelper.createChannel(context, "APOLLO_CHANNEL_DOWNLOADS",
					NotificationManager.IMPORTANCE_DEFAULT,
					context.getString(R.string.title_download_notifications),
					context.getString(R.string.text_notifications_for_downloads));
		}
	}

	/**
	 * Uses the fixed id 11, so a new reminder replaces the previous one and
	 * cancelExpirationNotification removes it.
	 */
	public static void showExpirationNotification(@NonNull Context context) {

		Intent newIntent = new Intent(context, MainActivity.class);

		String title = context.getString(R.string.title_apollo_vouchers);
		String message = context.getString(R.string.text_your_voucher_expires_soon);

		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		newIntent.setAction("ee.syrenor.NOTIFICATION_EXPIRATION_VOUCHER_ACTION");

		showNotification(context, 11, "APOLLO_CHANNEL_VOUCHER_REMINDERS", title, message,
				newIntent, null, null, R.drawable.ic_stat_voucher);

	}

}
