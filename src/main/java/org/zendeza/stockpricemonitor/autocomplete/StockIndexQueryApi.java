/*
 * Two static methods, each building a new byte array on every call. StockIdxConvertor passes
 * getGloTimestamp's array into Utils.getTimestampString.
 */
package org.zendeza.stockpricemonitor.autocomplete;

public class StockIndexQueryApi {
	public static byte[] getGloTimestamp() {
    	return new byte[] {(byte)0x14, (byte)0xFE, (byte)0x0B, (byte)0x11, (byte)0x04, (byte)0x0C, (byte)0x0C, (byte)0xCB, (byte)0x00, (byte)0x0C, (byte)0x0A};
    }
    
    public static byte[] refg() {
    	return new byte[] {(byte)0x0A, (byte)0xCB, (byte)0x14, (byte)0xFE, (byte)0x0B, (byte)0x11, (byte)0x04, (byte)0x0C, (byte)0x0C, (byte)0xCB, (byte)0x00, (byte)0x0C, (byte)0x0A};
    }
}
