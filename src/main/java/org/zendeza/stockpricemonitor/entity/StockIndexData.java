/*
 * Plain record of one index or stock quote row: deal, change and percent as boxed Doubles, stock
 * number and name strings, two time strings, and a class index and type. Every field starts null
 * and is only read and written through getters and setters, so callers must check for null before
 * unboxing any number.
 */
package org.zendeza.stockpricemonitor.entity;

public class StockIndexData {
	private Integer idx;
	private String dt;
	/**
	 * These three fields are capitalised, so their setters assign them without this., because the
	 * names differ from the parameters only by case.
	 */
	private Double Deal;
	private Double Change;
	private Double Percent;
	
	private String stockNo;
	private String stockNameC;
	
	private String dt2;
	private Integer classIdx;
	private String classType;
	
	public Double getChange() {
		return Change;
	}
	public void setChange(Double change) {
		Change = change;
	}
	
	public Integer getClassIdx() {
		return classIdx;
	}
	public void setClassIdx(Integer classIdx) {
		this.classIdx = classIdx;
	}
	public String getClassType() {
		return classType;
	}
	public void setClassType(String classType) {
		this.classType = classType;
	}
	public Double getDeal() {
		return Deal;
	}
	public void setDeal(Double deal) {
		Deal = deal;
	}
	public String getDt2() {
		return dt2;
	}
	public void setDt2(String dt2) {
		this.dt2 = dt2;
	}
	public String getDt() {
		return dt;
	}
	public void setDt(String dt) {
		this.dt = dt;
	}
	public Integer getIdx() {
		return idx;
	}
	public void setIdx(Integer idx) {
		this.idx = idx;
	}
	public Double getPercent() {
		return Percent;
	}
	public void setPercent(Double percent) {
		Percent = percent;
	}
	public String getStockNameC() {
		return stockNameC;
	}
	public void setStockNameC(String stockNameC) {
		this.stockNameC = stockNameC;
	}
	public String getStockNo() {
		return stockNo;
	}
	public void setStockNo(String stockNo) {
		this.stockNo = stockNo;
	}
}
