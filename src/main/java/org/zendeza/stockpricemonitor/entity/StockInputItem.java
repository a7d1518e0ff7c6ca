/*
 * Collects stock item strings in insertion order and renders them as pipe-separated lists, either
 * the whole list or one page at a time.
 */
package org.zendeza.stockpricemonitor.entity;

import java.util.ArrayList;

import org.zendeza.stockpricemonitor.Utils;

public class StockInputItem {
	private ArrayList<String> stockItems = 
		new ArrayList<String>();
	
	public StockInputItem(){
		
	}
	
	public void addStockItem( String strStockItem ){
		stockItems.add( strStockItem );
	}
	
	/**
	 * Returns the live list, so any change the caller makes also changes this object.
	 */
	public ArrayList<String> getAllStockItems() {
		return stockItems;
	}
	
	public int getStockItemCount(){
		return stockItems.size();		
	}
	
	public String getStockItemListString(){
		StringBuffer buf = new StringBuffer();
		for( String strItem: stockItems ){
			buf.append( strItem ).append( "|" );
		}		
		// A pipe is appended after every item and the utility then removes the trailing one, so
		// items "a" and "b" give "a|b".
		return Utils.removeLastStockDelimeter( buf.toString() );
	}

	public String getStockItemListStringByStartIndex( int nTakeCount, int startIndex ){
		StringBuffer buf = new StringBuffer();
		// Pages are zero-based: with nTakeCount 3 and startIndex 2, items 6, 7 and 8 are taken,
		// fewer if the list ends first, and a page past the end yields an empty string.
		int i = startIndex * nTakeCount;
		try{
			while( i<stockItems.size() &&
					i<( startIndex*nTakeCount)+nTakeCount ){
				buf.append( stockItems.get( i) ).append( "|");
				i++;
			}
		}
		catch( IndexOutOfBoundsException ioe ){
			Utils.makeLogInfo("getStockItemListStringByStartIndex: index(" +
					String.valueOf( startIndex) + ") out of bound");
			Utils.makeLogInfo( ioe.getMessage() );
		}
		
		Utils.makeLogInfo("getStockItemListStringByStartIndex(" +
				   String.valueOf(nTakeCount) + ", " +
				   String.valueOf(startIndex) + " )=" +
				   Utils.removeLastStockDelimeter( buf.toString() ) );		
		return Utils.removeLastStockDelimeter( buf.toString() );
	}

	
}
