/*
 * Picks the server hosts, app ids and token once, in a static initializer that reads TEST, so
 * changing TEST later does not select again; the two branches differ only in MOMENTS_SERVER.
 */
package com.fenvemex.skybo;

public class Settings {

	public static boolean TEST = false;

	public static String SERVER;
	public static String MOMENTS_SERVER;
	public static String FENTANIA_APP_ID;
	public static String MOMENT_APP_ID;
	public static String TOKEN;

	static {
		if (TEST) {
			SERVER = "app.sample-host.example";
			MOMENTS_SERVER = "moments-test.sample-host.example";
			FENTANIA_APP_ID = "YOUR_FENTANIA_APP_ID";
			MOMENT_APP_ID = "YOUR_MOMENT_APP_ID";
			TOKEN = "YOUR_TOKEN";
		} else {
			SERVER = "app.sample-host.example";
			MOMENTS_SERVER = "moments.sample-host.example";
			FENTANIA_APP_ID = "YOUR_FENTANIA_APP_ID";
			MOMENT_APP_ID = "YOUR_MOMENT_APP_ID";
			TOKEN = "YOUR_TOKEN";
		}
	}

}
