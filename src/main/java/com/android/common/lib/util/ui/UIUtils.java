/*
 * Fits a width and height into a box while keeping their aspect ratio.
 */
package com.android.common.lib.util.ui;

public class UIUtils {

	public static class Size {
		public int width;
		public int height;
	}

	/**
	 * The largest size of src's aspect ratio that fits in box.
	 */
	public static Size scaleToSize(Size src, Size box) {
		Size size = new Size();
		// A zero or negative source size has no ratio, so the box size itself is returned.
		if (src.width <= 0 || src.height <= 0) {
			size.width = box.width;
			size.height = box.height;
		} else if ((long) src.width * box.height > (long) box.width * src.height) {
			size.width = box.width;
			size.height = (int) ((long) src.height * box.width / src.width);
		} else {
			size.height = box.height;
			size.width = (int) ((long) src.width * box.height / src.height);
		}
		return size;
	}
}
