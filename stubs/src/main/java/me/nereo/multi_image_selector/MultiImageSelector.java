/*
 * Stand-in for the MultiImageSelector picture picker library (me.nereo.multi_image_selector), which
 * no registry serves: the builder members the app calls, opening MultiImageSelectorActivity.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {
	/** Result extra: the chosen pictures' absolute paths, an ArrayList<String>. */
	public static final String EXTRA_RESULT = "select_result";

	private boolean showCamera;
	private int count = 9;
	private boolean multi;
	private ArrayList<String> origin;

	public static MultiImageSelector create(Context context) {
		return new MultiImageSelector();
	}

	public MultiImageSelector showCamera(boolean show) {
		showCamera = show;
		return this;
	}

	public MultiImageSelector count(int count) {
		this.count = count;
		return this;
	}

	public MultiImageSelector multi() {
		multi = true;
		return this;
	}

	public MultiImageSelector origin(ArrayList<String> images) {
		origin = images;
		return this;
	}

	public void start(Activity activity, int requestCode) {
		Intent it = new Intent(activity, MultiImageSelectorActivity.class);
		it.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
		it.putExtra(MultiImageSelectorActivity.EXTRA_COUNT, count);
		it.putExtra(MultiImageSelectorActivity.EXTRA_MULTI, multi);
		it.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_ORIGIN, origin);
		activity.startActivityForResult(it, requestCode);
	}
}
