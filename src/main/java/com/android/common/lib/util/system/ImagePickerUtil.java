package com.android.common.lib.util.system;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class ImagePickerUtil {

	/**
	 * A fresh, empty JPEG file in the app's cache folder.
	 */
	public static File getTempFile(Context context) {
		try {
			return File.createTempFile("img_", ".jpg", context.getCacheDir());
		} catch (IOException e) {
			return new File(context.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
		}
	}
}
