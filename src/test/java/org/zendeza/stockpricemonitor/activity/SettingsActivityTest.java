/*
 * Exercises SettingsActivity by calling the change and click listeners attached to its preferences
 * directly, then inspecting Robolectric shadows of NotificationManager, AlarmManager, started
 * intents, dialogs and toasts. change() asserts that the listener accepts the new value, so a
 * listener that returns false fails the test even if its side effects happened. Calling the
 * listener does not store the preference value, which is why fixedNotification writes
 * enable_notify_service through Utils before changing the dependent switch. setUp builds a new
 * activity for every test.
 */
package org.zendeza.stockpricemonitor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zendeza.stockpricemonitor.GlobalApplication;
import org.zendeza.stockpricemonitor.StandIn;
import org.zendeza.stockpricemonitor.Utils;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private SettingsActivity activity;
	private NotificationManager nm;
	private AlarmManager alarms;

	@Before
	public void setUp() {
		// every preference the screen looks up exists, or onCreate throws here
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Calls the listener the activity registered instead of setting the value, so a key with no
	 * change listener fails with a NullPointerException.
	 */
	private void change(String key, Object value) {
		Preference pref = activity.findPreference(key);
		assertTrue(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value));
	}

	private void click(String key) {
		Preference pref = activity.findPreference(key);
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
	}

	/**
	 * Each call removes the next queued intent, so tests that call it several times read the
	 * intents in the order they were started.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Title and message are joined with "|" so one string check can cover both, as the startsWith
	 * in infoDialogs does.
	 */
	private String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
	}

	private Notification fixed() {
		// The fixed notification is the one posted on channel SYSTEM_FIXED_NEW; null means it is
		// not showing.
		return shadowOf(nm).getAllNotifications().stream().filter(n -> "SYSTEM_FIXED_NEW".equals(n.getChannelId())).findFirst().orElse(null);
	}

	// the test notification opens the reminder actions in test mode
	@Test
	public void testNotification() {
		click("settings_notification_testing");
		String channel = Utils.getConditionAlertChannelId(activity);
		// The alert channel id is taken from Utils rather than written as a literal because it can
		// change; costTypeAndVibrator shows a vibration change moving it to a new id.
		Notification n = shadowOf(nm).getAllNotifications().stream().filter(x -> channel.equals(x.getChannelId())).findFirst().get();
		// The saved intent of the content PendingIntent is what tapping the notification would
		// start.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ModifyNotificationActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isTestNotification", false));
	}

	// the fixed notification: shown at app start, then removed or shown per the two switches
	@Test
	public void fixedNotification() {
		// The notification is already present right after setUp, and the ongoing flag keeps it
		// from being swiped away.
		assertTrue((fixed().flags & Notification.FLAG_ONGOING_EVENT) != 0);
		change("enable_app_fixed_notification", false);
		assertNull(fixed());
		change("enable_app_fixed_notification", true);
		assertNotNull(fixed());
		// With the service stored as off, turning on the only-when-notify-on switch must remove
		// the notification.
		Utils.setPrefSettingsBoolean(activity, "enable_notify_service", false);
		change("enable_app_fixed_notification_only_when_notify_on", true);
		assertNull(fixed());
	}

	// the service switch and the interval set or cancel the background alarm
	@Test
	public void serviceSwitchAndInterval() {
		StandIn.insertReminder(activity, "tse", 1, "tse_2330", "2330", "台積電", "deal", ">=", 1);
		change("enable_notify_service", true);
		// The interval is scheduled in milliseconds, so the stored "600" second value becomes
		// 600000 ms, and the starting 300000 ms matches 300 s.
		assertEquals(300000L, shadowOf(alarms).getNextScheduledAlarm().interval);
		change("scheduler_background_interval", "600");
		assertEquals(600000L, shadowOf(alarms).getNextScheduledAlarm().interval);
		change("enable_notify_service", false);
		// Turning the service off cancels the repeating alarm, leaving nothing scheduled.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	// cost display type reaches the application; vibration change renews the alert channel
	@Test
	public void costTypeAndVibrator() {
		change("settings_cost_price_foreground_show_type", "2");
		assertEquals(2, ((GlobalApplication) activity.getApplication()).get_cost_price_foreground_show_type());
		String before = Utils.getConditionAlertChannelId(activity);
		// A channel's vibration cannot be changed after the channel is created, so the activity
		// deletes the old channel and creates one under a new id. The test checks that the old id
		// is deleted and the new channel does not vibrate.
		change("settings_notification_vibrator", "0");
		String after = Utils.getConditionAlertChannelId(activity);
		assertNotEquals(before, after);
		assertTrue(shadowOf(nm).isChannelDeleted(before));
		assertFalse(nm.getNotificationChannel(after).shouldVibrate());
	}

	// the information clicks show their dialogs
	@Test
	public void infoDialogs() {
		click("settings_notification_about_version_inf");
		assertTrue(dialogText().endsWith("目前使用的版本：1.0"));
		click("settings_usage_and_tips");
		assertTrue(dialogText().contains("在主畫面按「新增」"));
		click("settings_frequently_asked_questions");
		assertTrue(dialogText().contains("免費版最多 10 筆"));
		click("settings_notification_xiaomi_bugs");
		assertTrue(dialogText().contains("MIUI"));
		click("settings_notification_about_update_history");
		assertTrue(dialogText().startsWith("版本 1.0 更新內容|・提醒可拖曳"));
	}

	// contact, rate and upgrade start their screens
	@Test
	public void contactRateUpgrade() {
		click("settings_notification_about_contact_developer");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT; its message/rfc822 type
		// limits the choice to mail apps.
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		click("settings_notification_about_rate_5star");
		assertEquals("market://details?id=org.zendeza.stockpricemonitor", started().getDataString());
		click("settings_upgrade_premium");
		assertEquals(UpgradePremiumActivity.class.getName(), started().getComponent().getClassName());
	}

	// the share dialog's web sharer, LINE fallback and general share
	@Test
	public void share() {
		click("settings_share_this_app");
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// There are three share items: index 0 opens a web sharer link with the store URL encoded
		// as a query value, index 1 tries LINE, and index 2 is the general share.
		assertEquals(3, dialog.getItems().length);
		dialog.clickOnItem(0);
		Intent web = started();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://m.facebook.com.tw/sharer.php?u=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dorg.zendeza.stockpricemonitor", web.getDataString());
		dialog.clickOnItem(1);
		// LINE is not installed under Robolectric, so item 1 shows a toast and falls back to a
		// plain ACTION_SEND with no component, letting the system pick the app.
		assertEquals("尚未安裝 LINE，改用其他方式分享", ShadowToast.getTextOfLatestToast());
		Intent line = started();
		assertEquals(Intent.ACTION_SEND, line.getAction());
		assertNull(line.getComponent());
		dialog.clickOnItem(2);
		assertEquals(Intent.ACTION_SEND, started().getAction());
	}
}
