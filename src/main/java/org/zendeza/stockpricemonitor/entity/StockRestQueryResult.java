/*
 * Pairs a query URL with the result string it produced; both fields are null until set.
 */
package org.zendeza.stockpricemonitor.entity;

public class StockRestQueryResult {

	private String result;
	private String stockPriceQueryUrl;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getStockPriceQueryUrl() {
		return stockPriceQueryUrl;
	}
	public void setStockPriceQueryUrl(String stockPriceQueryUrl) {
		this.stockPriceQueryUrl = stockPriceQueryUrl;
	}
}
