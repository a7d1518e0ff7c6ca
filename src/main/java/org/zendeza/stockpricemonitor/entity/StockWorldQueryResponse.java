/*
 * Wraps the Table list of StockIndexData rows, accessed through getTable and setTable; it stays
 * null until assigned.
 */
package org.zendeza.stockpricemonitor.entity;

import java.util.ArrayList;

public class StockWorldQueryResponse {
	private ArrayList<StockIndexData> Table;

	public ArrayList<StockIndexData> getTable() {
		return Table;
	}

	public void setTable(ArrayList<StockIndexData> table) {
		Table = table;
	}



}
