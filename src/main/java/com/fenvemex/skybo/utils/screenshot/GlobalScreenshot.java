package com.fenvemex.skybo.utils.screenshot;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the picture files of the camera screens: snapshots and each camera's last frame, all in one
 * folder.
 */
public class GlobalScreenshot {
	private final File dir;
	private String name;

	public GlobalScreenshot(Context context) {
		File base = context.getExternalFilesDir(null);
		dir = new File(base != null ? base : context.getFilesDir(), "screenshot");
	}

	/**
	 * The path of a new snapshot, named after the time; getName() then gives its name.
	 */
	public String getFileName() {
		name = "Screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
		return getFileName(name);
	}

	public String getFileName(String name) {
		dir.mkdirs();
		return new File(dir, name).getPath();
	}

	public String getName() {
		return name;
	}
}
