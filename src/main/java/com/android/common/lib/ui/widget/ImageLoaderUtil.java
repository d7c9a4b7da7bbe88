package com.android.common.lib.ui.widget;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderUtil {

	/**
	 * Shows the image at uri (http:// or file://) in the view; a null uri clears it.
	 */
	public static void loadImage(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView);
	}
}
