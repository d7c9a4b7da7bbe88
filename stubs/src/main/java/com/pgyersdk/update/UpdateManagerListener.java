/*
 * Stand-in for the Pgyer update SDK's UpdateManagerListener (not served by any registry). The
 * update's JSON is an AppBean's fields: versionCode, versionName, releaseNote, downloadURL.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.pgyersdk.javabean.AppBean;

public abstract class UpdateManagerListener {

	public abstract void onUpdateAvailable(String result);

	public abstract void onNoUpdateAvailable();

	public static AppBean getAppBeanFromString(String result) {
		return new Gson().fromJson(result, AppBean.class);
	}

	/**
	 * Hands the build's download to the system's download manager.
	 */
	public static void startDownloadTask(Activity activity, String downloadURL) {
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		dm.enqueue(new DownloadManager.Request(Uri.parse(downloadURL)));
	}
}
