/*
 * Wraps the msgArray list of StockInfoData records; the field stays null until setMsgArray assigns
 * it.
 */
package org.zendeza.stockpricemonitor.entity;

import java.util.ArrayList;

public class StockInfQueryResponse {
	private ArrayList<StockInfoData> msgArray;

	public ArrayList<StockInfoData> getMsgArray() {
		return msgArray;
	}
	public void setMsgArray(ArrayList<StockInfoData> msgArray) {
		this.msgArray = msgArray;
	}
}
