/*
 * Mutable holder for one monitored stock: identifiers and names, a cost, the latest quote values,
 * a reminder condition and notification flags. No method derives one value from another; outside
 * code sets each value and reads it back. The quote values currentPrice, currentVary,
 * currentVaryPercent and currentPriceMinusCost start at 0.0, while cost, open, high, low, volume,
 * currentLastDayPrice and preOpenPrice start null. Callers unboxing any of the null-started values
 * must check for null first.
 */
package org.zendeza.stockpricemonitor.entity;

public class StockNameIdMapper {
	/**
	 * Boxed and defaulting to true, so setEnable(null) is accepted, and a later unboxing of
	 * getEnable would then throw.
	 */
	private Boolean enable = true;
		
    	private String serverId;
    	private String displayName;
    	private String realName;
    	private String realNameFull;
    	
    	/**
    	 * Stored as given, a String and an Integer, with no check on their values.
    	 */
    	private String stock_type;
    	/**
    	 * Null until setDbId runs.
    	 */
    	private Integer dbId;
    	private String internalGoodsId;
    	private Integer tse_type;
    	
    	private Double cost;
    	/**
    	 * Starting at 0.0, these four can be unboxed before any setter runs without a
    	 * NullPointerException; a setter that stores null removes that guarantee.
    	 */
    	private Double currentPrice = 0.0;
    	private Double currentVary = 0.0;
    	private Double currentVaryPercent = 0.0;   	
    	private Double currentPriceMinusCost = 0.0;
    	private Double currentLastDayPrice;
    	/**
    	 * Boxed flags that default to false but, unlike the primitive flags below, can be set to
    	 * null.
    	 */
    	private Boolean frozen = false;
    	private Boolean unable_to_get_quote = false;

    	private Double open;
    	private Double high;
    	private Double low;
    	private Integer volume;  //成交量
    	
    	/**
    	 * Primitive, so it defaults to false and can never hold null.
    	 */
    	private boolean 	matchCondition=false;
    	private String 		condition1;
    	private String 		condition2;

    	/**
    	 * Boxed and null until set, so a condition with no value reads back as null.
    	 */
    	private Double 		conditionValue;

    	/**
    	 * Defaults to false, while preOpenPrice stays null until set, so the flag and the price
    	 * are kept separately.
    	 */
    	private boolean 	nowPreOpen = false;
    	private Double 		preOpenPrice;
		/**
		 * Capitalised name; the accessor pair is isNotify and setNotify, and the setter assigns it
		 * without this.
		 */
		private boolean Notify = false;
		private Integer remind_type;

		/**
		 * Boxed Long, null until setRemindMeAfterTimeInt runs.
		 */
		private Long remindMeAfterTimeInt;

		
    	public StockNameIdMapper(){
    		
    	}
    	
    	public Boolean getEnable() {
			return enable;
		}
		public void setEnable(Boolean enable) {
			this.enable = enable;
		}

		
		public String getServerIdByDisplayName() {
			return null;
		}		
		
		public String getStock_type() {
			return stock_type;
		}
		public void setStock_type(String stock_type) {
			this.stock_type = stock_type;
		}
		
		public String getServerId() {
			return serverId;
		}
		public void setServerId(String serverId) {
			this.serverId = serverId;
		}
		public String getDisplayName() {
			return displayName;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		public String getRealName() {
			return realName;
		}
		public void setRealName(String realName) {
			this.realName = realName;
		}
		public String getRealNameFull() {
			return realNameFull;
		}
		public void setRealNameFull(String realNameFull) {
			this.realNameFull = realNameFull;
		}
		public Double getCurrentPrice() {
			return currentPrice;
		}
		public void setCurrentPrice(Double currentPrice) {
			this.currentPrice = currentPrice;
		}
		public Double getCurrentVary() {
			return currentVary;
		}
		public void setCurrentVary(Double currentVary) {
			this.currentVary = currentVary;
		}
		public Double getCurrentVaryPercent() {
			return currentVaryPercent;
		}
		public void setCurrentVaryPercent(Double currentVaryPercent) {
			this.currentVaryPercent = currentVaryPercent;
		}
		public Boolean getFrozen() {
			return frozen;
		}
		public void setFrozen(Boolean frozen) {
			this.frozen = frozen;
		}
		public String getInternalGoodsId() {
			return internalGoodsId;
		}
		public void setInternalGoodsId(String internalGoodsId) {
			this.internalGoodsId = internalGoodsId;
		}
		
    	public Double getCost() {
			return cost;
		}
		public void setCost(Double cost) {
			this.cost = cost;
		}
		
		public Boolean getUnable_to_get_quote() {
			return unable_to_get_quote;
		}
		public void setUnable_to_get_quote(Boolean unable_to_get_quote) {
			this.unable_to_get_quote = unable_to_get_quote;
		}
		
		public Double getCurrentPriceMinusCost() {
			return currentPriceMinusCost;
		}
		public void setCurrentPriceMinusCost(Double currentPriceMinusCost) {
			this.currentPriceMinusCost = currentPriceMinusCost;
		}
		
		public Double getCurrentLastDayPrice() {
			return currentLastDayPrice;
		}		
		public void setCurrentLastDayPrice(Double currentLastDayPrice) {
			this.currentLastDayPrice = currentLastDayPrice;
		}


		public Integer getDbId() {
			return dbId;
		}
		public void setDbId(Integer dbId) {
			this.dbId = dbId;
		}
		
		public Double getOpen() {
			return open;
		}
		public void setOpen(Double open) {
			this.open = open;
		}
		
		public Double getHigh() {
			return high;
		}
		public void setHigh(Double high) {
			this.high = high;
		}
		
		public Double getLow() {
			return low;
		}
		public void setLow(Double low) {
			this.low = low;
		}
		
		public Integer getVolume() {
			return volume;
		}
		public void setVolume(Integer volume) {
			this.volume = volume;
		}
		

		public Integer getTse_type() {
			return tse_type;
		}
		public void setTse_type(Integer tse_type) {
			this.tse_type = tse_type;
		}		

		
		public String getCondition1() {
			return condition1;
		}
		public void setCondition1(String condition1) {
			this.condition1 = condition1;
		}
		
		public String getCondition2() {
			return condition2;
		}
		public void setCondition2(String condition2) {
			this.condition2 = condition2;
		}

		public Double getConditionValue() {
			return conditionValue;
		}

		
		public void setConditionValue(Double conditionValue) {
			this.conditionValue = conditionValue;
		}

		public boolean isMatchCondition() {
			return matchCondition;
		}

		public void setMatchCondition(boolean matchCondition) {
			this.matchCondition = matchCondition;
		}

		public boolean isNowPreOpen() {
			return nowPreOpen;
		}

		public void setNowPreOpen(boolean nowPreOpen) {
			this.nowPreOpen = nowPreOpen;
		}

		public Double getPreOpenPrice() {
			return preOpenPrice;
		}

		public void setPreOpenPrice(Double preOpenPrice) {
			this.preOpenPrice = preOpenPrice;
		}

		public boolean isNotify() {
			return Notify;
		}

		public void setNotify(boolean notify) {
			Notify = notify;
		}

		public Integer getRemind_type() {
			return remind_type;
		}

		public void setRemind_type(Integer remind_type) {
			this.remind_type = remind_type;
		}

	public Long getRemindMeAfterTimeInt() {
		return remindMeAfterTimeInt;
	}

	public void setRemindMeAfterTimeInt(Long remindMeAfterTimeInt) {
		this.remindMeAfterTimeInt = remindMeAfterTimeInt;
	}
}
