/*
 * Robolectric tests for StockPriceMonitorMessagingService. Each message is delivered through
 * onMessageReceived on a newly created service, and only the notifications it adds are inspected.
 * One test follows a shown message through its notification tap into PushActivity. The other
 * checks the data-only and is_pre_not_show cases.
 */
package org.zendeza.stockpricemonitor.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zendeza.stockpricemonitor.PushActivity;
import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.Utils;

@RunWith(RobolectricTestRunner.class)
public class StockPriceMonitorMessagingServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Takes a snapshot of the posted notifications and delivers the message. It then removes the
	 * earlier ones, so the result holds only what this message added and the count is unaffected
	 * by earlier calls.
	 */
	private List<Notification> receive(RemoteMessage message) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> before = shadowOf(nm).getAllNotifications();
		Robolectric.buildService(StockPriceMonitorMessagingService.class).create().get().onMessageReceived(message);
		List<Notification> after = shadowOf(nm).getAllNotifications();
		after.removeAll(before);
		return after;
	}

	// a cloud message notifies; its tap opens the push-message screen showing the text
	@Test
	public void messageNotifiesAndOpensPushScreen() {
		List<Notification> added = receive(new RemoteMessage("from", Collections.singletonMap("k", "v"), "body text"));
		assertEquals(1, added.size());
		Intent intent = shadowOf(added.get(0).contentIntent).getSavedIntent();
		assertEquals(PushActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("body text", intent.getStringExtra("msg"));
		// The activity is started with the notification's own saved intent, so the text it shows
		// comes from the msg extra.
		PushActivity push = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
		assertEquals("body text", ((TextView) push.findViewById(R.id.tvPushMsg)).getText().toString());
	}

	// rules: a data-only message, or with is_pre a message marked is_pre_not_show, shows nothing
	@Test
	public void dataOnlyOrPreNotShowMessagesShowNothing() {
		// A null body means the message has no notification payload, only data.
		assertTrue(receive(new RemoteMessage("from", Collections.singletonMap("k", "v"), null)).isEmpty());
		Utils.setPrefSettingsBoolean(app, "is_pre", true);
		// With is_pre set, a message whose data has is_pre_not_show is hidden.
		assertTrue(receive(new RemoteMessage("from", Collections.singletonMap("is_pre_not_show", "1"), "hidden")).isEmpty());
		// With is_pre still set, a message with null data, read as an empty map, still notifies.
		// This shows the hiding depends on the is_pre_not_show key.
		assertEquals(1, receive(new RemoteMessage("from", null, "shown")).size());
	}
}
