package org.zendeza.stockpricemonitor.entity;

/**
 * Only named by FutureTaifexQueryResponse; nothing reads its contents.
 */
public class FutureTaifexData {
}
