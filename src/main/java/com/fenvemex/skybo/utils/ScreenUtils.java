package com.fenvemex.skybo.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures what the screen shows.
 */
public class ScreenUtils {

	public interface shotImageListener {
		public void success(String path);
	}

	/**
	 * Draws the activity's window into a JPEG at path; the listener hears of it once it is written.
	 */
	public static void GetandSaveCurrentImage(Activity activity, String path, shotImageListener listener) {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log.e("ScreenUtils", "save " + path, e);
			return;
		} finally {
			bitmap.recycle();
		}
		if (listener != null) {
			listener.success(path);
		}
	}
}
