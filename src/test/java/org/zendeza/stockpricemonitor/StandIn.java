/*
 * Static test helpers. start() launches the stub server as a child JVM unless both ports already
 * accept connections. insertReminder and column write and read Stock_Reminder through
 * ReminderDbHelper. waitFor alternates main-looper idling with polling a condition against a
 * wall-clock deadline.
 */
package org.zendeza.stockpricemonitor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import org.zendeza.stockpricemonitor.dbo.ReminderDbHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in quote and news server of stubs/ once per test JVM, and waits for the
 * app's background work while running the paused main looper.
 */
public final class StandIn {
	/**
	 * Only static members, so no instances are made.
	 */
	private StandIn() {}

	/**
	 * synchronized so two callers in one JVM cannot both launch a server. If only one of the two
	 * ports answers, a new server is launched anyway.
	 */
	public static synchronized void start() throws Exception {
		if (listening(18080) && listening(443))
			return;
		// The stub directory and keystore path come from system properties, with defaults resolved
		// against the working directory.
		String dir = System.getProperty("stub.dir", "stubs");
		// Runs the same JDK's java on a .java file in source-file mode. The arguments are the data
		// file, port 18080, the keystore path and port 443.
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				dir + "/server/StubServer.java", dir + "/server/stub-data.txt", "18080",
				System.getProperty("stub.keystore", "target/stub-tls/stub.p12"), "443");
		// Merges stderr into stdout so one reader sees all output.
		builder.redirectErrorStream(true);
		final Process process = builder.start();
		// The child is stopped only when the test JVM exits, so later start() calls find the ports
		// open and reuse it.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		// Blocks until a line contains READY or the output ends. Lines before READY are echoed
		// with a prefix.
		while ((line = out.readLine()) != null && !line.contains("READY")) {
			System.out.println("[stand-in] " + line);
		}
		// A null line means the child closed its output before reporting READY.
		if (line == null)
			throw new IllegalStateException("stand-in server did not start");
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket()) {
			// Waits at most 500 ms. Refusal, timeout or any other exception counts as not
			// listening.
			socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Stores an enabled reminder row the way AddReminderActivity.insertDb does; returns its id. */
	public static int insertReminder(Context context, String stockType, int tseType, String serverId, String goodsId,
			String displayName, String condition1, String condition2, double conditionValue) {
		ContentValues cv = new ContentValues();
		cv.put("stock_type", stockType);
		cv.put("tse_type", tseType);
		cv.put("serverId", serverId);
		cv.put("internalGoodsId", goodsId);
		cv.put("displayName", displayName);
		cv.put("cost", 0.0);
		// Rows start enabled with hasNotify and lastQuoteStatus at 0, so callers can wait for the
		// status to change after a quote.
		cv.put("enable", 1);
		cv.put("condition1", condition1);
		cv.put("condition2", condition2);
		cv.put("conditionValue", conditionValue);
		cv.put("hasNotify", 0);
		cv.put("remind_type", 1);
		cv.put("lastQuoteStatus", 0);
		ReminderDbHelper db = new ReminderDbHelper(context);
		long id = db.insertReminder(cv).getLast_inserted_id();
		db.close();
		// Row ids are narrowed to int, so they must fit in an int.
		return (int) id;
	}

	/** One column of a Stock_Reminder row as a long; -1 when the row is gone. */
	public static long column(Context ctx, int id, String col) {
		ReminderDbHelper db = new ReminderDbHelper(ctx);
		// col is pasted into the SQL and must be a column name. Only the id is bound as a
		// parameter.
		Cursor c = db.query("select " + col + " from Stock_Reminder where _id=?", new String[]{String.valueOf(id)});
		long v = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		db.close();
		return v;
	}

	/** Runs the main looper until the condition holds; fails after 15 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idle() runs every task already queued on the paused main looper, delivering results
			// posted by background threads. The 50 ms sleep then gives those threads real time to
			// progress before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(50);
		}
	}
}
