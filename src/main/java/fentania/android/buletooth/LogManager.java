/*
 * Writes info-level Android log lines, under a fixed package tag unless the caller passes its own.
 */
package fentania.android.buletooth;

import android.util.Log;

public class LogManager {
	private static String Tag = "fentania.android.bluetooth";

	public static void printf(String log) {
		Log.i(Tag, log);
	}
    public static void  printf(String tag,String log){
        Log.i(tag,log);
	}
}
