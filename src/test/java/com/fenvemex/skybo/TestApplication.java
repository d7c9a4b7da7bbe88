package com.fenvemex.skybo;

/**
 * The app's own Application, started by Robolectric for every test (robolectric.properties), after
 * the replacement servers are up and Settings points at them on this machine.
 */
public class TestApplication extends MyApplication {

	@Override
	public void onCreate() {
		TestServers.startAll();
		super.onCreate();
	}
}
