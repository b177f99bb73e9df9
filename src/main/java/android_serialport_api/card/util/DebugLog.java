package android_serialport_api.card.util;

import android.util.Log;

/**
 * Log of the card module, the ISO 8583 engine and the POS screens. enabled switches the debug
 * output; errors are always written.
 */
public class DebugLog {
	public static boolean enabled = false;

	public static void log(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void trace(String tag, String msg) {
		log(tag, msg);
	}

	public static void debug(String tag, String msg) {
		log(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
