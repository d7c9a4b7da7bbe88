/*
 * Lists cloud video recordings, showing each one's start time of day and its length. Each row's
 * two text views are cached in a ViewHolder, tagged on the row under the layout id. setData swaps
 * in a new list and refreshes the rows. It ignores a null list, while getCount treats a null list
 * as empty.
 */
package com.fenvemex.skybo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.common.lib.util.EasyDateUtils;
import com.fenvemex.skybo.data.CloudVideo;
import com.xly.jktx.R;

import java.util.Date;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {

	private Context context;
	private List<CloudVideo> data;

	public VideoListAdapter(Context context, List<CloudVideo> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public CloudVideo getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without this tag is treated like no view at all, and a fresh row is
		// inflated.
		if (convertView == null || convertView.getTag(R.layout.item_video_list) == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video_list, null);
			
			holder = new ViewHolder();
			holder.startTime = (TextView) convertView.findViewById(R.id.tv_start_time);
			holder.allTime = (TextView) convertView.findViewById(R.id.tv_all_time);
			
			convertView.setTag(R.layout.item_video_list, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.layout.item_video_list);
		}
		
		CloudVideo item = getItem(position);
		if (item != null) {
			// Takes the text from index 11 on. In the yyyy-MM-dd HH:mm:ss form parsed below, this
			// is the HH:mm:ss part after the date and the space.
			String stime = item.starttime.substring(11);
			holder.startTime.setText("开始时间：" + stime);
			
			Date sDate = EasyDateUtils.parseDateString(item.starttime, "yyyy-MM-dd HH:mm:ss");
			Date eDate = EasyDateUtils.parseDateString(item.endtime, "yyyy-MM-dd HH:mm:ss");
			
			// Length in milliseconds: end minus start.
			long allTime = eDate.getTime() - sDate.getTime();
			holder.allTime.setText("时长：" + transTime(allTime));
		}
		return convertView;
	}
	
	/**
	 * A null list is ignored and the old list stays. Otherwise the new list replaces the old one
	 * and the rows are redrawn.
	 */
	public void setData(List<CloudVideo> data){
		if (data != null) {
			this.data = data;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Turns a length in ms into text. Under 1000 ms it gives a fixed label. Under a minute it
	 * gives whole seconds: 45500 gives 45. From one minute up it gives whole minutes, rounded
	 * down: 5400000 gives 90.
	 */
	private String transTime(long allTime){
		if (allTime < 1000) {
			return "很短";
		} else if (allTime >= 1000 && allTime < 60*1000) {
			return allTime/1000+"秒";
		} else if (allTime >= 60*1000 && allTime < 60*60*1000){
			return allTime/(60*1000)+"分钟";
		} else {
			return allTime/(60*1000)+"分钟";
		}
		
	}
	
	
	public class ViewHolder {
		private TextView startTime;
		private TextView allTime;
	}

}
