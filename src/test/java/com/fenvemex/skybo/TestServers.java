package com.fenvemex.skybo;

/**
 * Starts the replacement servers from stubs/ once per class loader, on free ports of this machine,
 * and points Settings at them before Protocol reads it.
 */
public class TestServers {
	private static boolean started;

	public static synchronized void startAll() {
		if (started) {
			return;
		}
		started = true;
		try { // moments server
			Settings.MOMENTS_SERVER = "127.0.0.1:" + new stubs.moments.MomentsServer().start(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		Settings.SERVER = stubs.app.AppServer.start(); // app server
	}
}
