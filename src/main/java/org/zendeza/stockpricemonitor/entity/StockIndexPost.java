/*
 * Returns a fixed byte array from getIndexUH, building a new array on each call.
 */
package org.zendeza.stockpricemonitor.entity;

public class StockIndexPost {
	public static byte[] getIndexUH() {
		byte[] bf = { -67, -47, -53, -51, -67, -59, 6, -19, 5, 12, 11, 2, -40,
				-67, 6, -19, 5, 12, 11, 2, -67, -20, -16, -67, -50, -51, -53,
				-49, -40, -67, 2, 11, -4, -15, -12, -58 };
		return bf;
	}
}
