/*
 * Static wrappers over android.util.Log, plus a clock string for log lines.
 */
package com.zaldaren.ad.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log helpers of the ad library.
 */
public class AdLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	// time prefix of the lines shown in the test-build view
	public static String getCurrentTime() {
		// A new SimpleDateFormat is built on each call, so threads share no formatter. It gives
		// 24-hour time in the default zone, such as 14:05:09.
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}
}
