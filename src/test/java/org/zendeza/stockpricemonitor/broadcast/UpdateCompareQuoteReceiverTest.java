/*
 * Robolectric tests for the background quote check. setUp starts StandIn, clears disable_on_sunday
 * and inserts one enabled reminder for 2330 with the condition deal >= 1. The tests drive
 * UpdateCompareQuoteReceiver either through the repeating alarm set by BackgroundScheduler or by
 * calling onReceive directly. They then read back the reminder row, the log count, the posted
 * notifications and the scheduled alarms through Robolectric shadows.
 */
package org.zendeza.stockpricemonitor.broadcast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.zendeza.stockpricemonitor.BackgroundScheduler;
import org.zendeza.stockpricemonitor.GlobalApplication;
import org.zendeza.stockpricemonitor.StandIn;
import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.activity.ModifyNotificationActivity;
import org.zendeza.stockpricemonitor.activity.RemoveNotificationDialog;
import org.zendeza.stockpricemonitor.dbo.ReminderDbHelper;

@RunWith(RobolectricTestRunner.class)
public class UpdateCompareQuoteReceiverTest {
	private final GlobalApplication ctx = (GlobalApplication) RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The _id of the reminder inserted in setUp. The notification for it is posted under the same
	 * number, and the intents carry it as the id extra.
	 */
	private int id;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		Utils.setPrefSettingsBoolean(ctx, "disable_on_sunday", false);
		id = StandIn.insertReminder(ctx, "tse", 1, "tse_2330", "2330", "台積電", "deal", ">=", 1);
	}

	/**
	 * Returns lastQuoteStatus, lastCurrentPrice and hasNotify of this reminder, plus the row count
	 * of Reminder_Logs across all reminders. Everything is returned as doubles so a single
	 * assertArrayEquals with delta 0 can compare them.
	 */
	private double[] row() {
		Cursor c = new ReminderDbHelper(ctx).query("select lastQuoteStatus, lastCurrentPrice, hasNotify, (select count(*) from Reminder_Logs) from Stock_Reminder where _id=?", new String[]{String.valueOf(id)});
		c.moveToFirst();
		double[] r = {c.getDouble(0), c.getDouble(1), c.getDouble(2), c.getDouble(3)};
		c.close();
		return r;
	}

	// the scheduler's alarm fires the receiver, which fetches, stores, logs and notifies (tap → reminder actions, delete → removed-notification warning)
	@Test
	public void alarmFetchesStoresAndNotifies() throws Exception {
		BackgroundScheduler.checkRequireStartOrStopBackgroundScheduler(ctx, false);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// A repeat interval of 300000 ms, which is five minutes.
		assertEquals(300000L, alarm.interval);
		// Sending the alarm's PendingIntent delivers the broadcast as the system would. The
		// condition waited for is a notification under the reminder's id.
		alarm.operation.send();
		StandIn.waitFor(() -> shadowOf(nm).getNotification(id) != null);
		// Expected: status 2, a stored price of 1085, hasNotify set to 1 and exactly one log row.
		// The price 1085 meets the condition deal >= 1.
		assertArrayEquals(new double[]{2, 1085, 1, 1}, row(), 0);
		String channel = Utils.getConditionAlertChannelId(ctx);
		// Exactly one posted notification is on the condition-alert channel.
		assertEquals(1, shadowOf(nm).getAllNotifications().stream().filter(n -> channel.equals(n.getChannelId())).count());
		Notification n = shadowOf(nm).getNotification(id);
		Intent open = shadowOf(n.contentIntent).getSavedIntent(), delete = shadowOf(n.deleteIntent).getSavedIntent();
		assertEquals(ModifyNotificationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getIntExtra("id", 0));
		assertEquals(RemoveNotificationDialog.class.getName(), delete.getComponent().getClassName());
		assertEquals(id, delete.getIntExtra("id", 0));
	}

	// gates: service off, or a recent foreground update, fetch nothing
	@Test
	public void gatesSkipTheFetch() throws Exception {
		Intent intent = new Intent("org.zendeza.stockpricemonitor.UpdateCompareQuote");
		Utils.setPrefSettingsBoolean(ctx, "enable_notify_service", false);
		new UpdateCompareQuoteReceiver().onReceive(ctx, intent);
		// The last background update date stays 0 here, which shows the receiver returned before
		// recording a run. The second gate keeps the service enabled but marks the app as running
		// in the foreground with a foreground update time of now.
		assertEquals(0, Utils.getLastBackgroundBeforeUpdateDate(ctx));
		Utils.setPrefSettingsBoolean(ctx, "enable_notify_service", true);
		Utils.setLastForegroundBeforeUpdateDate(ctx, System.currentTimeMillis());
		ctx.setForegroundRunning(true);
		new UpdateCompareQuoteReceiver().onReceive(ctx, intent);
		assertEquals(0, Utils.getLastBackgroundBeforeUpdateDate(ctx));
		StandIn.waitFor(() -> true);
		// A lastQuoteStatus still at 0 means no quote was stored for the reminder.
		assertEquals(0, row()[0], 0);
	}

	// gate: every reminder has already notified, so nothing is fetched and the run's database is closed
	@Test
	public void nothingToRemindFetchesNothingAndClosesTheDatabase() throws Exception {
		// Marks every reminder as already notified, which leaves nothing to check.
		new ReminderDbHelper(ctx).execSQL("update Stock_Reminder set hasNotify=1", new Object[0]);
		int before = openDatabases();
		new UpdateCompareQuoteReceiver().onReceive(ctx, new Intent("org.zendeza.stockpricemonitor.UpdateCompareQuote"));
		// A date above 0 shows the run got past the service and foreground gates before it found
		// nothing to check.
		assertTrue(Utils.getLastBackgroundBeforeUpdateDate(ctx) > 0);
		// An equal count of open databases before and after shows that the database opened by this
		// run was closed again.
		assertEquals(before, openDatabases());
		StandIn.waitFor(() -> true);
		assertEquals(0, row()[0], 0);
	}

	/**
	 * Counts open SQLiteDatabase instances through the framework's non-public static
	 * getActiveDatabases, reached by reflection. If that method is absent from the runtime, the
	 * lookup throws NoSuchMethodException.
	 */
	private static int openDatabases() throws Exception {
		Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
		active.setAccessible(true);
		int open = 0;
		for (SQLiteDatabase db : (List<SQLiteDatabase>) active.invoke(null))
			open += db.isOpen() ? 1 : 0;
		return open;
	}

	// with no enabled reminder left the scheduler cancels the alarm
	@Test
	public void noEnabledReminderCancelsAlarm() {
		BackgroundScheduler.checkRequireStartOrStopBackgroundScheduler(ctx, false);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		// After the only reminder is disabled, running the same check again removes the alarm it
		// had set.
		new ReminderDbHelper(ctx).disableReminderByDbId(id);
		BackgroundScheduler.checkRequireStartOrStopBackgroundScheduler(ctx, false);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}
}
