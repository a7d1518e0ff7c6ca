/*
 * Carries the display values of one reminder: identifiers and name, cost and base as strings, a
 * condition string, the current price with its change and percent change as boxed Doubles, and a
 * last-time string. All fields start null and are only set and read through accessors, with no
 * conversion or check between them.
 */
package org.zendeza.stockpricemonitor.entity;

public class StockReminder {
	private String stockId;
	private String stockName;
	private String stockCost;
	/**
	 * Despite its name this is a String, stored and returned exactly as given.
	 */
	private String stockCostInDouble;
	private String stockBase;
	private String condition;
	/**
	 * The three numeric fields are boxed Doubles, so each reads back as null until set.
	 */
	private Double currentPrice;
	private Double currentPriceVary;
	private Double stockVaryInPercent;
	private String lastTime;
	
	public String getStockId() {
		return stockId;
	}
	public void setStockId(String stockId) {
		this.stockId = stockId;
	}
	public String getStockName() {
		return stockName;
	}
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
	public String getStockCost() {
		return stockCost;
	}
	public void setStockCost(String stockCost) {
		this.stockCost = stockCost;
	}
	public String getStockBase() {
		return stockBase;
	}
	public void setStockBase(String stockBase) {
		this.stockBase = stockBase;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public Double getCurrentPrice() {
		return currentPrice;
	}
	public void setCurrentPrice(Double currentPrice) {
		this.currentPrice = currentPrice;
	}
	public Double getCurrentPriceVary() {
		return currentPriceVary;
	}
	public void setCurrentPriceVary(Double currentPriceVary) {
		this.currentPriceVary = currentPriceVary;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	public String getStockCostInDouble() {
		return stockCostInDouble;
	}
	public void setStockCostInDouble(String stockCostInDouble) {
		this.stockCostInDouble = stockCostInDouble;
	}
	public Double getStockVaryInPercent() {
		return stockVaryInPercent;
	}
	public void setStockVaryInPercent(Double stockVaryInPercent) {
		this.stockVaryInPercent = stockVaryInPercent;
	}		
}
