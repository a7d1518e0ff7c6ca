/*
 * Opens UpgradePremiumActivity and checks its product list: four fixed sponsor amounts plus a
 * "more" entry. Choosing a product, or an entry in the more dialog, must only show a message, and
 * no product unlock may be stored. message() reads the latest dialog, so it must be called right
 * after the click that shows it.
 */
package org.zendeza.stockpricemonitor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.SponsorProductManager;
import org.zendeza.stockpricemonitor.Utils;

@RunWith(RobolectricTestRunner.class)
public class UpgradePremiumActivityTest {

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// the products and "more" are listed; every choice says purchases are unavailable and unlocks nothing
	@Test
	public void productsListedAndPurchaseUnavailable() {
		UpgradePremiumActivity activity = Robolectric.buildActivity(UpgradePremiumActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lsvSponsorProducts);
		String[] shown = new String[list.getCount()];
		for (int i = 0; i < shown.length; i++)
			shown[i] = (String) list.getItemAtPosition(i);
		assertArrayEquals(new String[]{"贊助新台幣299元", "贊助新台幣300元", "贊助新台幣399元", "贊助新台幣499元", "更多贊助方案…"}, shown);
		shadowOf(list).performItemClick(0);
		assertEquals("此版本無法進行購買", message());
		shadowOf(list).performItemClick(4);
		ShadowAlertDialog more = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The more dialog lists exactly the names from
		// SponsorProductManager.getAllProductNamesInMoreOptionDisplay, in the same order.
		assertArrayEquals(SponsorProductManager.getAllProductNamesInMoreOptionDisplay().toArray(), more.getItems());
		more.clickOnItem(2);
		assertEquals("此版本無法進行購買", message());
		// is_enable_all_products still reads false against a false default, so no choice stored an
		// unlock.
		assertFalse(Utils.getPrefSettingsBoolean(activity, "is_enable_all_products", false));
	}
}
