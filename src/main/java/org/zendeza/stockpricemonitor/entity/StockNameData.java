package org.zendeza.stockpricemonitor.entity;

/**
 * One stock search match: code c, name n and key "{ex}_{code}.tw_{yyyymmdd}".
 */
public class StockNameData {
	private String c;
	private String n;
	private String key;

	public String getC() {
		return c;
	}

	public String getN() {
		return n;
	}

	public String getKey() {
		return key;
	}
}
