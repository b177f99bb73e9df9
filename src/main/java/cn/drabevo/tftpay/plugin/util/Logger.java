package cn.drabevo.tftpay.plugin.util;

import android.util.Log;

/**
 * Debug logger of the plug-in. Every method is static, so it serves both as logger.x() on an
 * instance and as Logger.x().
 */
public class Logger {
	private static final String TAG = "TFTPAY";

	public static void log(Object msg) {
		if (msg instanceof Throwable) {
			Log.e(TAG, "", (Throwable) msg);
		} else {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void debug(Object msg) {
		log(msg);
	}

	public static void info(Object msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void warn(Object msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void error(Object msg) {
		if (msg instanceof Throwable) {
			log(msg);
		} else {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void logException(Object e) {
		error(e);
	}

	public static void logObject(Object o) {
		log(o);
	}

	public static void logResult(Object o) {
		log(o);
	}
}
