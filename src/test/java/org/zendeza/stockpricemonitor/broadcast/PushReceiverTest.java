/*
 * Robolectric tests for the system-message broadcast with action PUSH_SYSTEM. Each push carries a
 * JSON string, and the tests then check the default shared preferences and the message bar on
 * MainActivity. The first test shows a message, dismisses it, and expects it to stay hidden in a
 * newly built activity. The second sends a run of valid and faulty payloads and expects only a
 * newer, complete message to replace the stored one.
 */
package org.zendeza.stockpricemonitor.broadcast;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.StandIn;
import org.zendeza.stockpricemonitor.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The intent is limited to this app's package. The payload is sent as a raw string under
	 * com.parse.Data, so broken JSON reaches the receiver unchanged. StandIn.waitFor is called
	 * before the caller checks anything.
	 */
	private void push(String data) throws Exception {
		app.sendBroadcast(new Intent("org.zendeza.stockpricemonitor.PUSH_SYSTEM").setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
		StandIn.waitFor(() -> true);
	}

	private String storedMsg() {
		return PreferenceManager.getDefaultSharedPreferences(app).getString("system_push_msg", null);
	}

	// a system message shows on the main screen until dismissed, then stays read
	@Test
	public void systemMessageShownUntilDismissed() throws Exception {
		push("{\"system_push_msg\":\"系統維護公告\",\"system_push_code\":5}");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View bar = activity.findViewById(R.id.layoutSystemPushMsg);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("系統維護公告", ((TextView) activity.findViewById(R.id.tvSystemPushMsg)).getText().toString());
		activity.findViewById(R.id.btnDismissSystemPushMsg).performClick();
		StandIn.waitFor(() -> true);
		// Dismissing records the shown message's code, 5, as the read code. The default 0 stands
		// for nothing read.
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getLong("read_system_push_code", 0));
		assertEquals(View.GONE, bar.getVisibility());
		// A second activity is built with fresh views, so its hidden bar can only come from the
		// stored read code.
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, later.findViewById(R.id.layoutSystemPushMsg).getVisibility());
	}

	// rules: equal or older codes, a missing field, a non-numeric code, bad JSON and no payload keep the stored message
	@Test
	public void onlyNewerCompleteMessagesReplaceTheStoredOne() throws Exception {
		// Trace: A with code 5 is stored. B repeats code 5, C has the older code 3, D has no code,
		// the next push has no message, E has a non-numeric code, then bad JSON, then no extra at
		// all. None of these replace A/5. F with code 6 finally does.
		push("{\"system_push_msg\":\"A\",\"system_push_code\":5}");
		push("{\"system_push_msg\":\"B\",\"system_push_code\":5}");
		push("{\"system_push_msg\":\"C\",\"system_push_code\":3}");
		push("{\"system_push_msg\":\"D\"}");
		push("{\"system_push_code\":9}");
		push("{\"system_push_msg\":\"E\",\"system_push_code\":\"x\"}");
		push("{not json");
		app.sendBroadcast(new Intent("org.zendeza.stockpricemonitor.PUSH_SYSTEM").setPackage(app.getPackageName()));
		StandIn.waitFor(() -> true);
		assertEquals("A", storedMsg());
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getLong("system_push_code", 0));
		push("{\"system_push_msg\":\"F\",\"system_push_code\":6}");
		assertEquals("F", storedMsg());
	}
}
