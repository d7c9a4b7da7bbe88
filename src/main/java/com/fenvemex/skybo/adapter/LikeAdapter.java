/*
 * Lists the people who liked something, one row per like, after an icon row that appears whenever
 * there is at least one like. The current user's name is replaced with the label_me string, and a
 * comma follows every name except the last.
 */
package com.fenvemex.skybo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.common.lib.util.collection.ListUtil;
import com.fenvemex.skybo.data.Like;
import com.xly.jktx.R;

import java.util.List;

public class LikeAdapter extends BaseAdapter{
	private Context context;
	private String userId;
	private List<Like> data;
	private String labelMe;
	
	public LikeAdapter(Context context,String userId,List<Like> data) {
		this.context = context;
		this.userId = userId;
		this.data = data;
		labelMe = context.getString(R.string.label_me);
	}
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// Three likes give four rows. Position 0 is the icon, and positions 1 to 3 map to data
		// indexes 0 to 2 in getItem, which returns null for the icon row.
		int count = ListUtil.getSize(data);
		// the first row is the like icon
		return count == 0 ? 0 : count + 1;
	}
	
	@Override
	public Object getItem(int position) {
		int type = getItemViewType(position);
		return (type == 0) ? null : data.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		
		if(type == 0) {
			if(convertView == null) {
				convertView = View.inflate(context, R.layout.item_like_icon, null);
			}
		} else {
			if(convertView == null) {
				convertView = View.inflate(context, R.layout.item_like, null);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
			Like item = (Like)getItem(position);
			TextView tvComma = (TextView) convertView.findViewById(R.id.tv_comma);
			// userId must not be null, since equals is called on it. With four rows, the comma
			// shows after positions 1 and 2 and is hidden at position 3.
			tvName.setText(userId.equals(item.accountId) ? labelMe : item.name);
			
			if(position < getCount() - 1) {
				tvComma.setVisibility(View.VISIBLE);
			} else {
				tvComma.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

}
