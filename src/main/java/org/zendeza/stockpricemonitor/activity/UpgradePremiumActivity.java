/*
 * Shows sponsor product names taken from SponsorProductManager, leaving out those that belong
 * under "more" and ordering the rest by the number in each product ID, with a final row that opens
 * a dialog listing the "more" names. Every product row and every dialog choice ends in the same
 * information box. Only the last row behaves differently.
 */
package org.zendeza.stockpricemonitor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.SponsorProductManager;
import org.zendeza.stockpricemonitor.Utils;

/**
 * 升級進階版: 說明如何取得進階版並列出贊助方案. 此版本不含商店, 選擇任何方案只會提示無法購買.
 */
public class UpgradePremiumActivity extends SherlockActivity {
	private ListView lsvSponsorProducts;
	/**
	 * Holds the display names in list order. The click listener treats the last index as the
	 * "more" row, so nothing may be appended after that entry.
	 */
	private ArrayList<String> productNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade_premium);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The products not shown under "more", sorted by amount (sponsor_nt299 → 299).
		HashMap<String, String> allProducts = SponsorProductManager.getAllRealSupportedProducts();
		HashMap<String, String> moreProducts = SponsorProductManager.getAllProductsInMoreOptionDisplay();
		// HashMap key order is unspecified, so the IDs are gathered here and sorted before their
		// names are looked up.
		ArrayList<String> productIds = new ArrayList<String>();
		for (String productId : allProducts.keySet()) {
			if (!moreProducts.containsKey(productId)) {
				productIds.add(productId);
			}
		}
		Collections.sort(productIds, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Strips every non-digit character and compares the rest as integers, so
				// "x_nt1000" sorts after "x_nt99" (1000 > 99), not before it as plain text would.
				// An ID with no digits, or with digits beyond int range, makes Integer.valueOf
				// throw.
				return Integer.valueOf(a.replaceAll("\\D", "")).compareTo(Integer.valueOf(b.replaceAll("\\D", "")));
			}
		});
		for (String productId : productIds) {
			// Names are added in sorted-ID order, so list position follows the numeric order.
			productNames.add(allProducts.get(productId));
		}
		// The last entry opens the "more" list.
		productNames.add(getString(R.string.upgrade_premium_more));

		lsvSponsorProducts = (ListView) findViewById(R.id.lsvSponsorProducts);
		lsvSponsorProducts.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, productNames));
		lsvSponsorProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				// size() - 1 is the row added from upgrade_premium_more. Every lower position is a
				// product.
				if (position == productNames.size() - 1) {
					showMoreProductsDialog();
				} else {
					showPurchaseUnavailable();
				}
			}
		});
	}

	private void showMoreProductsDialog() {
		List<String> moreProductNames = SponsorProductManager.getAllProductNamesInMoreOptionDisplay();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.upgrade_premium_more_title));
		// setItems needs an array. The chosen index is ignored because every choice shows the same
		// message.
		builder.setItems(moreProductNames.toArray(new String[moreProductNames.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showPurchaseUnavailable();
			}
		});
		builder.show();
	}

	private void showPurchaseUnavailable() {
		Utils.showMsgInfoBox(this, getString(R.string.tip), getString(R.string.upgrade_premium_purchase_unavailable));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// The home arrow enabled in onCreate closes this screen. Other items are left to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
