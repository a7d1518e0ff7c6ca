/*
 * Opens and versions stocks.db: creates Stock_Reminder and Reminder_Logs, migrates version 1 to 2,
 * and offers row helpers for reminders. Reads use getReadableDatabase and writes use
 * getWritableDatabase. Cursors returned by query and getAllReminders stay open until the caller
 * closes them. The sort_by column sets display order, and updateSortByByDbIdLnkLst and
 * switchSortBy maintain it.
 */
package org.zendeza.stockpricemonitor.dbo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;
import java.util.LinkedList;

import org.zendeza.stockpricemonitor.Constants;
import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.entity.ReminderDbInsertResultSet;
import org.zendeza.stockpricemonitor.entity.StockNameIdMapper;

public class ReminderDbHelper extends SQLiteOpenHelper{

	public ReminderDbHelper(Context context)
    {
		// Version 2. An existing file at a lower version makes onUpgrade run on first open.
		super(context, "stocks.db", null, 2);
    }
	
	@Override
    public void onCreate(SQLiteDatabase db)
	{
		Utils.makeLogInfo("Creating db now!!");
        // Both tables are created in one transaction. An exception is logged and not rethrown, and
        // since setTransactionSuccessful is then skipped, neither table is kept.
        try 
        {
        	db.beginTransaction();
        	
        	// Create All Tables
        	db.execSQL(Constants.Db.Table.CREATE_TABLE_SQL_REMINDER);
            db.execSQL("CREATE TABLE IF NOT EXISTS Reminder_Logs (  _id         INTEGER         PRIMARY KEY AUTOINCREMENT,  stock_type     VARCHAR( 20 )   NOT NULL,  tse_type   INTEGER        DEFAULT ( 0 )   NOT NULL,  internalGoodsId   VARCHAR( 50 )   NOT NULL,  serverId   VARCHAR( 50 )   NOT NULL,  displayName   VARCHAR( 50 )   NOT NULL,  cost REAL,  condition1   VARCHAR( 35 ),  condition2   VARCHAR( 10 ),  conditionValue REAL,  lastCurrentPrice REAL,  lastCurrentLastDayPrice REAL,  lastIsTodayFrozen   INTEGER        DEFAULT ( 0 ),  lastNotifyTime   INTEGER        DEFAULT ( 0 ) );");
            
            db.setTransactionSuccessful();
        } 
        catch (Exception e) 
        {
        	Utils.makeLogInfo("Error on creating db!!");
        } 
        finally 
        {
        	db.endTransaction();
        }
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Utils.makeLogInfo("[DB]Upgrading db now!!");
		// Only oldVersion 1 is handled. For 1 to 2 it adds sort_by (default 9999) and two integer
		// columns defaulting to 0, then sets sort_by to each row's _id so existing rows keep their
		// insertion order.
		if(newVersion > oldVersion)
		{
			if(oldVersion == 1)
			{
				// Procedure 1: Upgrade from 1 to 2. 
				// 			    1. add column --> sort_by
				// 				2. set sort_by of all rows to _id 
				Utils.makeLogInfo("[DB]Upgrading Procedure 1");
				// The upgrade steps share one transaction, so a failure logs and discards them
				// all.
				try 
		        {
		        	db.beginTransaction();
		        	
		        	// Create column 'sort_by'
		        	db.execSQL("ALTER TABLE Stock_Reminder ADD COLUMN sort_by integer DEFAULT 9999");
		        	
		        	// Create column 'tmpcol1' & 'tmpcol2'
		        	db.execSQL("ALTER TABLE Stock_Reminder ADD COLUMN tmpcol1 integer DEFAULT 0");
		        	db.execSQL("ALTER TABLE Stock_Reminder ADD COLUMN tmpcol2 integer DEFAULT 0");

		        	// set sort_by of all rows to _id 
		        	db.execSQL("UPDATE Stock_Reminder SET sort_by=_id");
		            
		            db.setTransactionSuccessful();
		        } 
		        catch (Exception e) 
		        {
		        	Utils.makeLogInfo("Error on upgrading db!!");
		        } 
		        finally 
		        {
		        	db.endTransaction();
		        }
			}
		}
	}
	
	
	public void delete(String table, String whereClause, String[] whereArgs)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.delete(table, whereClause, whereArgs);
	}
	

	// most general execution
	public void execSQL(String sql, Object[] args)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql, args);
	}
	
	// read only and can be called in background thread
	public Cursor query(String sql, String[] bindArgs)
	{
		// Runs raw SQL with bound arguments. The caller owns and must close the returned cursor.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, bindArgs);
		return cursor;
	}
	
	
	public boolean updateReminder(ContentValues cv, int ReminderId)
	{
		boolean boolTransactionStatus = false;
		// True when at least one row changed; an unknown id gives false.
		int update_rows = getWritableDatabase().update("Stock_Reminder", cv, "_id=?", new String[]{String.valueOf(ReminderId)});
		if(update_rows >= 1)
		{
			boolTransactionStatus = true;
		}
		return boolTransactionStatus;
	}
	
	/**
	 * Returns the highest _id currently in Stock_Reminder, or 0 when the table is empty. The
	 * cursor is closed here.
	 */
	public long getLastInsertedIdInDb()
	{
		long last_inserted_id = 0L;
		String sql = "SELECT _id from Stock_Reminder order by _id DESC limit 1";
		Cursor cursor = query(sql, null);
		if(cursor!=null)
		{
			if (cursor.moveToFirst())
			{
				last_inserted_id = cursor.getLong(cursor.getColumnIndex("_id"));
			}
			cursor.close();
		}
		return last_inserted_id;
	}
	
	/**
	 * Returns -1 when no row has this id.
	 */
	public long getStockSortByByDbId(long stockDbId)
	{
		long sort_by = -1L;
		String sql = "SELECT sort_by from Stock_Reminder where _id=?";
		Cursor cursor = query(sql, new String[]{String.valueOf(stockDbId)});
		if(cursor!=null)
		{
			if (cursor.moveToFirst())
			{
				sort_by = cursor.getLong(cursor.getColumnIndex("sort_by"));
			}
			cursor.close();
		}
		return sort_by;
	}
	
	
	public ReminderDbInsertResultSet insertReminder(ContentValues cv)
	{
		// insert returns -1 on failure, which becomes a false result carrying 9999 instead of an
		// id. Callers must check the flag before using the id.
		long last_inserted_id = getWritableDatabase().insert("Stock_Reminder", null, cv);
		if(last_inserted_id == -1)
		{
			// insert fail
			return new ReminderDbInsertResultSet(false, 9999L);
		}
		else
		{
			return new ReminderDbInsertResultSet(true, last_inserted_id);
		}
	}
	
	
	public SQLiteDatabase getDb()
    {
    	return getWritableDatabase();
    }
	
	/**
	 * Deletes the row; an unknown id deletes nothing.
	 */
	public void removeReminderByDbId(long stockDbId)
	{
		delete("Stock_Reminder", "_id=?", new String[]{String.valueOf(stockDbId)});
	}
	
	/**
	 * Only sets enable to 0 and keeps the row. isAnyProductToRemind counts only rows with
	 * enable=1. Returns false when no row matched.
	 */
	public boolean disableReminderByDbId(long stockDbId)
	{
		boolean boolTransactionStatus = false;
		ContentValues cv = new ContentValues();
		cv.put("enable", 0);
		
		int update_rows = getWritableDatabase().update("Stock_Reminder", cv, "_id=?", new String[]{String.valueOf(stockDbId)});
		if(update_rows >= 1)
		{
			boolTransactionStatus = true;
		}
		return boolTransactionStatus;
	}
	
	/**
	 * Renumbers sort_by as 1, 2, 3… in list order. For example, [7, 3, 5] gives _id 7 the value 1,
	 * _id 3 the value 2 and _id 5 the value 3. A null or empty list does nothing. One compiled
	 * statement is rebound for each id inside a single transaction. An exception propagates to the
	 * caller, and endTransaction discards the partial renumbering.
	 */
	public void updateSortByByDbIdLnkLst(LinkedList<Integer> lnklstDbId)
	{
		if(lnklstDbId!=null && !lnklstDbId.isEmpty())
		{
			long newSortBy = 1L;
	
			SQLiteDatabase db = getDb();
			try {
				db.beginTransaction();
				// Create a SQL statement to update sortby
				SQLiteStatement stmtUpdateSortBy = db.compileStatement("UPDATE Stock_Reminder SET sort_by=? where _id=?");
				for(int eachDbId : lnklstDbId)
				{
					stmtUpdateSortBy.bindLong(1, newSortBy);
					stmtUpdateSortBy.bindLong(2, eachDbId);
					stmtUpdateSortBy.execute();
					newSortBy++;
				}
				stmtUpdateSortBy.close();
			
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}	
	}
	
	/**
	 * Two independent updates with no transaction around them, using orders the caller supplies,
	 * so the first can persist if the second fails.
	 */
	public void switchSortBy(int A_DbId, int B_DbId, int A_NewOrder, int B_NewOrder)
	{
		ContentValues cvA = new ContentValues();
		cvA.put("sort_by", A_NewOrder);
		getWritableDatabase().update("Stock_Reminder", cvA, "_id=?", new String[]{String.valueOf(A_DbId)});
		
		ContentValues cvB = new ContentValues();
		cvB.put("sort_by", B_NewOrder);
		getWritableDatabase().update("Stock_Reminder", cvB, "_id=?", new String[]{String.valueOf(B_DbId)});
	}
	
	
	/**
	 * must called from non-main thread
	 */
	public boolean isAnyProductToRemind()
    {
    	// Loads all enabled rows only to count them, then closes the cursor.
    	Cursor reminderCursor = getDb().query("Stock_Reminder", null, "enable=1", null, null, null, null);
    	if(reminderCursor == null)
    	{
    		return false;
    	}
    	else
    	{
    		boolean anyToRemind = reminderCursor.getCount()>0;
    		reminderCursor.close();
    		return anyToRemind;
    	}
    }
	
	/**
	 * Returns null when no row has this id.
	 */
	public StockNameIdMapper getReminderByDbId(long DbId)
    {
		StockNameIdMapper mapper = null;
    	// Maps only the first matching row, and the cursor is closed whether or not a row was
    	// found.
    	Cursor reminderCursor = getDb().query("Stock_Reminder", null, "_id=?", new String[]{String.valueOf(DbId)}, null, null, null);
    	if(reminderCursor != null && reminderCursor.moveToFirst())
    	{
    		mapper = StorageToEntityBridge.createStockNameIdMapperByCursor(reminderCursor);
    	}
    	if(reminderCursor != null)
    	{
    		reminderCursor.close();
    	}
    	
    	return mapper;
    }
	
	public boolean extendRemindTimeUntil(long DbId, long remindMeSeconds)
	{
		// Snooze from now. For example, now 1000 and remindMeSeconds 600 store 1600. Setting
		// remind_type 2 and clearing hasNotify lets the reminder fire again after that time.
		long currentTimeInSecs = Utils.getCurrentAndroidSystemTimestampInSecs();
		long extendToTimeInSecs = currentTimeInSecs+remindMeSeconds;
		
		ContentValues cv = new ContentValues();
		cv.put("remindMeAfterTimeInt", extendToTimeInSecs);
		cv.put("remind_type", 2);
		cv.put("hasNotify", 0);
		
		int update_rows = getWritableDatabase().update("Stock_Reminder", cv, "_id=?", new String[]{String.valueOf(DbId)});
		if(update_rows >= 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean extendRemindDaysUntil(long DbId, int added_days) throws IllegalArgumentException
	{
		// Targets 09:00:00.000 local time, added_days days from today. For example, 1 means
		// tomorrow at 09:00, and 0 means today at 09:00 even if that time has passed. The value is
		// stored in seconds, like extendRemindTimeUntil.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, added_days);
		cal.set(Calendar.HOUR_OF_DAY, 9);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		ContentValues cv = new ContentValues();
		cv.put("remindMeAfterTimeInt", cal.getTimeInMillis()/1000L);
		cv.put("remind_type", 2);
		cv.put("hasNotify", 0);
		
		int update_rows = getWritableDatabase().update("Stock_Reminder", cv, "_id=?", new String[]{String.valueOf(DbId)});
		if(update_rows >= 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	

	
	public Cursor getAllReminders()
	{
		// Ties in sort_by, such as several rows still at the 9999 default, are ordered by _id. The
		// caller must close the cursor.
		String sqlGetAllReminders = "select * from Stock_Reminder order by sort_by asc, _id asc";
		Cursor cursorGetAllReminders = query(sqlGetAllReminders, null);
		
		return cursorGetAllReminders;
	}
	
	public int getAllProductCount()
	{
		String sqlGetAllProductCount = "select * from Stock_Reminder";
		// Counts by loading every row, then closes the cursor.
		Cursor cursorAllCount = query(sqlGetAllProductCount, null);
		int allProductCount = cursorAllCount.getCount();
		cursorAllCount.close();
		
		return allProductCount;
	}
}
