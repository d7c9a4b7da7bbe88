/*
 * Feeds a list view with MessageMoment items. Each row shows an optional picture, the sender's
 * avatar with rounded corners, the content, the name and the time. Tapping the content area hands
 * the item to an OnClickItemMessage listener. Rows are recycled through a ViewHolder kept as a
 * view tag, so views are looked up only when a row is first inflated. The list given to the
 * constructor is kept by reference, not copied.
 */
package com.fenvemex.skybo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.common.lib.ui.widget.ImageLoaderUtil;
import com.android.common.lib.util.collection.ListUtil;
import com.fenvemex.skybo.data.MessageMoment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.xly.jktx.R;

import java.util.List;

public class NewMessageListAdapter extends BaseAdapter {

	private List<MessageMoment> data;
	private Context context;
	private NewMessageListAdapter.OnClickItemMessage listener;

	/**
	 * Options used only for the avatar: cached in memory and on disk, decoded as RGB_565, and no
	 * image shown while loading, for an empty address or on failure. Corners are rounded with
	 * radius 6, and the image is sampled down by a whole-number factor.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			// 设置下载的图片是否缓存在内存中
			.cacheInMemory(true)
			// 设置下载的图片是否缓存在SD卡中
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(null)
			.showImageForEmptyUri(null)
			.showImageOnFail(null)
			.displayer(new RoundedBitmapDisplayer(6))
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();

	public NewMessageListAdapter(Context context, List<MessageMoment> data,
			OnClickItemMessage listener) {
		this.context = context;
		this.data = data;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return ListUtil.getSize(data);
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewTag")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageMoment item = (MessageMoment) getItem(position);
		NewMessageListAdapter.ViewHolder holder;
		// A new row gets its holder stored under R.id.tag_id_holder. A recycled row returns the
		// same holder through that keyed tag, so the other tags on the view stay free.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_new_message, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(R.id.tag_id_holder, holder);
		} else {
			holder = (NewMessageListAdapter.ViewHolder) convertView
					.getTag(R.id.tag_id_holder);
		}

		// GONE is used rather than INVISIBLE so a row without a picture takes no space. The
		// picture must be set back to VISIBLE because a reused row may have been hidden.
		if (TextUtils.isEmpty(item.image)) {
			holder.iv_picture.setVisibility(View.GONE);
		} else {
			holder.iv_picture.setVisibility(View.VISIBLE);
			// The post picture goes through ImageLoaderUtil with its own settings, while the
			// avatar below uses this adapter's options.
			ImageLoaderUtil.loadImage(item.image, holder.iv_picture);
		}
		ImageLoader.getInstance().displayImage(item.userAvatar,
				holder.iv_avatar, options);
		holder.tv_content.setText(item.content);
		holder.tv_name.setText(item.accountName);
		holder.tv_date.setText(item.createTime);

		// A fresh listener is set on every bind, so a recycled row reports the item now shown at
		// this position, not the one it was first built for.
		holder.btn_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener may be null. It is checked at click time, so clicks are then ignored.
				if (NewMessageListAdapter.this.listener != null)
					NewMessageListAdapter.this.listener.onClickMessage(item);
			}
		});

		return convertView;
	}

	/**
	 * Its constructor binds all six views in one call through the injector, so the fields are
	 * filled before getView reads them.
	 */
	protected static class ViewHolder {
		@InjectView(R.id.iv_picture)
		public ImageView iv_picture;
		@InjectView(R.id.tv_date)
		public TextView tv_date;
		@InjectView(R.id.btn_content)
		public RelativeLayout btn_content;
		@InjectView(R.id.tv_content)
		public TextView tv_content;
		@InjectView(R.id.iv_avatar)
		public ImageView iv_avatar;
		@InjectView(R.id.tv_title)
		public TextView tv_name;

		public ViewHolder(View v) {
			ButterKnife.inject(this, v);
		}
	}

	/**
	 * Callback for taps on a row's content area; it receives that row's item.
	 */
	public interface OnClickItemMessage {
		public void onClickMessage(MessageMoment item);
	}

}
