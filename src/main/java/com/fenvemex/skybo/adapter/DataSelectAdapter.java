/*
 * Shows a list of date strings with exactly one selected row, tracked by a boolean list kept
 * parallel to the data. The first row is selected at construction. setSelect moves the selection
 * and redraws the list. The row equal to the current value shows fixed text, and the others show
 * the string without its first five characters. The selected row is drawn with white text and the
 * tab_time background.
 */
package com.fenvemex.skybo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xly.jktx.R;

import java.util.ArrayList;
import java.util.List;

public class DataSelectAdapter extends BaseAdapter {
	private Context mContext;
	private String current;
	private List<String> data;
	/**
	 * One flag per data entry, sized once at construction; initFlag and setSelect each leave at
	 * most one entry true.
	 */
	public ArrayList<Boolean> flag;

	public DataSelectAdapter(Context mContext, List<String> data,String current) {
		super();
		this.mContext = mContext;
		this.data = data;
		// initFlag marks index 0 as selected when there is one; an empty list selects nothing.
		initFlag(data.size());
		this.current = current;
	}

	/**
	 * For max 3 this builds [true, false, false].
	 */
	private void initFlag(int max) {
		flag = new ArrayList<Boolean>(data.size());
		for (int i = 0; i < max; i++) {
			flag.add(false);
		}

		if (max > 0) {
			flag.set(0, true);
		}
	}

	private void resetFlag() {
		for (int i = 0; i < flag.size(); i++) {
			flag.set(i, false);
		}
	}

	/**
	 * Choosing the row that is already selected does nothing and skips the redraw; an index
	 * outside the flag list throws.
	 */
	public void setSelect(int position) {
		if (!flag.get(position)) {
			resetFlag();

			flag.set(position, true);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public String getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Looks both views up on each call instead of using the holder, and sets both states
	 * explicitly so a reused row never keeps the old highlight.
	 */
	private void check(View convertView, boolean checked) {
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		RelativeLayout background = (RelativeLayout) convertView.findViewById(R.id.background);

		if (checked) {
			tv_time.setTextColor(mContext.getResources().getColor(R.color.white));
			background.setBackgroundResource(R.drawable.tab_time);
		} else {
			tv_time.setTextColor(mContext.getResources().getColor(R.color.text_gray));
			background.setBackgroundResource(0);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null && (convertView.getTag(R.layout.item_record_time) != null)) {
			holder = (ViewHolder) convertView.getTag(R.layout.item_record_time);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_time, null);
			holder = new ViewHolder();

			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(R.layout.item_record_time, holder);
		}

		// The current value is compared with each item; if current is null this call throws.
		if(current.equals(getItem(position))) {
			holder.time.setText("今日");
		} else {
			// Drops the first five characters, so a string shaped like YYYY-MM-DD shows as MM-DD;
			// a string shorter than five characters throws.
			String monthDay = getItem(position).substring(5, getItem(position).length());
			holder.time.setText(monthDay);
		}

		check(convertView, flag.get(position));
		return convertView;
	}

	public class ViewHolder {
		private TextView time;

	}
	
	public interface onCheckItemListener {
		public void onCheck(int position);
	}
}
