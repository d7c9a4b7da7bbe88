/*
 * All state lives in three static files under a cache directory, so init must run before any
 * start, crop or get call, and each new result overwrites the last one. A pick goes from a start
 * method, through the activity's result for that request code, optionally through a crop, to a get
 * method that returns the file to send. Camera and gallery results are shrunk into the same
 * littleFile.
 */
package com.fenvemex.skybo.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.common.lib.util.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a picture with the system's gallery (request 1) or camera (request 2) and crops it with the
 * system's crop screen (request 3). The camera and crop write to files set up by init.
 */
public class SystemPhotoTools {
	public static final int REQUEST_GALLERY = 1;
	public static final int REQUEST_CAMERA = 2;
	public static final int REQUEST_CROP = 3;
	// longest side of a picture sent to the server
	private static final int MAX_SIDE = 1024;

	/**
	 * cameraFile receives the camera app's picture, cropFile receives the crop screen's output,
	 * and littleFile holds the one shrunk copy that the shrinking get methods return.
	 */
	private static File cameraFile;
	private static File cropFile;
	private static File littleFile;

	public static void init(Activity activity) {
		// The external cache directory is null when shared storage is unavailable, so the internal
		// cache is used instead.
		File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		cameraFile = new File(dir, "camera.jpg");
		cropFile = new File(dir, "crop.jpg");
		littleFile = new File(dir, "little.jpg");
	}

	public static void startGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	public static void startCamera(Activity activity) {
		// Deleted first so that a cancelled capture leaves no old picture behind; shrink then has
		// nothing to decode and returns null.
		cameraFile.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	public static void cropImageUriByCamera(Activity activity, int aspectX, int aspectY, int outputX, int outputY) {
		cropImageUriByGallery(activity, Uri.fromFile(cameraFile), aspectX, aspectY, outputX, outputY);
	}

	public static void cropImageUriByGallery(Activity activity, Uri uri, int aspectX, int aspectY, int outputX,
			int outputY) {
		// Deleted first so that a cancelled crop leaves no stale output in cropFile.
		cropFile.delete();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false and EXTRA_OUTPUT set, the crop screen writes cropFile instead of
		// putting a bitmap in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * The camera's picture made small enough to send; null when the camera wrote none.
	 */
	public static File getLittleImageFile() {
		return shrink(cameraFile);
	}

	/**
	 * The picture chosen in the gallery, made small enough to send; null when it can't be read.
	 */
	public static File getBitmapFromGallery(Activity activity, Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		// The picked content is copied to gallery.jpg beside littleFile because shrink decodes
		// from a file path, not from a content Uri.
		File picked = new File(littleFile.getParentFile(), "gallery.jpg");
		try {
			InputStream in = activity.getContentResolver().openInputStream(data.getData());
			return in != null && FileUtil.writeToOutputFile(picked, in) ? shrink(picked) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public static File getCropImageFile(Activity activity) {
		// The file may not exist after a cancelled crop, since cropImageUriByGallery deletes it
		// before starting the crop.
		return cropFile;
	}

	private static File shrink(File src) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src.getPath(), opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// The sample size doubles until the long side fits: for 4000x3000 the long side goes 4000,
		// 2000, 1000, so a sample of 4 decodes about 1000x750. When the bounds can't be read,
		// outWidth is -1, the loop doesn't run and the decode returns null.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), opts);
		if (bitmap == null) {
			return null;
		}
		try {
			// littleFile is overwritten every time, so a caller must use one result before asking
			// for the next.
			FileOutputStream out = new FileOutputStream(littleFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return littleFile;
		} catch (IOException e) {
			return null;
		} finally {
			bitmap.recycle();
		}
	}
}
