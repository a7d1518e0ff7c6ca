/*
 * Checked exception for a failed connection to the quote server.
 */
package org.zendeza.stockpricemonitor.exception;

public class ConnectToQuoteServerException extends Exception {
    private static final long serialVersionUID = 1L;
    public ConnectToQuoteServerException() { }
}
