package org.zendeza.stockpricemonitor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

import org.zendeza.stockpricemonitor.activity.MainActivity;
import org.zendeza.stockpricemonitor.activity.ModifyNotificationActivity;
import org.zendeza.stockpricemonitor.activity.RemoveNotificationDialog;
import org.zendeza.stockpricemonitor.dbo.StockNotify;

/**
 * Posts the reminder notifications, the test notification and the fixed app notification.
 */
public class Notify {
	private static final String FIXED_NOTIFICATION_CHANNEL_ID = "SYSTEM_FIXED_NEW";
	// Reminder notifications use the reminder's _id (from 1), the test one -99.
	private static final int FIXED_NOTIFICATION_ID = -100;
	public static final int TEST_NOTIFICATION_ID = -99;

	/**
	 * One notification per matched reminder. Tapping opens its actions; removing it opens the
	 * removed-notification warning. Both carry the reminder's id.
	 */
	public static void generateNotificationStocks(Context context, ArrayList<StockNotify> stocks) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String channelId = Utils.getConditionAlertChannelId(context);

		for (StockNotify stock : stocks) {
			int notifyId = stock.getNotify_id();
			int dbId = stock.getId();

			Intent intentModify = new Intent(context, ModifyNotificationActivity.class);
			intentModify.putExtra("id", dbId);
			PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intentModify, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent intentRemove = new Intent(context, RemoveNotificationDialog.class);
			intentRemove.putExtra("id", dbId);
			PendingIntent deleteIntent = PendingIntent.getActivity(context, notifyId, intentRemove, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.alert4)
					.setTicker(stock.getTicker())
					.setContentTitle(stock.getContentTitle())
					.setContentText(stock.getContentText())
					.setAutoCancel(stock.isAutoCancel())
					.setOngoing(stock.isOngoing())
					.setContentIntent(contentIntent)
					.setDeleteIntent(deleteIntent)
					.setChannelId(channelId);

			Utils.makeLogInfo("Notify: notification id="+String.valueOf(notifyId));
			notificationManager.notify(notifyId, builder.build());
		}
	}

	public static void generateTestNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, ModifyNotificationActivity.class);
		intent.putExtra("isTestNotification", true);
		PendingIntent contentIntent = PendingIntent.getActivity(context, TEST_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.alert4)
				.setTicker(context.getString(R.string.notification_goods_has_matched_condition_test_ticker))
				.setContentTitle(context.getString(R.string.notification_goods_has_matched_condition_test_title))
				.setContentText(context.getString(R.string.notification_goods_has_matched_condition_test_content))
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setChannelId(Utils.getConditionAlertChannelId(context));

		notificationManager.notify(TEST_NOTIFICATION_ID, builder.build());
	}

	/**
	 * Shown when enable_app_fixed_notification is on and, if
	 * enable_app_fixed_notification_only_when_notify_on is on, the reminder service is enabled.
	 */
	public static void checkIfFixedAppNotificationEnabledToShowOrNot(Context context) {
		boolean boolShow = Utils.getPrefSettingsBoolean(context, "enable_app_fixed_notification", true)
				&& (!Utils.getPrefSettingsBoolean(context, "enable_app_fixed_notification_only_when_notify_on", false)
						|| BackgroundScheduler.isEnableReminder(context));
		forceFixedAppNotificationToShowOrNot(context, boolShow);
	}

	public static void forceFixedAppNotificationToShowOrNot(Context context, boolean boolShow) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (!boolShow) {
			notificationManager.cancel(FIXED_NOTIFICATION_ID);
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(FIXED_NOTIFICATION_CHANNEL_ID, context.getString(R.string.notification_fixed_channel_name), NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.alert4)
				.setContentTitle(context.getString(R.string.notification_fixed_title))
				.setContentText(context.getString(R.string.notification_fixed_text))
				.setOngoing(true)
				.setContentIntent(contentIntent)
				.setChannelId(FIXED_NOTIFICATION_CHANNEL_ID);

		notificationManager.notify(FIXED_NOTIFICATION_ID, builder.build());
	}
}
