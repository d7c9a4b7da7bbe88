/*
 * Backs a list of moments with three row layouts: a new-message header at position 0 while the
 * message list is non-empty, a grid row for zero or several images, and a single-media row for one
 * image or a video. getCount and getItem shift data indices by one whenever the header is present,
 * and getItemViewType picks the layout, so a recycled convertView carries the holder class its
 * branch expects. getView binds each row and attaches click handlers that report the moment and
 * its list position to OnTaskListener or OnClickNewMessage; the comment button opens a popup
 * offering comment and like or unlike. setData, setMessage, deleteMoment and addMoment change the
 * backing lists without notifying the list view.
 */
package com.fenvemex.skybo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.common.lib.ui.widget.CircleImageView;
import com.android.common.lib.ui.widget.FullSizeGridView;
import com.android.common.lib.ui.widget.FullSizeListView;
import com.android.common.lib.ui.widget.ImageLoaderUtil;
import com.android.common.lib.ui.widget.LineWrapLayout;
import com.android.common.lib.util.collection.ListUtil;
import com.fenvemex.skybo.data.Like;
import com.fenvemex.skybo.data.MessageMoment;
import com.fenvemex.skybo.service.MomentService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.xly.jktx.R;

import java.util.List;

public class MomentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Moments in display order; data index i sits at list position i, or at i+1 while the header
     * row is shown.
     */
    private List<IMoment> data;
    /**
     * Current user's id: it decides which rows show the delete control, marks the user's own like
     * in showCommentMenu, and is passed to the comment and like sub-adapters.
     */
    private String userId;
    private OnTaskListener taskListener;
    private OnClickNewMessage newMessageListener;
    /**
     * Pending messages; a non-null, non-empty list turns on the header row and shifts every data
     * index by one.
     */
    private List<MessageMoment> messages;
    /**
     * Neither setter calls notifyDataSetChanged; the caller has to, or the list keeps drawing the
     * old data and header state.
     */
    public void setData(List<IMoment> data) {
        this.data = data;
    }
    public void setMessage(List<MessageMoment> messages){
    	this.messages = messages;
    }

    /**
     * Both listeners stay null here, so the row callbacks are skipped, although the comment popup
     * still opens.
     */
    public MomentAdapter(Context context, String userId) {
        this(context, userId, null);
    }
    /**
     * Data starts null through this constructor, and the moments come later from setData.
     */
    public MomentAdapter(Context context, String userId, OnTaskListener taskListener,OnClickNewMessage newMessageListener) {
        this(context, userId, null);
        this.taskListener = taskListener;
        this.newMessageListener = newMessageListener;
    }
    public MomentAdapter(Context context, String userId, List<IMoment> data) {
        this.context = context;
        this.userId = userId;
        this.data = data;
    }

    // With pending messages, an extra header row sits at position 0.
    @Override
    public int getCount() {
        // E.g. 5 moments and 2 messages give a count of 6; with no messages the count is 5.
        if(messages == null || messages.size() == 0)
        	return ListUtil.getSize(data);
        return ListUtil.getSize(data)+1;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is the grid row, 1 the single-media row and 2 the header; ListView keeps a
        // separate recycle pool for each type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
    	// The header check runs first, so getItem is not asked for the header position, which has
    	// no moment behind it.
    	if(messages!=null&&messages.size()>0&&position==0)
    		return 2;
    	IMoment item = (IMoment) getItem(position);
        // A moment with exactly one image, or any video, uses the large single-media layout; zero
        // or several images use the grid layout.
        if (1 == ListUtil.getSize(item.getImages()) || MomentService.CONTENT_TYPE_VIDEO.equals(item.getContentType())) {
            return 1;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
    	// With the header shown, list position p maps to data index p-1; e.g. position 3 returns
    	// data.get(2).
    	if(messages == null || messages.size() == 0)
    		return data.get(position);
        return data.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Image options used only for the header avatar: cached in memory and on disk, decoded as
     * RGB_565, subsampled by an integer factor, drawn with 6 px rounded corners, and with no
     * placeholder while loading, for an empty URI or on failure.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .considerExifParams(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .showImageOnLoading(null)
    .showImageForEmptyUri(null)
    .showImageOnFail(null)
    .displayer(new RoundedBitmapDisplayer(6))
    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    .build();
    @Override
    @SuppressLint("ViewTag")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Since getViewTypeCount separates the three types, a non-null convertView was built by
        // the same branch, and its holder can be read back from R.id.tag_id_holder and cast
        // directly.
        int type = getItemViewType(position);
        if(2 == type){
        	ViewHolder2 holder;
        	if (null == convertView) {
	            convertView = View.inflate(context, R.layout.item_class_moment_new_message, null);
	            holder = new ViewHolder2(convertView);
	            convertView.setTag(R.id.tag_id_holder, holder);
	        } else {
	            holder = (ViewHolder2) convertView.getTag(R.id.tag_id_holder);
	        }
	        // Shows the message count followed by a fixed suffix, e.g. 3 messages give "3条消息",
	        // next to the first message's avatar.
	        holder.tv_title.setText(String.valueOf(messages.size())+"条消息");
	        ImageLoader.getInstance().displayImage(messages.get(0).userAvatar, holder.iv_avater, options);
	        // The handler reads the messages field at click time, so it passes whatever list
	        // setMessage stored last.
	        holder.btn_new_message.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(newMessageListener!=null)
						newMessageListener.onClickMessage(messages);
				}
			});
        }else if (type == 0) {
            ViewHolder holder;
            // item and position are final so that the listeners below capture this binding; the
            // listeners are rebuilt on every bind, so a recycled row reports the moment it shows
            // now.
            final IMoment item = (IMoment) getItem(position);
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.item_class_moment, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(R.id.tag_id_holder, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.tag_id_holder);
            }
            ImageLoaderUtil.loadImage(item.getUserAvatar(), holder.civLogo);
            holder.tvName.setText(item.getUserName());
            holder.tvContent.setText(item.getContent());
            holder.tvDate.setText(item.getCreateTime());
            // With images, a fresh ImageAdapter fills the grid, and a tap reports the row position
            // plus pos, the tapped image's index.
            if (0 < ListUtil.getSize(item.getImages())) {
                holder.gvImages.setVisibility(View.VISIBLE);
                ImageAdapter iAdapter = new ImageAdapter(context, item.getImages());
                holder.gvImages.setAdapter(iAdapter);
                holder.gvImages.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        if (null != taskListener) {
                            taskListener.onShowImages(item, position, pos);
                        }
                    }
                });
            } else {
                // Clearing the adapter keeps a recycled grid from showing the previous moment's
                // images.
                holder.gvImages.setAdapter(null);
                holder.gvImages.setVisibility(View.GONE);
            }
            // The comment and like area shows when either list is non-empty; each sub-list is
            // cleared on its own when empty, so a recycled row keeps no old comments or likes.
            if (ListUtil.getSize(item.getComments()) > 0 || ListUtil.getSize(item.getLikes()) > 0) {
                holder.commentContainer.setVisibility(View.VISIBLE);
                if (ListUtil.getSize(item.getComments()) > 0) {
                    CommentAdapter cAdapter = new CommentAdapter(context, userId, item.getComments());
                    holder.lvComents.setAdapter(cAdapter);
                    holder.lvComents.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int comPos, long id) {
                            if (null != taskListener) {
                                // comPos is the tapped comment's index within this moment, sent
                                // alongside the row position.
                                taskListener.onCommentOther(item, position, comPos);
                            }
                        }
                    });
                } else {
                    holder.lvComents.setAdapter(null);
                    holder.lvComents.setOnItemClickListener(null);
                }
                if (ListUtil.getSize(item.getLikes()) > 0) {
                    LikeAdapter lAdapter = new LikeAdapter(context, userId, item.getLikes());
                    holder.lwlLikes.setAdapter(lAdapter);
                } else {
                    holder.lwlLikes.setAdapter(null);
                }
            } else {
                holder.commentContainer.setVisibility(View.GONE);
            }
            // INVISIBLE hides the share view but keeps its space in the row layout.
            holder.vShare.setVisibility(View.INVISIBLE);
            holder.vShare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != taskListener) {
                        taskListener.onShare(item, position);
                    }
                }
            });
            // Delete shows only on the current user's own moments: userId must be non-empty and
            // equal the moment's user id. INVISIBLE instead of GONE keeps the row's layout the
            // same either way.
            if (!TextUtils.isEmpty(userId) && null != item.getUserId() && userId.equals(item.getUserId())) {
                holder.vDelete.setVisibility(View.VISIBLE);
            } else {
                holder.vDelete.setVisibility(View.INVISIBLE);
            }
            holder.vDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != taskListener) {
                        taskListener.onDelete(item, position);
                    }
                }
            });
            holder.vComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment button opens the local popup rather than calling the listener;
                    // the popup then routes to onComment, onLike or onDeleteLike.
                    showCommentMenu(v, item, position);
                }
            });
        } else {
            // Same binding as the grid row, except that a single image or video thumbnail replaces
            // the grid.
            ViewHolder1 holder;
            final IMoment item = (IMoment) getItem(position);
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.item_class_moment1, null);
                holder = new ViewHolder1(convertView);
                convertView.setTag(R.id.tag_id_holder, holder);
            } else {
                holder = (ViewHolder1) convertView.getTag(R.id.tag_id_holder);
            }
            ImageLoaderUtil.loadImage(item.getUserAvatar(), holder.civLogo);
            holder.tvName.setText(item.getUserName());
            holder.tvContent.setText(item.getContent());
            holder.tvDate.setText(item.getCreateTime());
            // ivImage reports image index 0 and ivMask reports a video request, both for this
            // row's list position.
            holder.ivImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != taskListener) {
                        taskListener.onShowImages(item, position, 0);
                    }
                }
            });
            holder.ivMask.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != taskListener) {
                        taskListener.onShowVideo(item, position, 0);
                    }
                }
            });
            holder.llImageContainer.setVisibility(View.VISIBLE);
            // Clearing the bitmap first keeps a recycled row from showing the previous moment's
            // picture while the new one loads, and leaves it empty for content types that are
            // neither picture nor video.
            holder.ivImage.setImageBitmap(null);
            // Picture moments show their first image and hide the mask; video moments show the
            // thumbnail with the mask visible over it.
            if(MomentService.CONTENT_TYPE_PICTURE.equals(item.getContentType())){
                ImageLoaderUtil.loadImage(item.getImages().get(0).getImage(), holder.ivImage);
                holder.ivMask.setVisibility(View.GONE);
            }else if(MomentService.CONTENT_TYPE_VIDEO.equals(item.getContentType())){
                ImageLoaderUtil.loadImage(item.getVideoThumb(), holder.ivImage);
                holder.ivMask.setVisibility(View.VISIBLE);
            }
            if (ListUtil.getSize(item.getComments()) > 0 || ListUtil.getSize(item.getLikes()) > 0) {
                holder.commentContainer.setVisibility(View.VISIBLE);
                if (ListUtil.getSize(item.getComments()) > 0) {
                    CommentAdapter cAdapter = new CommentAdapter(context, userId, item.getComments());
                    holder.lvComents.setAdapter(cAdapter);
                    holder.lvComents.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int comPos, long id) {
                            if (null != taskListener) {
                                taskListener.onCommentOther(item, position, comPos);
                            }
                        }
                    });
                } else {
                    holder.lvComents.setAdapter(null);
                    holder.lvComents.setOnItemClickListener(null);
                }
                if (ListUtil.getSize(item.getLikes()) > 0) {
                    LikeAdapter lAdapter = new LikeAdapter(context, userId, item.getLikes());
                    holder.lwlLikes.setAdapter(lAdapter);
                } else {
                    holder.lwlLikes.setAdapter(null);
                }
            } else {
                holder.commentContainer.setVisibility(View.GONE);
            }
            holder.vShare.setVisibility(View.INVISIBLE);
            holder.vShare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != taskListener) {
                        taskListener.onShare(item, position);
                    }
                }
            });
            if (!TextUtils.isEmpty(userId) && null != item.getUserId() && userId.equals(item.getUserId())) {
                holder.vDelete.setVisibility(View.VISIBLE);
            } else {
                holder.vDelete.setVisibility(View.INVISIBLE);
            }
            holder.vDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != taskListener) {
                        taskListener.onDelete(item, position);
                    }
                }
            });
            holder.vComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentMenu(v, item, position);
                }
            });
        }
        return convertView;
    }
    /**
     * Removes the moment by equals; counts and positions change on screen only after
     * notifyDataSetChanged.
     */
    public void deleteMoment(IMoment item){
        if (null != data) {
            data.remove(item);
        }
    }
    /**
     * position is a list position: with the header shown it is moved down by one to a data index,
     * then clamped to the data size, so a value past the end appends. E.g. header shown, 4
     * moments, position 10 gives index 9, clamped to 4, so the moment goes last.
     */
    public void addMoment(int position, IMoment item){
        if (null != data) {
            if((messages != null)&&(messages.size()>0))
            	position = position - 1;
        	position = Math.min(position, ListUtil.getSize(data));
            data.add(position, item);
        }
    }

    private void showCommentMenu(View v, final IMoment item, final int position) {
        // The popup's width and height come from dimension resources and also drive the offsets
        // below.
        int w = context.getResources().getDimensionPixelSize(R.dimen.moment_comment_popwindow_width);
        int h = context.getResources().getDimensionPixelSize(R.dimen.moment_comment_popwindow_height);
        View contentView = View.inflate(context, R.layout.pw_comment, null);
        // The final argument true makes the popup focusable.
        final PopupWindow pw = new PopupWindow(contentView, w, h, true);
        TextView tvComment = (TextView) contentView.findViewById(R.id.tv_comment);
        final TextView tvLike = (TextView) contentView.findViewById(R.id.tv_like);
        // The like label depends on whether any like's accountId equals userId; with a null userId
        // no like matches, so the menu offers Like.
        boolean liked = false;
        if (ListUtil.getSize(item.getLikes()) > 0) {
            for (Like lItem : item.getLikes()) {
                if (null != lItem && null != lItem.accountId && lItem.accountId.equals(userId)) {
                    liked = true;
                    break;
                }
            }
        }
        // Copied into a final local so the click handler acts on the like state as it was when the
        // popup opened.
        final boolean isLiked = liked;
        tvLike.setText(isLiked ? R.string.label_delete_like : R.string.label_like);
        tvComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != taskListener) {
                    taskListener.onComment(item, position);
                }
                // The popup is dismissed after the callback whether or not a listener is set.
                pw.dismiss();
            }
        });
        tvLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != taskListener) {
                    // A user who already liked the moment withdraws the like instead. The popup
                    // closes either way.
                    if (!isLiked) {
                        taskListener.onLike(item, position);
                    } else {
                        taskListener.onDeleteLike(item, position);
                    }
                }
                pw.dismiss();
            }
        });
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        // Outside touches reach this interceptor because outside touching is enabled; such a touch
        // closes the popup and is consumed, and any other touch goes on to the content.
        pw.setTouchInterceptor(new OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });
        pw.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        // Show the popup to the left of the anchor, vertically centred on it.
        int xOffset = -w - 5;
        // showAsDropDown places the popup below the anchor, so the offset lifts it back up. E.g.
        // anchor height 40 and h 30 give -(40 - 5) = -35, so the popup spans 5 to 35 px down the
        // anchor's 40.
        int yOffset = -(v.getHeight() - (v.getHeight() - h) / 2);
        pw.showAsDropDown(v, xOffset, yOffset);
        pw.update();
    }
    /**
     * Linear scan for the first moment whose id equals pid; returns null when data is null, empty
     * or has no match.
     */
    public IMoment getItemByPid(String pid){
    	if(data != null && data.size() > 0){
    		for(int i = 0;i<data.size();i++){
    			if(data.get(i).getId().equals(pid))
    				return data.get(i);
    		}
    		return null;
    	}
    	return null;
    }
    /**
     * Receives the pending message list when the header row is tapped.
     */
    public interface OnClickNewMessage{
    	public void onClickMessage(List<MessageMoment> messages);
    }
    /**
     * Row callbacks; every position argument is the list position, which counts the header row
     * while it is shown.
     */
    public interface OnTaskListener {
        public void onLike(IMoment item, int position);

        public void onDeleteLike(IMoment item, int position);

        public void onComment(IMoment item, int position);

        /**
         * childPosition is the tapped comment's index within the moment's comment list.
         */
        public void onCommentOther(IMoment item, int position, int childPosition);

        public void onDelete(IMoment item, int position);

        /**
         * index is the tapped image's index in the grid, or 0 from the single-media row.
         */
        public void onShowImages(IMoment item, int position, int index);

        public void onShare(IMoment item, int position);
        
        public void onShowVideo(IMoment item, int position,int index);
    }

    /**
     * Holder for the grid row; its constructor fills every field by id through ButterKnife.inject,
     * which fails when a view is missing from the layout.
     */
    protected static class ViewHolder {
        @InjectView(R.id.fslv_comments)
        public FullSizeListView lvComents;
        @InjectView(R.id.tv_date)
        public TextView tvDate;
        @InjectView(R.id.tv_title)
        public TextView tvName;
        @InjectView(R.id.tv_content)
        public TextView tvContent;
        @InjectView(R.id.v_share)
        public View vShare;
        @InjectView(R.id.v_comment)
        public View vComment;
        @InjectView(R.id.gv_images)
        public FullSizeGridView gvImages;
        @InjectView(R.id.v_delete)
        public View vDelete;
        @InjectView(R.id.civ_logo)
        public CircleImageView civLogo;
        @InjectView(R.id.lwl_likes)
        public LineWrapLayout lwlLikes;
        @InjectView(R.id.ll_comment_container)
        public View commentContainer;

        public ViewHolder(View v) {
            ButterKnife.inject(this, v);
        }
    }

    /**
     * Holder for the single-media row: the same fields as ViewHolder minus the grid, plus the
     * image container, the image and the video mask.
     */
    protected static class ViewHolder1 {
        @InjectView(R.id.fslv_comments)
        public FullSizeListView lvComents;
        @InjectView(R.id.tv_date)
        public TextView tvDate;
        @InjectView(R.id.tv_title)
        public TextView tvName;
        @InjectView(R.id.tv_content)
        public TextView tvContent;
        @InjectView(R.id.v_share)
        public View vShare;
        @InjectView(R.id.v_comment)
        public View vComment;
        @InjectView(R.id.v_delete)
        public View vDelete;
        @InjectView(R.id.civ_logo)
        public CircleImageView civLogo;
        @InjectView(R.id.lwl_likes)
        public LineWrapLayout lwlLikes;
        @InjectView(R.id.ll_image_container)
        public View llImageContainer;
        @InjectView(R.id.iv_image)
        public ImageView ivImage;
        @InjectView(R.id.ll_comment_container)
        public View commentContainer;
        @InjectView(R.id.iv_mask)
        public ImageView ivMask;
        public ViewHolder1(View v) {
            ButterKnife.inject(this, v);
        }
    }
    /**
     * Holder for the header row: the avatar, the count text and the clickable container.
     */
    protected static class ViewHolder2{
    	@InjectView(R.id.iv_avater)
    	public ImageView iv_avater;
    	@InjectView(R.id.btn_new_message)
    	public RelativeLayout btn_new_message;
    	@InjectView(R.id.tv_title)
    	public TextView tv_title;
    	public ViewHolder2(View v) {
            ButterKnife.inject(this, v);
        }
    }
}
