/*
 * Drives AddReminderActivity through Robolectric against the stub server. Each test fills fields,
 * picks spinner positions, clicks the add button, and then checks either the latest dialog message
 * or the single stored Stock_Reminder row. open() builds the activity and settles the main looper.
 * Expected rows list the COLS values joined by '|', and result codes 88 (add) and 168 (modify) are
 * checked along with finishing.
 */
package org.zendeza.stockpricemonitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.StandIn;
import org.zendeza.stockpricemonitor.dbo.ReminderDbHelper;

@RunWith(RobolectricTestRunner.class)
public class AddReminderActivityTest {
	/**
	 * Order here sets the layout of every expected row string. Reordering changes all of them.
	 */
	private static final String[] COLS = {"stock_type", "tse_type", "serverId", "internalGoodsId", "displayName",
			"condition1", "condition2", "conditionValue", "cost", "hasNotify"};
	private Context ctx;
	private Activity a;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		ctx = RuntimeEnvironment.getApplication();
	}

	private void open(Intent intent) {
		a = Robolectric.buildActivity(AddReminderActivity.class, intent).setup().get();
		settle();
	}

	private static void settle() {
		// Advances the main looper's clock by 500 ms and runs delayed tasks due in that span. It
		// does not wait for real background threads, which is why network-bound steps use
		// StandIn.waitFor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private EditText et(int id) {
		return (EditText) a.findViewById(id);
	}

	private void select(int spinnerId, int position) {
		((Spinner) a.findViewById(spinnerId)).setSelection(position);
		settle();
	}

	private void add(String conditionValue) {
		et(R.id.etConditionPrice).setText(conditionValue);
		a.findViewById(R.id.btnAddCondition).performClick();
	}

	private String dialog() {
		// Compares only the latest dialog, so each check must follow the click that raised it.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private int count() {
		return new ReminderDbHelper(ctx).getAllProductCount();
	}

	private String row() {
		Cursor c = new ReminderDbHelper(ctx).getAllReminders();
		// Requires exactly one stored reminder.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		StringBuilder s = new StringBuilder();
		for (String col : COLS) {
			int i = c.getColumnIndexOrThrow(col);
			// FLOAT columns go through getDouble, so a stored 3 reads "3.0". Integer columns read
			// via getString, for example "1".
			s.append(c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(c.getDouble(i)) : c.getString(i)).append('|');
		}
		c.close();
		return s.toString();
	}

	private void assertAdded(String expectedRow) {
		assertEquals(expectedRow, row());
		assertEquals(88, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test // keyword + add button → search list from the stand-in → picked stock stored
	public void addStockByKeywordThroughSearchList() throws Exception {
		open(null);
		et(R.id.etGoods).setText("台積");
		select(R.id.spinnerCondition1, 5);
		select(R.id.spinnerCondition2, 1);
		add("3");
		// Waits for a dialog that holds lsvStockResult, which is the search list rather than a
		// message box.
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lsvStockResult) != null);
		ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lsvStockResult);
		// The stub returns exactly one match for this keyword.
		assertEquals(1, list.getAdapter().getCount());
		// performItemClick needs a row view, so one is built from the adapter.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Spinner positions 5 and 1 are stored as up_percent and <=. Cost stays 0.0 because
		// etPrice was never filled.
		assertAdded("tse|1|tse_2330|2330|台積電|up_percent|<=|3.0|0.0|0|");
	}

	@Test // auto-complete pick → cost filled from the stand-in's quote → stored with that cost
	public void addStockThroughAutoCompleteFillsCost() throws Exception {
		open(null);
		AutoCompleteTextView goods = (AutoCompleteTextView) et(R.id.etGoods);
		goods.setText("2330");
		// Typing triggers a lookup on the server. The wait ends once the suggestion adapter has
		// rows.
		StandIn.waitFor(() -> goods.getAdapter().getCount() > 0);
		// The listener is called directly for position 0, passing null for the parent and the
		// view.
		goods.getOnItemClickListener().onItemClick(null, null, 0, 0);
		StandIn.waitFor(() -> et(R.id.etPrice).length() > 0);
		add("1100");
		// Condition spinners were left at their defaults, stored as deal and >=. The cost 1085.0
		// comes from the quote written into etPrice.
		assertAdded("tse|1|tse_2330|2330|台積電|deal|>=|1100.0|1085.0|0|");
	}

	@Test // checks: empty keyword, bad cost, empty/zero condition, paid index, free limit; nothing stored
	public void addChecksRefuse() throws Exception {
		open(null);
		add("5");
		assertEquals(ctx.getString(R.string.please_input_stock_keyword), dialog());
		et(R.id.etGoods).setText("2330");
		et(R.id.etPrice).setText("abc");
		add("5");
		assertEquals(ctx.getString(R.string.number_format_wrong_msg, ctx.getString(R.string.txtPricePlain)), dialog());
		et(R.id.etPrice).setText("");
		add("");
		assertEquals(ctx.getString(R.string.condition_not_set), dialog());
		add("0");
		assertEquals(ctx.getString(R.string.etconditionvalue_should_not_set_zero), dialog());
		a.findViewById(R.id.rdoGoodsIndex).performClick();
		select(R.id.spinnerGoodsIndex, 10);
		add("5");
		assertEquals(ctx.getString(R.string.err_unable_to_add_paid_spinner_index), dialog());
		assertEquals(0, count());
		// Ten rows inserted directly reach the free limit, so free index position 5 is refused
		// with limit "10" and the activity stays open.
		for (int i = 0; i < 10; i++)
			StandIn.insertReminder(ctx, "idx", 0, "DJI", "DJI", "道瓊工業指數", "deal", ">=", 1);
		select(R.id.spinnerGoodsIndex, 5);
		add("5");
		assertEquals(ctx.getString(R.string.exceed_max_product_limit, "10"), dialog());
		assertEquals(10, count());
		assertFalse(a.isFinishing());
	}

	/**
	 * Waits until etPrice shows exactly the expected cost text, proving the index quote arrived
	 * before the add.
	 */
	private void addIndex(int position, String cost) throws Exception {
		open(null);
		a.findViewById(R.id.rdoGoodsIndex).performClick();
		select(R.id.spinnerGoodsIndex, position);
		StandIn.waitFor(() -> cost.equals(et(R.id.etPrice).getText().toString()));
		add("100");
	}

	@Test // non-Taiwan index, cost from the stand-in's index list
	public void addIndexFromIndexList() throws Exception {
		// Position 5 stores tse_type 0, and position 0 below stores tse_type 1 with serverId
		// tse_t00, as the expected rows show.
		addIndex(5, "48000.5");
		assertAdded("idx|0|DJI|DJI|道瓊工業指數|deal|>=|100.0|48000.5|0|");
	}

	@Test // Taiwan index, cost from the stock-like quote
	public void addTaiwanIndexFromQuote() throws Exception {
		addIndex(0, "23456.78");
		assertAdded("idx|1|tse_t00|TWSE|加權指數|deal|>=|100.0|23456.78|0|");
	}

	@Test // modify shows the stored reminder, updates it (hasNotify reset), result 168; a missing dbid finishes
	public void modifyUpdatesRowAndMissingRowFinishes() throws Exception {
		// hasNotify is forced to 1 so the later row can show the update resets it to 0.
		int id = StandIn.insertReminder(ctx, "tse", 1, "tse_2330", "2330", "台積電", "up_percent", ">", 3);
		new ReminderDbHelper(ctx).execSQL("UPDATE Stock_Reminder SET hasNotify=1", new Object[0]);
		Intent modify = new Intent(ctx, AddReminderActivity.class).putExtra("mode", "modify");
		// dbid is passed as a long extra.
		open(modify.putExtra("dbid", (long) id));
		assertEquals("台積電(2330)", ((TextView) a.findViewById(R.id.tvModifyGoodsItem)).getText().toString());
		// The stored value 3.0 is shown as "3".
		assertEquals("3", et(R.id.etConditionPrice).getText().toString());
		add("4");
		assertEquals("tse|1|tse_2330|2330|台積電|up_percent|>|4.0|0.0|0|", row());
		assertEquals(168, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		// The database holds only the row inserted above, so id + 1 does not exist. create() alone
		// already leaves the activity finishing.
		modify.putExtra("dbid", (long) id + 1);
		assertTrue(Robolectric.buildActivity(AddReminderActivity.class, modify).create().get().isFinishing());
	}
}
