/*
 * Shows comments as rows with avatar, name, time and text, and uses label_me in place of the
 * commenter or the reply target when that person is the current user. A comment that has a
 * toUserId is drawn as a reply, with the target's name in a different color from the rest. Views
 * are looked up with findViewById on every bind, since no holder is kept.
 */
package com.fenvemex.skybo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.lib.ui.widget.ImageLoaderUtil;
import com.android.common.lib.util.collection.ListUtil;
import com.fenvemex.skybo.utils.ColorPhrase;
import com.xly.jktx.R;

import java.util.List;

public class NewCommentAdapter extends BaseAdapter{
	private Context context;
	private String userId;
	private List<CommentAdapter.IComment> data;
	private String labelMe;
	
	public NewCommentAdapter(Context context,String userId,List<CommentAdapter.IComment> data) {
		this.context = context;
		this.userId = userId;
		this.data = data;
		labelMe = context.getString(R.string.label_me);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.item_new_comment, null);
		}
		CommentAdapter.IComment item = (CommentAdapter.IComment)getItem(position);
		ImageView iv_msg = (ImageView) convertView.findViewById(R.id.iv_msg);
		ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
		TextView tv_data = (TextView) convertView.findViewById(R.id.tv_data);
		// userId is the receiver of equals, so it must not be null. An empty creation time is
		// shown as an empty string.
		tvName.setText(userId.equals(item.getUserId()) ? labelMe :  item.getName());
		tv_data.setText(TextUtils.isEmpty(item.getCreateData())?"":item.getCreateData());
		ImageLoaderUtil.loadImage(item.getAvatar(), iv_avatar);
		// For a top-level comment, the message icon is shown only when someone other than the
		// current user wrote it. Replies always hide it.
		if(TextUtils.isEmpty(item.getToUserId())){
			if(!TextUtils.isEmpty(item.getUserId())&&item.getUserId().equals(userId)){
				iv_msg.setVisibility(View.INVISIBLE);
			}else{
				iv_msg.setVisibility(View.VISIBLE);
			}
			String content = TextUtils.isEmpty(item.getContent())?"":item.getContent();
			tvContent.setText(content);
		}else{
			iv_msg.setVisibility(View.INVISIBLE);
			// If toName is empty, the row falls back to the plain content without the reply
			// prefix.
			String toName = userId.equals(item.getToUserId()) ? labelMe : item.getToName();
			String content = TextUtils.isEmpty(item.getContent())?"":item.getContent();
			if(!TextUtils.isEmpty(toName)){
				// the name between <> is drawn in the inner color
				String phrase = "回复<"+toName+">:"+content;
				// Both colors are opaque ARGB values: a blue tone for the name and dark gray for
				// the rest.
				CharSequence chars = ColorPhrase.from(phrase).withSeparator("<>").innerColor(0xFF576B95).outerColor(0xFF333333).format();
				tvContent.setText(chars);
			}else{
				tvContent.setText(content);
			}
		}
		return convertView;
	}

}
