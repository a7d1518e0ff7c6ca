/*
 * Holds the datas list of StockNameData; the accessors are named getData and setData, not after
 * the field.
 */
package org.zendeza.stockpricemonitor.entity;

import java.util.ArrayList;

public class StockNameQueryResponse {
	private ArrayList<StockNameData> datas;

	public ArrayList<StockNameData> getData() {
		return datas;
	}

	public void setData(ArrayList<StockNameData> datas) {
		this.datas = datas;
	}
}
