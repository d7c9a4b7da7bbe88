/*
 * Shows a list of comments. Each row has a name line and the content after ": ". Any user id that
 * matches the viewer's own id is shown as the "me" label instead of the name. A comment aimed at
 * another user shows both names, in colour, joined by fixed text.
 */
package com.fenvemex.skybo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.common.lib.util.collection.ListUtil;
import com.fenvemex.skybo.utils.ColorPhrase;
import com.xly.jktx.R;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Context context;
	private String userId;
	private List<IComment> data;
	private String labelMe;
	
	public CommentAdapter(Context context,String userId,List<IComment> data) {
		this.context = context;
		this.userId  = userId;
		this.data = data;
		// Loaded once and used in place of a name whenever the author or target id equals userId.
		this.labelMe = context.getString(R.string.label_me);
	}
	
	public int getCount() {
		return ListUtil.getSize(data);
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reused rows are kept as they are; the two text views are looked up again on every bind.
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.item_comment, null);
		}
		
		final IComment item = (IComment) getItem(position);
		
		TextView tvName    = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
		
		// An empty target id marks a plain comment, so only the author is named.
		if(TextUtils.isEmpty(item.getToUserId())) {
			tvName.setText(userId.equals(item.getUserId()) ? labelMe : item.getName());
		} else {
			String toName = userId.equals(item.getToUserId()) ? labelMe : item.getToName();
			String name = userId.equals(item.getUserId()) ? labelMe : item.getName();
			
			// If either name is empty the reply form is dropped and only the author's name (or
			// nothing) is shown.
			if(TextUtils.isEmpty(name) || TextUtils.isEmpty(toName)) {
				tvName.setText(TextUtils.isEmpty(name) ? "" : name);
			} else {
				// With the "<>" separator ColorPhrase colours the text inside the brackets with
				// the inner colour and the rest with the outer colour; for author "Ann" replying
				// to the viewer, "Ann" and the me label are orange and the joining text is dark
				// grey.
				String phrase = "<"+name+">"+"回复"+"<"+toName+">";
				CharSequence chars = ColorPhrase.from(phrase).withSeparator("<>")
	                    .innerColor(0xffff9933).outerColor(0xff333333).format();
				tvName.setText(chars);
			}
		}
		
		// String concatenation turns null content into the text "null".
		tvContent.setText(": "+item.getContent());

		return convertView;
	}
	
	/**
	 * Read-only view of a comment; DataConverter.convertToComment builds it from Comment objects.
	 */
	public interface IComment {
		public String getId();
		public String getUserId();
		public String getName();
		public String getContent();
		public String getToUserId();
		public String getToName();
		public String getCreateData();
		public String getAvatar();
		public String getToAvatar();
		
	}

}
