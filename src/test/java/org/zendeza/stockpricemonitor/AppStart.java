package org.zendeza.stockpricemonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): launches the manifest's launcher activity with the stand-in server
 * running, prints the rows the main screen shows and writes target/main-screen.png.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Finds the launcher through the package manager instead of naming a class, lets the main
	 * looper run once, then searches the decor view depth-first for the first ListView. It prints
	 * that list's visible rows and draws the whole root view into a PNG.
	 */
	@Test
	public void start() throws Exception {
		StandIn.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// If the manifest declares no launcher activity, launch is null and this line throws.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// The condition is already true, so this idles the main looper once and returns without
		// polling.
		StandIn.waitFor(() -> true);

		View root = activity.getWindow().getDecorView();
		ListView list = findList(root);
		// getCount() counts adapter rows, while the loop below prints only the children laid out
		// on screen, so the printed rows can be fewer.
		System.out.println("== " + activity.getTitle() + ": " + (list == null ? 0 : list.getCount()) + " row(s)");
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			System.out.println("  " + texts(list.getChildAt(i)));
		}

		// The root must already be laid out: createBitmap throws when the width or height is 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must exist, otherwise FileOutputStream throws
		// FileNotFoundException.
		File png = new File("target", "main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen written to " + png.getAbsolutePath());
	}

	/**
	 * Pre-order depth-first search that returns the first ListView found, or null when the tree
	 * has none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Joins non-empty texts of all TextViews below the view depth-first with " | ", for example a
	 * row holding "DJI" and "48000.50" gives "DJI | 48000.50". Skipping empty texts keeps
	 * separators from doubling.
	 */
	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder row = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty())
					row.append(row.length() == 0 ? "" : " | ").append(text);
			}
		}
		return row.toString();
	}
}
