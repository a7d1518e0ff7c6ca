/*
 * Pairs a success flag with a long id after an insert; the constructor sets both values, and the
 * setters can change either one later.
 */
package org.zendeza.stockpricemonitor.entity;

public class ReminderDbInsertResultSet {
	private boolean status;
	private long last_inserted_id;
	public ReminderDbInsertResultSet( boolean status, long last_inserted_id ) {
		this.status = status;
		this.last_inserted_id = last_inserted_id;
	}
	
	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public long getLast_inserted_id() {
		return last_inserted_id;
	}
	public void setLast_inserted_id(long last_inserted_id) {
		this.last_inserted_id = last_inserted_id;
	}
}
