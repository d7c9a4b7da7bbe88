/*
 * Backs a list of text menu rows from a list of strings. select() records one highlighted position
 * and redraws the list; getView colours that row with moment_highlight and the others with
 * moment_text. Clicks are handled on each row view and passed to the OnClickMenuListener as the
 * row's position.
 */
package com.fenvemex.skybo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.common.lib.util.collection.ListUtil;
import com.xly.jktx.R;

import java.util.List;

/**
 * Rows of a popup menu; the selected row is highlighted and a row click goes to the listener.
 */
public class MenuItemAdapter extends BaseAdapter {
	private Context context;
	private List<String> data;
	/**
	 * -1 means no row is highlighted.
	 */
	private int selected = -1;
	private OnClickMenuListener listener;

	public MenuItemAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	public void select(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	public void setOnClickMenuListener(OnClickMenuListener listener) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_menu, null);
		}
		// The root of item_menu must be a TextView for this cast to succeed.
		TextView tv = (TextView) convertView;
		tv.setText(data.get(position));
		tv.setTextColor(context.getResources().getColor(position == selected ? R.color.moment_highlight : R.color.moment_text));
		// A new listener is set on every bind so that a recycled row reports its current position;
		// the listener field is read at click time, so it may be set after the rows are bound.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickMenu(position);
				}
			}
		});
		return tv;
	}

	public interface OnClickMenuListener {
		void onClickMenu(int position);
	}
}
