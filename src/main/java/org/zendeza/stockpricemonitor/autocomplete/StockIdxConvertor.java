/*
 * Downloads the full list of stock index quotes, parses the JSON with Gson, and finds one index by
 * its stock number. getAllIdxFromWeb never returns null; an error reply, bad JSON, an empty parse
 * or any other exception all give an empty list.
 */
package org.zendeza.stockpricemonitor.autocomplete;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.entity.StockIndexData;

public class StockIdxConvertor {
	public static ArrayList<StockIndexData> getAllIdxFromWeb(Context context, int timeoutMillis) {
		// The timestamp argument comes from the bytes of StockIndexQueryApi.getGloTimestamp.
		String strResult = Utils.getIndexListFromServer1(context, Utils.getTimestampString(StockIndexQueryApi.getGloTimestamp()), timeoutMillis);
		ArrayList<StockIndexData> resultOnlineResultList = new ArrayList<StockIndexData>();
		
		try {
			// "[error]" is the reply that marks a failed request; it is routed to the empty-list
			// path.
			if (strResult.equals("[error]"))
				throw new Exception();
			
			Gson gson = new Gson();
			ArrayList<StockIndexData> stocks = gson.fromJson(strResult, new TypeToken<ArrayList<StockIndexData>>(){}.getType());
		
			if (stocks != null && !stocks.isEmpty())
				resultOnlineResultList = stocks;
		} catch (JsonSyntaxException e) {
			resultOnlineResultList = new ArrayList<StockIndexData>();
		} catch (Exception e) {
			resultOnlineResultList = new ArrayList<StockIndexData>();
		}
		
		return resultOnlineResultList;
	}
	
	public static StockIndexData getSingleIdx(Context context, String id, int timeoutMillis) {
		// A null id throws here. Both sides drop "&amp;", "amp;" and "&" before comparing, and the
		// first match wins. Returns null when nothing matches.
		id = id.trim();
		
		// The whole list is downloaded even to find a single index.
		ArrayList<StockIndexData> arrAllIdx = getAllIdxFromWeb(context, timeoutMillis);
		for (StockIndexData data : arrAllIdx) {
			if (data.getStockNo().trim().replace("&amp;", "").replace("amp;", "").replace("&", "").equals(id.replace("&amp;", "").replace("amp;", "").replace("&", ""))) {
				return data;
			}
		}
		
		return null;
	}
}
