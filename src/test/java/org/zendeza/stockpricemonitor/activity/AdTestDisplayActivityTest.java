/*
 * Checks that the manifest resolves AdTestDisplayActivity and that, after setup, the first child
 * of its inflated layout is a TextView showing R.string.ad_placeholder.
 */
package org.zendeza.stockpricemonitor.activity;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zendeza.stockpricemonitor.R;

@RunWith(RobolectricTestRunner.class)
public class AdTestDisplayActivityTest {

	// the ad screen is declared in the manifest and opens with its layout
	@Test
	public void declaredAndShowsAdLayout() {
		Application app = RuntimeEnvironment.getApplication();
		assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, AdTestDisplayActivity.class), 0));
		AdTestDisplayActivity activity = Robolectric.buildActivity(AdTestDisplayActivity.class).setup().get();
		// Child 0 of android.R.id.content is the layout root. The casts expect it to be a
		// ViewGroup whose first child is a TextView, so reordering the layout breaks this with
		// ClassCastException.
		ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.ad_placeholder), ((TextView) content.getChildAt(0)).getText().toString());
	}
}
