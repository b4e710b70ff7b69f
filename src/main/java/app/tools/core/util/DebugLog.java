/*
 * Static wrappers that pass tag and message to the platform log at the info, debug and error
 * levels.
 */
package app.tools.core.util;

import android.util.Log;

/**
 * The app's log, over android.util.Log.
 */
public class DebugLog {

	public static void log(String tag, String message) {
		Log.i(tag, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
