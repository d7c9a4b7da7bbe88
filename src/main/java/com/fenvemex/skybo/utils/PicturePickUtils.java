package com.fenvemex.skybo.utils;

import android.app.Activity;

/**
 * Picture picking for an activity; HomeActivity keeps one (SystemPhotoTools does the picking).
 */
public class PicturePickUtils {

	public PicturePickUtils(Activity activity) {
	}
}
