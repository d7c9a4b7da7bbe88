package com.fenvemex.skybo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

	private static final int JPEG_QUALITY = 85;

	/**
	 * Writes src as a JPEG into dst, scaled down to fit the maxW by maxH box keeping its aspect
	 * ratio; the long side is held to the box's long side, so 1080x1920 gives 720x1280 and
	 * 1280x720 stays. A smaller picture keeps its size. Returns false when src can't be read or
	 * dst written.
	 */
	public static boolean compressImageFile(File src, File dst, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src.getAbsolutePath(), opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		if (w <= 0 || h <= 0) {
			return false;
		}
		double scale = Math.min(1d, Math.min(Math.min(maxW, maxH) / (double) Math.min(w, h),
				Math.max(maxW, maxH) / (double) Math.max(w, h)));
		int dstW = Math.max(1, (int) Math.round(w * scale));
		int dstH = Math.max(1, (int) Math.round(h * scale));
		Bitmap bmp = compressBitmap(src.getAbsolutePath(), dstW, dstH);
		if (bmp == null) {
			return false;
		}
		if (bmp.getWidth() != dstW || bmp.getHeight() != dstH) {
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, dstW, dstH, true);
			if (scaled != bmp) {
				bmp.recycle();
			}
			bmp = scaled;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			return bmp.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} catch (IOException e) {
			return false;
		} finally {
			bmp.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// already written or failed above
				}
			}
		}
	}

	/**
	 * Decodes the picture at path with the largest power-of-two sampling that still leaves it at
	 * least w by h (a smaller picture is decoded whole); null when it can't be decoded.
	 */
	public static Bitmap compressBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
