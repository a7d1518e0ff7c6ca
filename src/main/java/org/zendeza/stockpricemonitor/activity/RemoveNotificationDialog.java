/*
 * Shows a two-button prompt: one button just closes it, the other opens MainActivity and forwards
 * the integer "id" extra when this activity was started with one.
 */
package org.zendeza.stockpricemonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.Utils;

/**
 * StockPriceMonitor Remove Notification Dialog
 * 
 */
public class RemoveNotificationDialog extends Activity {
	private Button btnGoToMainApp, btnIgnoreWarning;
	private View.OnClickListener listener_clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnIgnoreWarning) {
				finish();
			} else if (v.getId() == R.id.btnGoToMainApp) {
				Intent intent = new Intent(RemoveNotificationDialog.this, MainActivity.class);
				// Together these flags remove activities above an existing MainActivity and hand
				// it this intent instead of creating a new instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				try {
					Bundle bundle = getIntent().getExtras();
					// containsKey guards the read because getInt returns 0 for a missing key,
					// which would otherwise be forwarded as an id.
					if (bundle != null && bundle.containsKey("id")) {
						intent.putExtra("id", bundle.getInt("id"));
					}
				} catch (Exception e) {
					Utils.makeLogInfo("RemoveNotificationDialog: Intent id not found.");
				}
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_remove_notification_dialog);
		btnGoToMainApp = (Button) findViewById(R.id.btnGoToMainApp);
		btnIgnoreWarning = (Button) findViewById(R.id.btnIgnoreWarning);

		btnGoToMainApp.setOnClickListener(listener_clicked);
		btnIgnoreWarning.setOnClickListener(listener_clicked);
	}

}
