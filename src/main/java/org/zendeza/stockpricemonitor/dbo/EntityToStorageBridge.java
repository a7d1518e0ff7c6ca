/*
 * Writes the outcome of a quote round back to SQLite: success details, failure marks, or
 * notification flags plus a log row per matched stock. Each method wraps every row of the batch in
 * one transaction and returns true only if the whole loop finished. Any exception is logged and
 * returns false, and because setTransactionSuccessful was skipped, endTransaction in finally
 * discards the whole batch. The caller supplies the open database, and this code never closes it.
 */
package org.zendeza.stockpricemonitor.dbo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.entity.StockNameIdMapper;

public class EntityToStorageBridge {

	public static boolean persistQuoteSuccessTransaction(Context context, SQLiteDatabase dbManager, ArrayList<StockNameIdMapper> quoteStocks)
	{
		boolean boolTransactionStatus = false;
		dbManager.beginTransaction();
		try
		{  			   
			for (StockNameIdMapper quoteStocksMapper : quoteStocks)
			{
				// Update table for this stock quote detail
				ContentValues cvUpdate = new ContentValues();
				
				// Pre-open rows record only the pre-open price and status 2 and keep the previous
				// last-price fields. Other rows store the current and previous-day prices, the
				// frozen flag as 1 or 0, and a success time in seconds. They also get status 3 if
				// the quote could not be fetched, otherwise 2, and nowPreOpen is cleared.
				if(quoteStocksMapper.isNowPreOpen())
				{
					cvUpdate.put("nowPreOpen", 1);
					cvUpdate.put("preOpenPrice", quoteStocksMapper.getPreOpenPrice());
					cvUpdate.put("lastQuoteStatus", 2);
				}
				else
				{
					cvUpdate.put("lastCurrentPrice", quoteStocksMapper.getCurrentPrice());
					cvUpdate.put("lastCurrentLastDayPrice", quoteStocksMapper.getCurrentLastDayPrice());
					cvUpdate.put("lastIsTodayFrozen", Utils.getIntByBooleanIfTrueThen1FalseThen0(quoteStocksMapper.getFrozen()));
					cvUpdate.put("lastQuoteStatus", (quoteStocksMapper.getUnable_to_get_quote())?3:2);	
					cvUpdate.put("lastQuoteUpdateSuccessTimeInt", Utils.getCurrentAndroidSystemTimestampInSecs());
					cvUpdate.put("nowPreOpen", 0);
				}
				// Keyed by _id. An id with no matching row updates zero rows without an error.
				// Calling toString on a null id throws, which sends the whole batch to the catch.
				dbManager.update("Stock_Reminder", cvUpdate, "_id=?", new String[]{quoteStocksMapper.getDbId().toString()});
			}
			// Must follow the loop, because endTransaction keeps the writes only when this was
			// reached.
			dbManager.setTransactionSuccessful();
			boolTransactionStatus = true;
		}
		catch(Exception ex)
		{
			boolTransactionStatus = false;
			Utils.makeLogInfo("DB: Error on persistQuoteSuccessTransaction!");
		}
		finally 
		{
			dbManager.endTransaction();
		}

		return boolTransactionStatus;
	}

	/**
	 * Marks each stock with status 1 and a failure time in seconds, leaving its last price and
	 * success time untouched.
	 */
	public static boolean persistQuoteFailTransaction(Context context, SQLiteDatabase dbManager, ArrayList<StockNameIdMapper> quoteStocks)
	{
		boolean boolTransactionStatus = false;
		dbManager.beginTransaction();
		try
		{  			   
			for (StockNameIdMapper quoteStocksMapper : quoteStocks)
			{
				// Update table for this stock quote detail
				ContentValues cvUpdate = new ContentValues();
				cvUpdate.put("lastQuoteStatus", 1);	
				cvUpdate.put("lastQuoteUpdateFailTimeInt", Utils.getCurrentAndroidSystemTimestampInSecs());
				dbManager.update("Stock_Reminder", cvUpdate, "_id=?", new String[]{quoteStocksMapper.getDbId().toString()});
			}
			dbManager.setTransactionSuccessful();
			boolTransactionStatus = true;
		}
		catch(Exception ex)
		{
			boolTransactionStatus = false;
			Utils.makeLogInfo("DB: Error on persistQuoteFailTransaction!");
		}
		finally 
		{
			dbManager.endTransaction();
		}

		return boolTransactionStatus;
	}
	
	
	/**
	 * For each matched stock, sets hasNotify and lastNotifyTime on its Stock_Reminder row and
	 * appends a snapshot of its condition and prices to Reminder_Logs, both inside the same
	 * transaction.
	 */
	public static boolean persistConditionMatchNotifyOn(Context context, SQLiteDatabase dbManager, ArrayList<StockNameIdMapper> quoteStocks)
	{
		boolean boolTransactionStatus = false;
		dbManager.beginTransaction();
		try
		{  			   
			for (StockNameIdMapper quoteStocksMapper : quoteStocks)
			{
				// Update table for this stock quote detail
				ContentValues cvUpdateStock = new ContentValues();
				cvUpdateStock.put("hasNotify", 1);	
				cvUpdateStock.put("lastNotifyTime", Utils.getCurrentAndroidSystemTimestampInSecs());
				dbManager.update("Stock_Reminder", cvUpdateStock, "_id=?", new String[]{quoteStocksMapper.getDbId().toString()});
				
				ContentValues cvUpdateReminder = new ContentValues();
				cvUpdateReminder.put("stock_type", quoteStocksMapper.getStock_type());
				cvUpdateReminder.put("tse_type", quoteStocksMapper.getTse_type());
				cvUpdateReminder.put("internalGoodsId", quoteStocksMapper.getInternalGoodsId());
				cvUpdateReminder.put("serverId", quoteStocksMapper.getServerId());
				cvUpdateReminder.put("displayName", quoteStocksMapper.getDisplayName());
				cvUpdateReminder.put("cost", quoteStocksMapper.getCost());
				cvUpdateReminder.put("condition1", quoteStocksMapper.getCondition1());
				cvUpdateReminder.put("condition2", quoteStocksMapper.getCondition2());
				cvUpdateReminder.put("conditionValue", quoteStocksMapper.getConditionValue());
				cvUpdateReminder.put("lastCurrentPrice", quoteStocksMapper.getCurrentPrice());
				cvUpdateReminder.put("lastCurrentLastDayPrice", quoteStocksMapper.getCurrentLastDayPrice());
				cvUpdateReminder.put("lastIsTodayFrozen", Utils.getIntByBooleanIfTrueThen1FalseThen0(quoteStocksMapper.getFrozen()));
				cvUpdateReminder.put("lastNotifyTime", Utils.getCurrentAndroidSystemTimestampInSecs());
				
				// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so a
				// failed log insert does not reach the catch or discard the batch.
				dbManager.insert("Reminder_Logs", null, cvUpdateReminder);
				
				Utils.makeLogInfo("Match:"+quoteStocksMapper.getInternalGoodsId());
			}
			dbManager.setTransactionSuccessful();
			boolTransactionStatus = true;
		}
		catch(Exception ex)
		{
			boolTransactionStatus = false;
			Utils.makeLogInfo("DB: Error on persistConditionMatchNotifyOn!");
		}
		finally 
		{
			dbManager.endTransaction();
		}

		return boolTransactionStatus;
	}
}
