/*
 * Wraps android.util.Log so every call does nothing unless isDebug has been set true; the
 * single-argument forms use a fixed tag and also skip null or empty messages.
 */
package com.zentalix.yuanjian.family.Utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
	private static final String TAG = "tg_yj_sdk";
	
	/**
	 * 是否为调试模式
	 */
	public static boolean isDebug = false;
	
    public static void d(String msg) {
        if (isDebug && !TextUtils.isEmpty(msg)) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Tagged forms skip the empty-message check and pass msg straight to Log.
     */
    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }
    
    public static void e(String msg) {
        if (isDebug && !TextUtils.isEmpty(msg)) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Logs only the exception's message; String.valueOf turns a null message into the text "null",
     * and no stack trace is written.
     */
    public static void e(String tag, Exception e) {
        if (isDebug && e != null) {
            Log.e(tag, String.valueOf(e.getMessage()));
        }
    }
    
    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }
    
    public static void i(String msg) {
        if (isDebug && !TextUtils.isEmpty(msg)) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }
    
    public static void w(String msg) {
        if (isDebug && !TextUtils.isEmpty(msg)) {
            Log.w(TAG, msg);
        }
    }
}
