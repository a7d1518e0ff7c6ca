package org.zendeza.stockpricemonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.zendeza.stockpricemonitor.broadcast.UpdateCompareQuoteReceiver;
import org.zendeza.stockpricemonitor.dbo.ReminderDbHelper;

/**
 * Sets or cancels the repeating alarm that sends the UpdateCompareQuote broadcast.
 */
public class BackgroundScheduler {
	private static final String ACTION_UPDATE_COMPARE_QUOTE = "org.zendeza.stockpricemonitor.UpdateCompareQuote";

	public static boolean isEnableReminder(Context context) {
		return Utils.getPrefSettingsBoolean(context, "enable_notify_service", true);
	}

	/**
	 * Keeps the alarm only while the service is enabled and some reminder is enabled. An alarm
	 * already set is left alone unless boolResetScheduler is true (after a settings change), which
	 * cancels it and sets it again with the current interval.
	 */
	public static void checkRequireStartOrStopBackgroundScheduler(Context context, boolean boolResetScheduler) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ACTION_UPDATE_COMPARE_QUOTE);
		intent.setComponent(new ComponentName(context, UpdateCompareQuoteReceiver.class));

		boolean boolAnyProductToRemind = false;
		if (isEnableReminder(context)) {
			ReminderDbHelper db = new ReminderDbHelper(context);
			boolAnyProductToRemind = db.isAnyProductToRemind();
			db.close();
		}

		// FLAG_NO_CREATE returns null when no alarm intent is set.
		PendingIntent existingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
		if (boolAnyProductToRemind && existingIntent != null && !boolResetScheduler) {
			Utils.makeLogInfo("[Scheduler]Background scheduler is already set.");
			return;
		}

		if (existingIntent != null) {
			alarmManager.cancel(existingIntent);
			existingIntent.cancel();
			Utils.makeLogInfo("[Scheduler]Background scheduler cancelled.");
		}

		if (boolAnyProductToRemind) {
			long intervalInMillis = Utils.getPrefSettingsString_ConvertToInteger(context, "scheduler_background_interval", 300) * 1000L;
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalInMillis, intervalInMillis, pendingIntent);
			Utils.makeLogInfo("[Scheduler]Background scheduler set, interval(ms)="+String.valueOf(intervalInMillis));
		}
	}
}
