/*
 * Creates the token service through Robolectric's service lifecycle, calls onTokenRefresh
 * directly, and passes only if some ShadowLog entry has exactly the message "[FCM] Refreshed token
 * received".
 */
package org.zendeza.stockpricemonitor.service;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StockPriceMonitorInstanceIDServiceTest {

	// a token refresh is received and logged, as written
	@Test
	public void tokenRefreshIsLogged() {
		Robolectric.buildService(StockPriceMonitorInstanceIDService.class).create().get().onTokenRefresh();
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "[FCM] Refreshed token received".equals(log.msg)));
	}
}
