/*
 * Hand-builds a version-1 stocks.db before ReminderDbHelper opens it, so opening the helper runs
 * its upgrade to version 2. The test then checks the new columns, the stored version and the
 * lookup of an absent id.
 */
package org.zendeza.stockpricemonitor.dbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zendeza.stockpricemonitor.Constants;

@RunWith(RobolectricTestRunner.class)
public class ReminderDbHelperTest {

	@Test // a version-1 table is upgraded: sort_by = _id for old rows, tmpcol1/2 added; a missing id gives null
	public void upgradeFromVersion1() {
		Context ctx = RuntimeEnvironment.getApplication();
		File path = ctx.getDatabasePath("stocks.db");
		path.getParentFile().mkdirs();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(path, null);
		// The regex drops sort_by and the rest of its line from the current create statement and
		// closes the statement with " );". This leaves the older table without the columns that
		// the upgrade must add.
		v1.execSQL(Constants.Db.Table.CREATE_TABLE_SQL_REMINDER.replaceAll(",\\s+sort_by.*", " );"));
		for (int id : new int[]{5, 9})
			v1.execSQL("INSERT INTO Stock_Reminder (_id, stock_type, serverId, internalGoodsId, displayName) VALUES (?, 'tse', 'tse_2330', '2330', '台積電')", new Object[]{id});
		// Writes user_version 1, which makes the helper treat the file as an old version.
		v1.setVersion(1);
		v1.close();

		ReminderDbHelper db = new ReminderDbHelper(ctx);
		Cursor c = db.query("SELECT _id, sort_by, tmpcol1, tmpcol2 FROM Stock_Reminder ORDER BY _id", null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext())
			rows.append(c.getInt(0)).append(',').append(c.getInt(1)).append(',').append(c.getInt(2)).append(',').append(c.getInt(3)).append(';');
		c.close();
		// Rows 5 and 9 get sort_by equal to their _id. The tmpcol values read 0, and getInt also
		// returns 0 for a NULL column, so this does not tell 0 from NULL.
		assertEquals("5,5,0,0;9,9,0,0;", rows.toString());
		assertEquals(2, db.getDb().getVersion());
		// Id 7 lies between 5 and 9 but was never inserted.
		assertNull(db.getReminderByDbId(7));
		db.close();
	}
}
