/*
 * Shows one row per device with its name and a picture area that depends on its state. An offline
 * device shows a fixed placeholder. An online device shows a snapshot decoded from a cached file,
 * or a placeholder when no file exists. Each decoded bitmap is also kept by row position, so
 * onDestory can recycle them all when the screen goes away. Rows are filled through setData
 * (replace) or addData (append), and taps on the picture area are passed to the listener with the
 * row's position and item.
 */
package com.fenvemex.skybo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.androidlib.util.FileUtils;
import com.fenvemex.skybo.data.DeviceData;
import com.fenvemex.skybo.data.Devices;
import com.fenvemex.skybo.utils.ImageUtils;
import com.fenvemex.skybo.utils.screenshot.GlobalScreenshot;
import com.xly.jktx.R;

import java.util.ArrayList;
import java.util.List;

public class BabyOnlineAdapter extends BaseAdapter {
	
	private Context context;
	private List<DeviceData> data;
	private onClickDeviceListener listener;
	private GlobalScreenshot screenshot;
	/**
	 * Bitmaps decoded in getView, keyed by row position, kept only so onDestory can recycle them.
	 */
	private SparseArray<Bitmap> images;
	
	
	public BabyOnlineAdapter(Context context,List<DeviceData> data,onClickDeviceListener listener) {
		this.context = context;
		this.data = data;
		this.listener = listener;
		
		screenshot = new GlobalScreenshot(context);
		images     = new SparseArray<Bitmap>();
	}
	
	/**
	 * Recycles every cached bitmap and drops the map; a recycled bitmap can no longer be drawn, so
	 * rows must not be shown with them afterwards.
	 */
	public void onDestory() {
		if(images != null && images.size() > 0) {
			int size = images.size();
			
			for(int i=0;i<size;i++) {
				Bitmap bitmap = images.valueAt(i);
				
				if(!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			
			images = null;
		}
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public DeviceData getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is stored under the layout id as tag key, so a recycled view without that tag
		// is replaced by a freshly inflated row.
		if (convertView != null && (convertView.getTag(R.layout.item_baby_online) != null)) {
			holder = (ViewHolder) convertView.getTag(R.layout.item_baby_online);
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_online, null);
			holder = new ViewHolder();

			holder.name     = (TextView) convertView.findViewById(R.id.tv_classname);
			holder.image_layou = (RelativeLayout) convertView.findViewById(R.id.image_layou);
			holder.image         = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.btn_play = (ImageView) convertView.findViewById(R.id.btn_play);
			holder.view              = convertView.findViewById(R.id.view);
			
			convertView.setTag(R.layout.item_baby_online,holder);
		}
		
		final DeviceData item = getItem(position);
		if(item != null) {
			holder.name.setText(TextUtils.isEmpty(item.ipcname) ? "" : item.ipcname);
			// The offline test wins over the online flag: devicestatus 1 with online 1 still gets
			// the offline placeholder and no play button.
			if(1 == item.devicestatus || item.online == 0) {
				holder.image.setImageDrawable(null);
				holder.image.setBackgroundResource(R.drawable.iv_device_off);
				holder.btn_play.setVisibility(View.GONE);
			} else if(1 == item.online){
				// For nid 12 and cid 3 this gives "p12c3.jpg", which GlobalScreenshot turns into a
				// full path.
				String fileName = "p"+item.nid+"c"+item.cid+".jpg";
				Bitmap bitmap = getCacheImage(fileName);
				if(bitmap != null) {
					// The play button appears only when a snapshot file was found and decoded.
					images.append(position, bitmap);
					holder.image.setImageBitmap(bitmap);
					holder.btn_play.setVisibility(View.VISIBLE);
				} else {
					holder.image.setImageDrawable(null);
					holder.image.setBackgroundResource(R.drawable.iv_device_on);
					holder.btn_play.setVisibility(View.GONE);
				}
			}
			
		}
		
		// The listener is set again on every bind so a reused row reports its current position and
		// item, not those of an earlier row.
		holder.image_layou.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onClickItemDevice(position,item);
			}
		});
		
		// The extra view is shown on the last row only, and hidden again when that view is reused
		// for another row.
		if(position == getCount() - 1) {
			holder.view.setVisibility(View.VISIBLE);
		} else {
			holder.view.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Returns null when no cached file exists, otherwise the file decoded through
	 * ImageUtils.compressBitmap with the arguments 400 and 300.
	 */
	private Bitmap getCacheImage(String fileName) {
		String filepath = screenshot.getFileName(fileName);
		if(FileUtils.exist(filepath)) {
			return ImageUtils.compressBitmap(filepath, 400, 300);
		}
		
		return null;
	}
	
	/**
	 * A null Devices is ignored; a non-null one replaces the list with its ipc list, which may
	 * itself be null and then gives zero rows.
	 */
	public void setData(Devices data) {
		if(data != null) {
			this.data = data.ipc;
			notifyDataSetChanged();
		}    
	}
	
	/**
	 * Only a non-empty ipc list is appended, and a list is created first when the adapter had
	 * none.
	 */
	public void addData(Devices data) {
		if(data != null && data.ipc != null && data.ipc.size() > 0) {
			if(this.data == null) {
				this.data = new ArrayList<DeviceData>();
			}
			
			this.data.addAll(data.ipc);
			notifyDataSetChanged();
		}
	}

	public class ViewHolder {
		private TextView name;
		private RelativeLayout image_layou;
		private ImageView image,btn_play;
		private View view;
		
	}
	
    public interface onClickDeviceListener {
		public void onClickItemDevice(int position,DeviceData item);
	}

}
