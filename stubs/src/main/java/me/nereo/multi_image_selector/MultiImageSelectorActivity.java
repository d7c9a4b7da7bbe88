/*
 * Stand-in for the MultiImageSelector library's picker screen: lists the pictures under the
 * storage's DCIM and Pictures folders, newest first, with a camera entry; the user ticks up to the
 * given count (the origin ticked at start) and 完成 returns their paths as "select_result".
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {
	static final String EXTRA_SHOW_CAMERA = "show_camera";
	static final String EXTRA_COUNT = "max_select_count";
	static final String EXTRA_MULTI = "multi";
	static final String EXTRA_ORIGIN = "default_list";
	private static final int REQUEST_CAMERA = 100;

	private boolean showCamera;
	private boolean multi;
	private int count;
	private final List<File> pictures = new ArrayList<>();
	private final ArrayList<String> selected = new ArrayList<>();
	private File cameraFile;
	private Button btnDone;
	private GridView grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
		multi = getIntent().getBooleanExtra(EXTRA_MULTI, false);
		count = getIntent().getIntExtra(EXTRA_COUNT, 9);
		ArrayList<String> origin = getIntent().getStringArrayListExtra(EXTRA_ORIGIN);
		if (origin != null) {
			selected.addAll(origin);
		}
		setResult(RESULT_CANCELED);
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		Collections.sort(pictures, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		btnDone = new Button(this);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		root.addView(btnDone);
		grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new PictureAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = (File) parent.getItemAtPosition(position);
				if (f == null) {
					openCamera();
				} else {
					toggle(f.getAbsolutePath());
				}
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		updateDone();
	}

	private void collect(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				collect(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				pictures.add(f);
			}
		}
	}

	private void toggle(String path) {
		if (!selected.remove(path)) {
			if (selected.size() >= count) {
				Toast.makeText(this, "最多选择" + count + "张", Toast.LENGTH_SHORT).show();
				return;
			}
			selected.add(path);
			if (!multi) {
				done();
				return;
			}
		}
		((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		updateDone();
	}

	private void updateDone() {
		btnDone.setText("完成(" + selected.size() + "/" + count + ")");
	}

	private void openCamera() {
		if (selected.size() >= count) {
			Toast.makeText(this, "最多选择" + count + "张", Toast.LENGTH_SHORT).show();
			return;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		try {
			startActivityForResult(it, REQUEST_CAMERA);
		} catch (RuntimeException e) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CAMERA && cameraFile != null) {
			if (resultCode == RESULT_OK && cameraFile.length() > 0) {
				selected.add(cameraFile.getAbsolutePath());
				done();
			} else {
				cameraFile.delete();
			}
		}
	}

	private void done() {
		Intent it = new Intent();
		it.putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, selected);
		setResult(RESULT_OK, it);
		finish();
	}

	private class PictureAdapter extends BaseAdapter {
		private final int offset = showCamera ? 1 : 0;

		@Override
		public int getCount() {
			return pictures.size() + offset;
		}

		@Override
		public File getItem(int position) {
			return position < offset ? null : pictures.get(position - offset);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int side = parent.getResources().getDisplayMetrics().widthPixels / 3;
			File f = getItem(position);
			if (f == null) {
				TextView tv = new TextView(parent.getContext());
				tv.setText("拍照");
				tv.setGravity(android.view.Gravity.CENTER);
				tv.setLayoutParams(new AdapterView.LayoutParams(side, side));
				return tv;
			}
			FrameLayout cell = new FrameLayout(parent.getContext());
			cell.setLayoutParams(new AdapterView.LayoutParams(side, side));
			ImageView iv = new ImageView(parent.getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
			opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / Math.max(1, side));
			opts.inJustDecodeBounds = false;
			iv.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath(), opts));
			cell.addView(iv, new FrameLayout.LayoutParams(side, side));
			CheckBox cb = new CheckBox(parent.getContext());
			cb.setClickable(false);
			cb.setFocusable(false);
			cb.setChecked(selected.contains(f.getAbsolutePath()));
			cell.addView(cb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.RIGHT | android.view.Gravity.TOP));
			return cell;
		}
	}
}
