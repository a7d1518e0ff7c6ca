/*
 * Turns Stock_Reminder rows into StockNameIdMapper objects. prepareStockQuoteStructureByCursor
 * walks a whole cursor, and createStockNameIdMapperByCursor maps the current row;
 * ReminderDbHelper.getReminderByDbId also calls the latter. Columns are found by name, so cursors
 * must include every column read here, as the all-column queries in ReminderDbHelper do.
 */
package org.zendeza.stockpricemonitor.dbo;

import android.database.Cursor;

import java.util.ArrayList;

import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.entity.StockNameIdMapper;

public class StorageToEntityBridge {

	public static ArrayList<StockNameIdMapper> prepareStockQuoteStructureByCursor(Cursor cursor)
	{
		ArrayList<StockNameIdMapper> quoteStocks = new ArrayList<StockNameIdMapper>();
		// A null or empty cursor gives an empty list. The cursor ends past its last row and is not
		// closed here, so the caller still owns it.
		if (cursor != null && cursor.moveToFirst()) {
			do 
			{
				// A row whose mapping throws is dropped and the walk continues, so the list can be
				// shorter than the cursor's row count.
				try
				{
					StockNameIdMapper mapper = createStockNameIdMapperByCursor(cursor);
					quoteStocks.add(mapper);
				}
				catch(Exception ex)
				{					
					// skip rows that cannot be read
				}
			} while (cursor.moveToNext());
		}
		
		return quoteStocks;
	}	
	
	
	public static StockNameIdMapper createStockNameIdMapperByCursor(Cursor cursor)
	{
		// Reads only the current row and does not move the cursor.
		StockNameIdMapper mapper = new StockNameIdMapper();
		mapper.setDbId(cursor.getInt(cursor.getColumnIndex("_id")));
		mapper.setStock_type(cursor.getString(cursor.getColumnIndex("stock_type")));
		mapper.setTse_type(cursor.getInt(cursor.getColumnIndex("tse_type")));
		mapper.setDisplayName(cursor.getString(cursor.getColumnIndex("displayName")));
		mapper.setServerId(cursor.getString(cursor.getColumnIndex("serverId")));
		mapper.setInternalGoodsId(cursor.getString(cursor.getColumnIndex("internalGoodsId")));
		mapper.setCondition1(cursor.getString(cursor.getColumnIndex("condition1")));
		mapper.setCondition2(cursor.getString(cursor.getColumnIndex("condition2")));
		mapper.setConditionValue(cursor.getDouble(cursor.getColumnIndex("conditionValue")));
		mapper.setCost(cursor.getDouble(cursor.getColumnIndex("cost")));
		// hasNotify and enable are stored as integers and turned into booleans through the Utils
		// helper.
		mapper.setNotify(Utils.getBooleanByIntIfTrueThen1FalseThen0(cursor.getInt(cursor.getColumnIndex("hasNotify"))));
		mapper.setEnable(Utils.getBooleanByIntIfTrueThen1FalseThen0(cursor.getInt(cursor.getColumnIndex("enable"))));
		mapper.setRemind_type(cursor.getInt(cursor.getColumnIndex("remind_type")));
		
		mapper.setRemindMeAfterTimeInt(cursor.getLong(cursor.getColumnIndex("remindMeAfterTimeInt")));
		return mapper;
	}
}
