/*
 * Starts RemoveNotificationDialog with reminder id 7, presses each of its two buttons, and checks
 * which activity, if any, is started and that the dialog closes either way. Each test builds its
 * own instance, so getNextStartedActivity sees only that dialog's intents.
 */
package org.zendeza.stockpricemonitor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zendeza.stockpricemonitor.R;

@RunWith(RobolectricTestRunner.class)
public class RemoveNotificationDialogTest {

	private RemoveNotificationDialog start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoveNotificationDialog.class).putExtra("id", 7);
		return Robolectric.buildActivity(RemoveNotificationDialog.class, intent).setup().get();
	}

	// "go to main app" forwards the reminder id to the main screen
	@Test
	public void goToMainAppForwardsId() {
		RemoveNotificationDialog dialog = start();
		dialog.findViewById(R.id.btnGoToMainApp).performClick();
		Intent main = shadowOf(dialog).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The id is read as an int with -1 as default, so it must be forwarded as an int extra for
		// 7 to come back.
		assertEquals(7, main.getIntExtra("id", -1));
		assertTrue(dialog.isFinishing());
	}

	// "ignore" only closes
	@Test
	public void ignoreCloses() {
		RemoveNotificationDialog dialog = start();
		dialog.findViewById(R.id.btnIgnoreWarning).performClick();
		assertNull(shadowOf(dialog).getNextStartedActivity());
		assertTrue(dialog.isFinishing());
	}
}
