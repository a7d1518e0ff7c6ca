/*
 * Shows a screen whose only content is the ad layout, built on the ActionBarSherlock activity
 * base.
 */
package org.zendeza.stockpricemonitor.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

import org.zendeza.stockpricemonitor.R;

public class AdTestDisplayActivity extends SherlockActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad);
	}
}
