/*
 * Formats messages with String.format under Locale.US and writes them to the Android log under one
 * tag.
 */
package li.xue.verify;

import android.util.Log;

import java.util.Locale;

/**
 * The request queue's log. Callers check enabled before verbose and debug messages.
 */
public class QueueLog {

	private static final String TAG = "li.xue.verify";

	/**
	 * Read once when the class loads, so a later change of the log level takes effect only if this
	 * public field is set directly.
	 */
	public static boolean enabled = Log.isLoggable(TAG, Log.VERBOSE);

	public static void verbose(String format, Object... args) {
		Log.v(TAG, String.format(Locale.US, format, args));
	}

	public static void debug(String format, Object... args) {
		Log.d(TAG, String.format(Locale.US, format, args));
	}

	public static void error(String format, Object... args) {
		Log.e(TAG, String.format(Locale.US, format, args));
	}
}
