/*
 * Writes messages to the Android log under one fixed tag. Each method logs only when the static
 * threshold's value is at or below its own level's value, and drops null messages.
 */
package com.android.flashmemory.util;

import android.util.Log;

/**
 * Log helper class
 *
 */
public final class FmLog {
	/**
	 * Setting this to NON silences every method, since NON's value 5 exceeds ERROR's 4.
	 */
	private static LogLevel level = LogLevel.VERBOSE;
	private final static String TAG = "FM";

	public static void debug(String msg) {
		if ((level.getValue() <= LogLevel.DEBUG.getValue()) && (null != msg)) {
			Log.d(TAG, msg);
		}
	}

	public static void error(String msg, Throwable e) {
		if ((level.getValue() <= LogLevel.ERROR.getValue()) && (null != msg)) {
			Log.e(TAG, msg, e);
		}
	}

	public static void info(String msg) {
		if ((level.getValue() <= LogLevel.INFO.getValue()) && (null != msg)) {
			Log.i(TAG, msg);
		}
	}

	public static void warn(String msg) {
		if ((level.getValue() <= LogLevel.WARNING.getValue()) && (null != msg)) {
			Log.w(TAG, msg);
		}
	}

	public static void printError(String msg) {
		if ((level.getValue() <= LogLevel.ERROR.getValue()) && (null != msg)) {
			Log.e(TAG, msg);
		}
	}

}
