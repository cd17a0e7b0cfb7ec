/*
 * Thin static wrappers over android.util.Log at debug, info and error levels, with tags taken from
 * a class's simple name.
 */
package com.alnoria.util;

import android.util.Log;

/**
 * Log helpers used across the app, over android.util.Log.
 */
public class AppLog {

	public static String makeLogTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
