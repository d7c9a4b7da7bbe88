/*
 * Adapter for picked images followed by an add tile. Positions below the list size show an image.
 * While the list holds fewer than max entries, one extra last position shows the add icon.
 * getImageType decides the type from the position, and getCount, getItem and getView all branch on
 * it.
 */
package com.fenvemex.skybo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.common.lib.ui.widget.ImageLoaderUtil;
import com.android.common.lib.util.collection.ListUtil;
import com.xly.jktx.R;

import java.util.List;

public class SelectedImageAdapter extends BaseAdapter {

	private List<IImage> data;
	private int max;
	private Context context;

	private static final int TYPE_IMAGE = 0;
	private static final int TYPE_ADD = 1;

	public interface IImage {
		public String getImage();
	}

	public SelectedImageAdapter(Context context, int max, List<IImage> data) {
		this.context = context;
		this.max = max;
		this.data = data;
	}

	/**
	 * TYPE_IMAGE 0<br/>
	 * TYPE_ADD 1<br/>
	 */
	public int getImageType(int position) {
		// Any position at or past the list size is the add tile. For example, with 2 images,
		// positions 0 and 1 are images and position 2 is the add tile.
		int count = ListUtil.getSize(data);
		if (position < count) {
			return TYPE_IMAGE;
		} else {
			return TYPE_ADD;
		}
	}

	@Override
	public int getCount() {
		int count = ListUtil.getSize(data);
		// Adds the add tile only while the list is below max. With max 3 and 2 images this gives 3
		// positions; with 3 images it is still 3 and there is no add tile.
		if (count < max) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int type = getImageType(position);

		if (TYPE_IMAGE == type) {
			return data.get(position);
		} else if (TYPE_ADD == type) {
			// The add tile has no backing item.
			return null;
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_image, null);
		}
		ImageView ivImage = (ImageView) convertView
				.findViewById(R.id.iv_image);

		int type = getImageType(position);
		if (TYPE_IMAGE == type) {
			IImage item = (IImage) getItem(position);
			// Cleared first so a recycled view does not keep showing its previous image while the
			// new one loads.
			ivImage.setImageDrawable(null);
			ImageLoaderUtil.loadImage(item.getImage(), ivImage);
		} else if (TYPE_ADD == type) {
			ImageLoaderUtil.loadImage(null, ivImage);
			ivImage.setImageResource(R.drawable.ic_add_image);
		}

		return convertView;
	}

}
