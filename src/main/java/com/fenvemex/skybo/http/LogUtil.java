package com.fenvemex.skybo.http;

import android.util.Log;

/**
 * Log by level name: "v", "d", "i", "w" or "e" (anything else logs as debug).
 */
public class LogUtil {

	public static void log(String level, String tag, String msg) {
		if ("v".equals(level)) {
			Log.v(tag, msg);
		} else if ("i".equals(level)) {
			Log.i(tag, msg);
		} else if ("w".equals(level)) {
			Log.w(tag, msg);
		} else if ("e".equals(level)) {
			Log.e(tag, msg);
		} else {
			Log.d(tag, msg);
		}
	}
}
