/*
 * Checks StockBundleQuotePriceFiller in two steps. fillPrices fills quote fields on
 * StockNameIdMapper objects after StandIn.start(), and getMatchConditionStocks keeps only the
 * mappers whose prices satisfy their stored condition. stock() builds a mapper with just the type,
 * market and server id used to request a quote. quoted() builds one that is already priced, with
 * volume 2500, so the condition test needs no quote request.
 */
package org.zendeza.stockpricemonitor.autocomplete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zendeza.stockpricemonitor.StandIn;
import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.entity.StockNameIdMapper;

@RunWith(RobolectricTestRunner.class)
public class StockBundleQuotePriceFillerTest {
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		ctx = RuntimeEnvironment.getApplication();
	}

	private static StockNameIdMapper stock(String type, int tseType, String serverId) {
		StockNameIdMapper m = new StockNameIdMapper();
		m.setStock_type(type);
		m.setTse_type(tseType);
		m.setServerId(serverId);
		return m;
	}

	private static StockNameIdMapper quoted(double price, double lastDay, String condition1, String condition2, double value) {
		StockNameIdMapper m = new StockNameIdMapper();
		m.setCurrentPrice(price);
		m.setCurrentLastDayPrice(lastDay);
		m.setVolume(2500);
		m.setCondition1(condition1);
		m.setCondition2(condition2);
		m.setConditionValue(value);
		return m;
	}

	@Test // quote rules: pre-open, "-" price from the ask after a leading 0, frozen, missing, index deal − change, Taiwan index via quote
	public void fillPricesFromStandIn() throws Exception {
		StockNameIdMapper preOpen = stock("tse", 1, "tse_1101"), noDeal = stock("tse", 2, "otc_8069"),
				limitUp = stock("tse", 1, "tse_2603"), limitDown = stock("tse", 2, "otc_3105"),
				missing = stock("tse", 1, "tse_9999"), dji = stock("idx", 0, "DJI"), twse = stock("idx", 1, "tse_t00");
		// fillPrices fills the listed mappers in place and returns true; the unknown tse_9999 is
		// flagged through getUnable_to_get_quote rather than making the call fail.
		assertTrue(StockBundleQuotePriceFiller.fillPrices(ctx,
				new ArrayList<>(Arrays.asList(preOpen, noDeal, limitUp, limitDown, missing, dji, twse)), true));
		assertTrue(preOpen.isNowPreOpen());
		assertEquals(33.45, preOpen.getPreOpenPrice(), 0);
		// Before the open, the current price stays 0 and the pre-open price is kept in its own
		// field.
		assertEquals(0, preOpen.getCurrentPrice(), 0);
		assertEquals(101.5, noDeal.getCurrentPrice(), 0);
		assertEquals(101, noDeal.getCurrentLastDayPrice(), 0);
		assertFalse(noDeal.getFrozen());
		assertTrue(limitUp.getFrozen() && limitDown.getFrozen());
		assertTrue(missing.getUnable_to_get_quote());
		assertEquals(48000.5, dji.getCurrentPrice(), 0);
		// For an index the previous close is derived as deal minus change, 48000.5 − 120.3 =
		// 47880.2; a tolerance is used because the floating-point subtraction is inexact.
		assertEquals(48000.5 - 120.3, dji.getCurrentLastDayPrice(), 1e-9);
		assertEquals(23456.78, twse.getCurrentPrice(), 0);
		assertEquals(23380.12, twse.getCurrentLastDayPrice(), 0);
		for (StockNameIdMapper m : new StockNameIdMapper[]{preOpen, noDeal, limitUp, limitDown, dji, twse})
			assertFalse(m.getUnable_to_get_quote());
	}

	@Test // condition rules: deal, avolume_money /100, up_percent; >=, <, <=, >; don't-remind window; reminders off
	public void matchConditions() {
		// Expected outcomes: 100 >= 100 matches and 100 < 100 does not. A move from 50 to 52 is a
		// 4% rise, which is > 3.9. The avolume_money mapper is expected to match with <= 25.
		StockNameIdMapper deal = quoted(100, 90, "deal", ">=", 100), below = quoted(100, 90, "deal", "<", 100),
				money = quoted(100, 90, "avolume_money", "<=", 25), percent = quoted(52, 50, "up_percent", ">", 3.9),
				snoozed = quoted(100, 90, "deal", ">=", 100);
		// snoozed has the same condition as deal, but remind_type 2 with a time one hour ahead
		// puts it inside the don't-remind window, so it is left out although its price matches.
		snoozed.setRemind_type(2);
		snoozed.setRemindMeAfterTimeInt(Utils.getCurrentAndroidSystemTimestampInSecs() + 3600);
		// The expected list keeps the input order and holds the same mapper objects, compared
		// element by element.
		assertEquals(Arrays.asList(deal, money, percent), StockBundleQuotePriceFiller.getMatchConditionStocks(ctx,
				new ArrayList<>(Arrays.asList(deal, below, money, percent, snoozed))));
		// With the notify service switched off, even a mapper that meets its condition is not
		// returned.
		Utils.setPrefSettingsBoolean(ctx, "enable_notify_service", false);
		assertTrue(StockBundleQuotePriceFiller.getMatchConditionStocks(ctx,
				new ArrayList<>(Arrays.asList(quoted(100, 90, "deal", ">=", 100)))).isEmpty());
	}
}
