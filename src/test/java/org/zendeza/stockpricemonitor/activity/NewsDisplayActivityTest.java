/*
 * Opens NewsDisplayActivity with a goods id, a display name and a stock type after
 * StandIn.start(). It then polls until the activity's load fills lsvNews or raises a dialog.
 * open() stores the activity and its list in fields, so each call replaces the previous ones, and
 * errorPaths reuses them across several starts. StandIn.waitFor is needed because the list is
 * filled only after setup() returns; an assertion made directly after setup() would see no adapter
 * yet.
 */
package org.zendeza.stockpricemonitor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class NewsDisplayActivityTest {
	private NewsDisplayActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/**
	 * A null name leaves DisplayName out of the intent entirely, which is how the missing-extra
	 * path is reached.
	 */
	private void open(String goodsId, String name, String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDisplayActivity.class)
				.putExtra("InternalGoodsId", goodsId).putExtra("Stock_type", type);
		if (name != null)
			intent.putExtra("DisplayName", name);
		activity = Robolectric.buildActivity(NewsDisplayActivity.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.lsvNews);
	}

	/**
	 * Waits for a showing dialog that has exactly the given message and is not the previous
	 * dialog. Passing the last dialog stops the retry check from matching the dialog that was just
	 * answered.
	 */
	private AlertDialog waitForDialog(String message, AlertDialog previous) throws Exception {
		StandIn.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns the shadow's CharSequence message, or null, into text so equals
			// can compare it.
			return d != previous && d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// a tse stock's news by code: listed with title and +8 h date, tap opens the link, refresh reloads
	@Test
	public void tseNewsListedOpenedAndRefreshed() throws Exception {
		open("2330", "台積電", "tse");
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("台積電先進封裝產能再擴充 明年供給倍增", ((TextView) row.findViewById(R.id.tvNewsTitle)).getText().toString());
		assertEquals("2026/12/17  9:02", ((TextView) row.findViewById(R.id.tvNewsDate)).getText().toString());
		shadowOf(list).performItemClick(0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://tw.stock.yahoo.com/news/2330-advanced-packaging-capacity-101502.html", view.getDataString());
		// The first adapter is kept so the refresh wait can tell a new load from the old list,
		// which also has three rows.
		Object first = list.getAdapter();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
		StandIn.waitFor(() -> list.getAdapter() != first && list.getAdapter().getCount() == 3);
	}

	// a non-tse item is fetched by its display name
	@Test
	public void otherNewsByName() throws Exception {
		open("TWSE", "加權指數", "idx");
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
	}

	// errors: unknown stock → retry/close dialog; no news → its dialog; missing extra → toast and finish
	@Test
	public void errorPaths() throws Exception {
		open("9999", "不存在", "tse");
		AlertDialog failed = waitForDialog("無法取得新聞，伺服器暫時沒有回應。", null);
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button retries. The wait requires a new dialog object with the same
		// message, proving a second request ran and failed again.
		AlertDialog again = waitForDialog("無法取得新聞，伺服器暫時沒有回應。", failed);
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StandIn.waitFor(activity::isFinishing);

		open("2412", "中華電", "tse");
		waitForDialog("目前沒有相關新聞。", again);

		open("2330", null, "tse");
		assertEquals("找不到這檔股票", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		ShadowToast.reset();
		// A start with no extras at all must also finish with the same toast; ShadowToast.reset()
		// above ensures the toast checked is a new one rather than the one from the previous
		// start.
		assertTrue(Robolectric.buildActivity(NewsDisplayActivity.class).setup().get().isFinishing());
		assertEquals("找不到這檔股票", ShadowToast.getTextOfLatestToast());
	}

	// leaving the screen before the news arrive drops the request, so nothing reaches the closed screen
	@Test
	public void leavingBeforeTheNewsArriveDropsTheRequest() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDisplayActivity.class)
				.putExtra("InternalGoodsId", "2330").putExtra("DisplayName", "台積電").putExtra("Stock_type", "tse");
		// The activity is created and destroyed without ever resuming. The sleep gives the request
		// time to complete and idle() runs anything it posted, so a null adapter afterwards shows
		// the result never reached the list.
		activity = Robolectric.buildActivity(NewsDisplayActivity.class, intent).create().destroy().get();
		list = (ListView) activity.findViewById(R.id.lsvNews);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(list.getAdapter());
	}
}
