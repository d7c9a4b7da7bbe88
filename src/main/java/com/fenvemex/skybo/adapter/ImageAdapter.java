/*
 * Supplies the picture cells of a grid. Each cell is a centre-cropped ImageView that fills its
 * column at the moment_grid_image_size height. Its picture comes from the item's getImage()
 * through the shared image loader. A recycled cell is reused as it is and only gets a new image.
 */
package com.fenvemex.skybo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.common.lib.ui.widget.ImageLoaderUtil;
import com.android.common.lib.util.collection.ListUtil;
import com.xly.jktx.R;

import java.util.List;

/**
 * Picture cells of a moment's image grid. A null item shows an empty cell.
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<IImage> data;

	public ImageAdapter(Context context, List<IImage> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return ListUtil.getSize(data);
	}

	@Override
	public Object getItem(int position) {
		// With a null list getCount is 0, so no items are asked for.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// AbsListView params because the cell's parent is a list-type view such as a GridView.
			iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					context.getResources().getDimensionPixelSize(R.dimen.moment_grid_image_size)));
		}
		IImage item = (IImage) getItem(position);
		// A null item passes a null uri, which clears whatever picture a reused cell was showing.
		ImageLoaderUtil.loadImage(item == null ? null : item.getImage(), iv);
		return iv;
	}

	/**
	 * What an item must provide: the uri of its picture.
	 */
	public interface IImage {
		String getImage();
	}
}
