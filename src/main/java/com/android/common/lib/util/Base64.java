package com.android.common.lib.util;

public class Base64 {

	/**
	 * Standard Base64 in one line, without breaks.
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
