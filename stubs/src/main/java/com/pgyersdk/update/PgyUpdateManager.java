/*
 * Stand-in for the Pgyer update SDK's PgyUpdateManager (not served by any registry): no update
 * service is reached. The setting pgyer.update (a system property) may name the newest build as an
 * AppBean's JSON; it is offered when its versionCode is above the app's, else there is no update.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class PgyUpdateManager {
	public static final String SETTING = "pgyer.update";

	/**
	 * Answers the listener on the main thread, as the service's reply would arrive.
	 */
	public static void register(Activity activity, final UpdateManagerListener listener) {
		int current;
		try {
			current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			current = 0;
		}
		final String latest = System.getProperty(SETTING);
		final boolean newer = latest != null
				&& UpdateManagerListener.getAppBeanFromString(latest).getVersionCode() > current;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (newer) {
					listener.onUpdateAvailable(latest);
				} else {
					listener.onNoUpdateAvailable();
				}
			}
		});
	}
}
