/*
 * Accumulates StockRestQueryResult entries in insertion order, can be emptied with clear, and
 * exposes the result text of the first entry.
 */
package org.zendeza.stockpricemonitor.entity;

import java.util.ArrayList;

public class StockRestQueryList {
	private ArrayList<StockRestQueryResult> stockRestQueryResult= new ArrayList<StockRestQueryResult>();
	
	public void addQueryResult( StockRestQueryResult srqr ){
		stockRestQueryResult.add( srqr );
	}

	public ArrayList<StockRestQueryResult> getStockRestQueryResult() {
		return stockRestQueryResult;
	}
	
	public String getFirstResult(){
		// An empty list yields "" rather than throwing; otherwise the first entry's result is
		// returned, which may itself be null.
		return ( stockRestQueryResult.size()==0 )?"":stockRestQueryResult.get(0).getResult();
	}
	
	public void clear(){
		stockRestQueryResult.clear();
	}
	
}
