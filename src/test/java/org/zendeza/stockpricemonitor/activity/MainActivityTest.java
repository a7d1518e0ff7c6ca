/*
 * Seeds two reminders per test, one for a stock and one for an index, ordered index first, then
 * drives MainActivity through Robolectric against the stub server. Waits poll lastQuoteStatus in
 * the database until it reads 2, and clearStatus resets it to 0 so a later wait proves a new quote
 * round. The tests check row order, displayed prices, notifications, the repeating refresh, menu
 * and row navigation, and the "id" extra.
 */
package org.zendeza.stockpricemonitor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.zendeza.stockpricemonitor.StandIn.column;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.StandIn;
import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.dbo.ReminderDbHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app;
	private int tsmc, dji;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
		// 1085 from the stub meets ">= 1000", while 48000.5 stays under ">= 100000". That is why
		// only the first row is expected to notify.
		tsmc = StandIn.insertReminder(app, "tse", 1, "tse_2330", "2330", "台積電", "deal", ">=", 1000);
		dji = StandIn.insertReminder(app, "idx", 0, "DJI", "DJI", "道瓊工業指數", "deal", ">=", 100000);
		ReminderDbHelper db = new ReminderDbHelper(app);
		// The list follows sort_by, so DJI is row 0 and TSMC is row 1.
		db.updateSortByByDbIdLnkLst(new LinkedList<>(Arrays.asList(dji, tsmc)));
		db.close();
	}

	/**
	 * Reads a laid-out child, so the row must be visible.
	 */
	private static String price(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.tvItemStockCurrentPrice)).getText().toString();
	}

	private void clearStatus() {
		ReminderDbHelper db = new ReminderDbHelper(app);
		// Resets every row, so a later wait for 2 proves a new quote round was stored.
		db.execSQL("update Stock_Reminder set lastQuoteStatus=0", new Object[0]);
		db.close();
	}

	private MainActivity startAndWaitForQuotes() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.waitFor(() -> column(app, tsmc, "lastQuoteStatus") == 2 && column(app, dji, "lastQuoteStatus") == 2);
		return activity;
	}

	// rows in sort_by order, foreground quotes shown and stored, a met condition notifies
	@Test
	public void listsRemindersWithForegroundQuotesAndNotifiesMatches() throws Exception {
		MainActivity activity = startAndWaitForQuotes();
		ListView list = (ListView) activity.findViewById(R.id.lsvReminders);
		// Prices show two decimals: 1085 becomes "1085.00" and 48000.5 becomes "48000.50".
		StandIn.waitFor(() -> list.getChildCount() == 2 && price(list, 1).equals("1085.00"));
		assertEquals("DJI", ((TextView) list.getChildAt(0).findViewById(R.id.tvItemStockId)).getText().toString());
		assertEquals("48000.50", price(list, 0));
		assertEquals(1L, column(app, tsmc, "hasNotify"));
		assertEquals(0L, column(app, dji, "hasNotify"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are looked up by the reminder's row id.
		assertNotNull(shadowOf(nm).getNotification(tsmc));
		assertNull(shadowOf(nm).getNotification(dji));
	}

	// quotes refresh every scheduler_foreground_interval (20 s) while in front, and stop on pause
	@Test
	public void foregroundUpdateRepeatsUntilPaused() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		StandIn.waitFor(() -> column(app, dji, "lastQuoteStatus") == 2);
		// Resetting the status before advancing 20 s of looper time shows the next status of 2
		// came from a repeated update.
		clearStatus();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		StandIn.waitFor(() -> column(app, dji, "lastQuoteStatus") == 2);
		controller.pause();
		// The foreground-before-update date must stay the same through 60 s of looper time after
		// pause, so no scheduled update ran.
		long lastStart = Utils.getLastForegroundBeforeUpdateDate(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(lastStart, Utils.getLastForegroundBeforeUpdateDate(app));
	}

	// menu items and row tap / long-press open their screens
	@Test
	public void menuAndRowsOpenTheirScreens() throws Exception {
		MainActivity activity = startAndWaitForQuotes();
		ShadowActivity sa = shadowOf(activity);
		assertTrue(sa.clickMenuItem(R.id.menu_add));
		// menu_add starts its screen for a result. Sort and settings use plain starts.
		ShadowActivity.IntentForResult add = sa.getNextStartedActivityForResult();
		assertEquals(AddReminderActivity.class.getName(), add.intent.getComponent().getClassName());
		sa.clickMenuItem(R.id.menu_sort);
		assertEquals(SortActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		sa.clickMenuItem(R.id.menu_settings);
		assertEquals(SettingsActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		// Clearing before refresh makes the wait below prove the refresh fetched again.
		clearStatus();
		sa.clickMenuItem(R.id.menu_refresh);
		StandIn.waitFor(() -> column(app, tsmc, "lastQuoteStatus") == 2);

		ListView list = (ListView) activity.findViewById(R.id.lsvReminders);
		StandIn.waitFor(() -> list.getChildCount() == 2);
		// Tapping row 1 (TSMC) opens ModifyNotificationActivity with its row id and
		// hideOpenMainApp true.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent modify = sa.getNextStartedActivity();
		assertEquals(ModifyNotificationActivity.class.getName(), modify.getComponent().getClassName());
		assertEquals(tsmc, modify.getIntExtra("id", -1));
		assertTrue(modify.getBooleanExtra("hideOpenMainApp", false));
		// Long-press on row 0 (DJI) opens NewsDisplayActivity with the goods id, display name and
		// stock type.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent news = sa.getNextStartedActivity();
		assertEquals(NewsDisplayActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("DJI", news.getStringExtra("InternalGoodsId"));
		assertEquals("道瓊工業指數", news.getStringExtra("DisplayName"));
		assertEquals("idx", news.getStringExtra("Stock_type"));
	}

	// an intent with "id" opens that reminder's actions
	@Test
	public void idExtraOpensReminderActions() throws Exception {
		Intent intent = new Intent(app, MainActivity.class).putExtra("id", dji);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The "id" extra makes setup start ModifyNotificationActivity at once. The closing wait
		// lets the quote round finish before the test ends.
		Intent modify = shadowOf(activity).getNextStartedActivity();
		assertEquals(ModifyNotificationActivity.class.getName(), modify.getComponent().getClassName());
		assertEquals(dji, modify.getIntExtra("id", -1));
		StandIn.waitFor(() -> column(app, dji, "lastQuoteStatus") == 2);
	}
}
