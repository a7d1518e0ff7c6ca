/*
 * Mutable holder for one notification's settings: two ints, three flags, and ticker, title and
 * body text. Each field has a plain getter and setter with no checks.
 */
package org.zendeza.stockpricemonitor.dbo;

/**
 * What Notify needs to show one reminder notification.
 */
public class StockNotify {
	/**
	 * Until a setter runs, fields keep Java defaults: 0, false or null.
	 */
	private int id;
	private int notify_id;
	/**
	 * Getters and setters read and write these fields directly, so a value read back is always the
	 * last value set.
	 */
	private boolean testNotification;
	private boolean ongoing;
	private boolean autoCancel;
	private String ticker;
	private String contentTitle;
	private String contentText;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getNotify_id() {
		return notify_id;
	}
	public void setNotify_id(int notify_id) {
		this.notify_id = notify_id;
	}
	public boolean isTestNotification() {
		return testNotification;
	}
	public void setTestNotification(boolean testNotification) {
		this.testNotification = testNotification;
	}
	public boolean isOngoing() {
		return ongoing;
	}
	public void setOngoing(boolean ongoing) {
		this.ongoing = ongoing;
	}
	public boolean isAutoCancel() {
		return autoCancel;
	}
	public void setAutoCancel(boolean autoCancel) {
		this.autoCancel = autoCancel;
	}
	public String getTicker() {
		return ticker;
	}
	public void setTicker(String ticker) {
		this.ticker = ticker;
	}
	public String getContentTitle() {
		return contentTitle;
	}
	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}
	public String getContentText() {
		return contentText;
	}
	public void setContentText(String contentText) {
		this.contentText = contentText;
	}
}
