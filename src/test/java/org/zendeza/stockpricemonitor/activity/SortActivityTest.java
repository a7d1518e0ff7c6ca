/*
 * Loads three reminder rows into SortActivity and reorders them by calling the DragSortListView
 * drop listener directly. It then checks that the new order is written to each row's sort_by
 * column, either by the save button or by answering yes in the leave dialog. sort_by is numbered
 * from 1 in list order, and MainActivity then lists the rows in that order.
 */
package org.zendeza.stockpricemonitor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.zendeza.stockpricemonitor.StandIn.column;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SortActivityTest {
	private Application app;
	private int a, b, c;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
		a = StandIn.insertReminder(app, "tse", 1, "tse_2330", "2330", "台積電", "deal", ">=", 5000);
		b = StandIn.insertReminder(app, "tse", 1, "tse_2317", "2317", "鴻海", "deal", ">=", 5000);
		c = StandIn.insertReminder(app, "tse", 2, "otc_6488", "6488", "環球晶", "deal", ">=", 5000);
	}

	/**
	 * drop(from, to) moves the item at from to position to. Dragging 0 to 2 turns a, b, c into b,
	 * c, a, and dragging 2 to 0 turns it into c, a, b.
	 */
	private static SortActivity startAndDrag(int from, int to) {
		SortActivity sort = Robolectric.buildActivity(SortActivity.class).setup().get();
		DragSortListView list = (DragSortListView) sort.findViewById(android.R.id.list);
		((DragSortListView.DropListener) list.getInputAdapter()).drop(from, to);
		return sort;
	}

	// a dragged order is saved to sort_by and the main list follows it
	@Test
	public void savedOrderIsListedOnMainScreen() throws Exception {
		SortActivity sort = startAndDrag(0, 2);
		sort.findViewById(R.id.btnSaveNewSortOrder).performClick();
		assertTrue(sort.isFinishing());
		assertEquals(1L, column(app, b, "sort_by"));
		assertEquals(2L, column(app, c, "sort_by"));
		assertEquals(3L, column(app, a, "sort_by"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.lsvReminders);
		// getItemIdAtPosition returns the row id, so comparing it with the inserted ids checks the
		// on-screen order.
		assertEquals(b, list.getItemIdAtPosition(0));
		assertEquals(c, list.getItemIdAtPosition(1));
		assertEquals(a, list.getItemIdAtPosition(2));
		// After the main screen loads, the test waits until lastQuoteStatus of row a becomes 2.
		StandIn.waitFor(() -> column(app, a, "lastQuoteStatus") == 2);
	}

	// leaving with unsaved changes asks; "yes" saves before closing
	@Test
	public void homeWithUnsavedChangesAsksToSave() {
		SortActivity sort = startAndDrag(2, 0);
		shadowOf(sort).clickMenuItem(android.R.id.home);
		// With unsaved changes, pressing home must open a dialog instead of finishing.
		assertFalse(sort.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The "yes" answer sits on the negative button, so the label check guards against pressing
		// the wrong one.
		Button yes = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(app.getString(R.string.yes), yes.getText().toString());
		yes.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1L, column(app, c, "sort_by"));
		assertEquals(2L, column(app, a, "sort_by"));
		assertTrue(sort.isFinishing());
	}
}
