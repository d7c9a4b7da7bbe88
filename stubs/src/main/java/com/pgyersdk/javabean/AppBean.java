/*
 * Stand-in for the Pgyer update SDK's AppBean (not served by any registry): a build that the
 * update check offers.
 */
package com.pgyersdk.javabean;

public class AppBean {
	private int versionCode;
	private String versionName;
	private String releaseNote;
	private String downloadURL;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getReleaseNote() {
		return releaseNote;
	}

	public String getDownloadURL() {
		return downloadURL;
	}
}
