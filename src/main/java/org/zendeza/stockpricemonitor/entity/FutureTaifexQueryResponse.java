/*
 * Holds a response whose msgArray list carries FutureTaifexData records; the list stays null until
 * setMsgArray assigns it.
 */
package org.zendeza.stockpricemonitor.entity;

import java.util.ArrayList;

public class FutureTaifexQueryResponse {
	private ArrayList<FutureTaifexData> msgArray;

	public ArrayList<FutureTaifexData> getMsgArray() {
		return msgArray;
	}
	public void setMsgArray(ArrayList<FutureTaifexData> msgArray) {
		this.msgArray = msgArray;
	}
}
