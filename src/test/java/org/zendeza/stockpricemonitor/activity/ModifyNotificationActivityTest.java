/*
 * Drives ModifyNotificationActivity under Robolectric against one reminder row inserted before
 * each test. Each test presses an action button and then reads the row back through StandIn.column
 * to check what was written. The "id" extra names the row. The optional "hideOpenMainApp" extra
 * turns the open button into a cancel, and "isTestNotification" turns the remove action into a
 * toast that writes nothing. Clicks idle the main looper so posted work and dialogs settle before
 * the assertions, and each completed action is expected to leave the activity finishing.
 */
package org.zendeza.stockpricemonitor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.zendeza.stockpricemonitor.StandIn.column;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.StandIn;
import org.zendeza.stockpricemonitor.dbo.ReminderDbHelper;

@RunWith(RobolectricTestRunner.class)
public class ModifyNotificationActivityTest {
	private Application app;
	/**
	 * Row id returned by StandIn.insertReminder in setUp; tests pass it as the "id" extra and read
	 * columns back by it.
	 */
	private int id;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		id = StandIn.insertReminder(app, "tse", 1, "tse_2330", "2330", "台積電", "deal", ">=", 1000);
	}

	private ModifyNotificationActivity start(Intent intent) {
		// setup() runs create, start and resume, so the activity has already read its extras and
		// may already be finishing when it is returned.
		return Robolectric.buildActivity(ModifyNotificationActivity.class, intent).setup().get();
	}

	private ModifyNotificationActivity start(int dbId) {
		return start(new Intent(app, ModifyNotificationActivity.class).putExtra("id", dbId));
	}

	/**
	 * Clicks are followed by idle() because dialog and finish work can be posted to the main
	 * looper; without it the assertions could read the row before it changes.
	 */
	private static void click(ModifyNotificationActivity a, int button) {
		a.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// snooze for the spinner's default time clears the notified flag
	@Test
	public void snoozeForSelectedTime() {
		ReminderDbHelper db = new ReminderDbHelper(app);
		// hasNotify is set to 1 first, so the later check for 0 proves the snooze cleared it
		// rather than that it was never set.
		db.execSQL("update Stock_Reminder set hasNotify=1 where _id=?", new Object[]{id});
		db.close();
		// The seventh entry of not_disturb_time_values is the one the test treats as the spinner's
		// default; it is a count of seconds added to the current time.
		long seconds = Long.parseLong(app.getResources().getStringArray(R.array.not_disturb_time_values)[6]);
		ModifyNotificationActivity a = start(id);
		long before = System.currentTimeMillis() / 1000;
		click(a, R.id.btnDoNotRemindMeIn);
		long until = column(app, id, "remindMeAfterTimeInt");
		// A window is used instead of an exact value because the clock moves between the two
		// reads. Any stored value from before + seconds to the later now + seconds passes, so a
		// second boundary crossed during the click does not fail the test.
		assertTrue(until >= before + seconds && until <= System.currentTimeMillis() / 1000 + seconds);
		assertEquals(2L, column(app, id, "remind_type"));
		assertEquals(0L, column(app, id, "hasNotify"));
		assertTrue(a.isFinishing());
	}

	// remind after tomorrow waits until 09:00 of the next weekday; only tse goods and TWSE/OTC get the button
	@Test
	public void remindAfterTomorrowAtNineOfNextWeekday() {
		// Builds the expected time by stepping forward a day at a time from today, skipping
		// Saturday and Sunday, then setting 09:00:00.000; from a Friday this lands on Monday, from
		// a Monday on Tuesday.
		Calendar next = Calendar.getInstance();
		do {
			next.add(Calendar.DAY_OF_YEAR, 1);
		} while (next.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || next.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
		next.set(Calendar.HOUR_OF_DAY, 9);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		ModifyNotificationActivity a = start(id);
		click(a, R.id.btnRemindMeAfterTomorrow);
		// The column holds epoch seconds, so the expected milliseconds are divided by 1000.
		assertEquals(next.getTimeInMillis() / 1000, column(app, id, "remindMeAfterTimeInt"));
		assertEquals(2L, column(app, id, "remind_type"));
		assertTrue(a.isFinishing());
		// A non-Taiwan index row must hide the button entirely (GONE, not just disabled), while
		// the TWSE row below must show it.
		int dji = StandIn.insertReminder(app, "idx", 0, "DJI", "DJI", "道瓊工業指數", "deal", ">=", 100000);
		assertEquals(View.GONE, start(dji).findViewById(R.id.btnRemindMeAfterTomorrow).getVisibility());
		int twse = StandIn.insertReminder(app, "idx", 1, "tse_t00", "TWSE", "加權指數", "deal", ">=", 100);
		assertEquals(View.VISIBLE, start(twse).findViewById(R.id.btnRemindMeAfterTomorrow).getVisibility());
	}

	// disable keeps the row with enable 0
	@Test
	public void disable() {
		ModifyNotificationActivity a = start(id);
		click(a, R.id.btnDisableReminder);
		assertEquals(0L, column(app, id, "enable"));
		assertTrue(a.isFinishing());
	}

	// remove only after the confirm button; cancel keeps the row
	@Test
	public void removeAsksFirst() {
		ModifyNotificationActivity a = start(id);
		click(a, R.id.btnDisableAndRemoveReminder);
		// The negative button cancels: enable stays 1 and the screen stays open, so a second press
		// on the same activity can still show the dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1L, column(app, id, "enable"));
		assertFalse(a.isFinishing());
		click(a, R.id.btnDisableAndRemoveReminder);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A confirmed removal writes enable -1, distinct from the 0 written by disable, and closes
		// the screen.
		assertEquals(-1L, column(app, id, "enable"));
		assertTrue(a.isFinishing());
	}

	// open main app from a notification; from the main screen the button is a cancel
	@Test
	public void openMainAppOrCancel() {
		ModifyNotificationActivity a = start(id);
		click(a, R.id.btnOpenMainApp);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// With hideOpenMainApp the same button is labelled as a cancel and starts no activity when
		// pressed.
		ModifyNotificationActivity fromList = start(new Intent(app, ModifyNotificationActivity.class).putExtra("id", id).putExtra("hideOpenMainApp", true));
		assertEquals(app.getString(R.string.cancel), ((Button) fromList.findViewById(R.id.btnOpenMainApp)).getText().toString());
		click(fromList, R.id.btnOpenMainApp);
		assertNull(shadowOf(fromList).getNextStartedActivity());
		assertTrue(fromList.isFinishing());
	}

	// modify opens AddReminderActivity in modify mode for this row
	@Test
	public void modifyOpensAddReminderInModifyMode() {
		ModifyNotificationActivity a = start(id);
		click(a, R.id.btnModifyCondition);
		Intent modify = shadowOf(a).getNextStartedActivity();
		assertEquals(AddReminderActivity.class.getName(), modify.getComponent().getClassName());
		assertEquals("modify", modify.getStringExtra("mode"));
		// The extra is read as a long with -1 as default, so the activity must put dbid as a long;
		// an int extra would read back as -1 here.
		assertEquals((long) id, modify.getLongExtra("dbid", -1));
	}

	// test mode only shows a toast and writes nothing
	@Test
	public void testModeWritesNothing() {
		// No id extra is passed in test mode; the unchanged enable of the setUp row afterwards
		// shows the remove button wrote nothing.
		ModifyNotificationActivity a = start(new Intent(app, ModifyNotificationActivity.class).putExtra("isTestNotification", true));
		click(a, R.id.btnDisableAndRemoveReminder);
		assertEquals(app.getString(R.string.notification_goods_has_matched_condition_test_button_click_toast_message), ShadowToast.getTextOfLatestToast());
		// No dialog has been shown in this test, so a null latest dialog means the remove
		// confirmation never opened.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1L, column(app, id, "enable"));
		assertTrue(a.isFinishing());
	}

	// a gone row or a missing id closes the screen
	@Test
	public void missingRowFinishes() {
		// id + 100 names a row that setUp never created; the intent without any id covers the
		// missing-extra case.
		assertTrue(start(id + 100).isFinishing());
		assertTrue(start(new Intent(app, ModifyNotificationActivity.class)).isFinishing());
	}
}
