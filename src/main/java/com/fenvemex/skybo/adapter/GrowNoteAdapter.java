/*
 * Shows a list of moments as a dated timeline and picks one of two row layouts for each item.
 * getItemViewType chooses the layout. getView inflates a row and tags a holder on it the first
 * time, then rebinds that holder whenever the row is reused. Row clicks pass the item and its
 * position to the OnTaskListener given to setOnTaskListener. addMoment and deleteMoment edit the
 * caller's list in place.
 */
package com.fenvemex.skybo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.common.lib.ui.widget.FullSizeGridView;
import com.android.common.lib.ui.widget.ImageLoaderUtil;
import com.android.common.lib.util.EasyDateUtils;
import com.android.common.lib.util.collection.ListUtil;
import com.fenvemex.skybo.service.MomentService;
import com.xly.jktx.R;

import java.util.Date;
import java.util.List;

public class GrowNoteAdapter extends BaseAdapter{
	
	private Context context;
	
	/**
	 * This is the caller's list itself, not a copy, so changes made here and by the caller are
	 * seen by both.
	 */
	private List<IMoment> data;
	
	/**
	 * Read at click time rather than bind time, so rows that are already shown use a listener set
	 * later. While it is null, clicks do nothing.
	 */
	private OnTaskListener listener;
	
	public GrowNoteAdapter(Context context,List<IMoment> data) {
		this.context = context;
		this.data = data;
	}
	
	/**
	 * Removes the first element equal to item but does not redraw; the caller still has to call
	 * notifyDataSetChanged.
	 */
	public void deleteMoment(IMoment item) {
		if(data != null) {
			data.remove(item);
		}
	}
	
	public void addMoment(int position,IMoment item) {
		if(data != null) {
			// Clamps the index so an oversized position appends instead of throwing: with four
			// moments, position 10 inserts at index 4.
			int p = Math.min(position, ListUtil.getSize(data));
			data.add(p, item);
		}
	}
	

	/**
	 * Must cover every value getItemViewType returns (0 and TYPE_SINGLE_IMAGE), because the list
	 * view only recycles a row into a slot of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		// Three images give 0, the grid layout. One image gives TYPE_SINGLE_IMAGE, and so does a
		// video, whatever its image count.
		IMoment item = (IMoment)getItem(position);
		// a single image or a video uses the large-image layout
		return  1 == ListUtil.getSize(item.getImages()) || MomentService.CONTENT_TYPE_VIDEO.equals(item.getContentType()) ? TYPE_SINGLE_IMAGE : 0;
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
	@SuppressLint("ViewTag")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final IMoment item = (IMoment)getItem(position);
		int type = getItemViewType(position);
		
		// The holder is created only when a row is inflated and is stored under tag_id_holder. A
		// recycled convertView always carries the matching holder class, because it is handed back
		// only for the same view type.
		if(type == 0) {
			if(convertView == null) {
				convertView = View.inflate(context, R.layout.item_grow_note, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(R.id.tag_id_holder,holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag(R.id.tag_id_holder);
			// createTime must match the yyyy-MM-dd HH:mm:ss pattern. The parsed date supplies both
			// the year-and-month header and the day label.
			Date date = EasyDateUtils.parseDateString(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
			String month = EasyDateUtils.formatDate(date, "yyyy年MM月");
			String day = EasyDateUtils.formatDate(date, "dd日");
			holder.tvMonth.setText(month);
			holder.tvDate.setText(day);
			holder.tvContent.setText(item.getContent());
			
			// A new ImageAdapter is built on every bind. The grid's click index pos is passed on
			// as the selection, so the listener knows which picture was tapped.
			if(ListUtil.getSize(item.getImages()) > 0) {
				holder.images.setVisibility(View.VISIBLE);
				ImageAdapter iAdapter = new ImageAdapter(context, item.getImages());
				holder.images.setAdapter(iAdapter);
				holder.images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						if(listener != null) {
							listener.onShowImages(item, position,pos);
						}
					}
				});
			} else {
				holder.images.setVisibility(View.GONE);
				holder.images.setAdapter(null);
			}
			
			// Both masks are set on every bind because rows are recycled. The first row shows the
			// top mask, the last row shows the bottom mask, and a one-item list shows both.
			if(position == 0) {
				holder.vTopMask.setVisibility(View.VISIBLE);
			} else {
				holder.vTopMask.setVisibility(View.INVISIBLE);
			}
			if(position == getCount() - 1) {
				holder.vBottomMask.setVisibility(View.VISIBLE);
			} else {
				holder.vBottomMask.setVisibility(View.INVISIBLE);
			}
			// Listeners are replaced on every bind so they capture this row's item and position,
			// not those of the moment the recycled view showed before.
			holder.vShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onShare(item, position);
					}
				}
			});
			holder.vDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onDelete(item, position);
					}
				}
			});
		} else if(TYPE_SINGLE_IMAGE == type){
			if(convertView == null) {
				convertView = View.inflate(context, R.layout.item_grow_note1, null);
				ViewHolder1 holder = new ViewHolder1(convertView);
				convertView.setTag(R.id.tag_id_holder, holder);
			}
			ViewHolder1 holder = (ViewHolder1) convertView.getTag(R.id.tag_id_holder);
			Date date = EasyDateUtils.parseDateString(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
			String month = EasyDateUtils.formatDate(date, "yyyy年MM月");
			String day = EasyDateUtils.formatDate(date, "dd日");
			holder.tvMonth.setText(month);
			holder.tvDate.setText(day);
			holder.tvContent.setText(item.getContent());
			
			// The picture always reports selection 0 because this layout shows a single image. A
			// tap on the mask goes to onShowVideo instead.
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onShowImages(item, position,0);
					}
				}
			});
			
			holder.mask.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onShowVideo(item, position,0);
					}
				}
			});
			
			holder.imagesContainer.setVisibility(View.VISIBLE);
			// null is loaded first. Only picture and video content then load a real source: the
			// first image for a picture, the thumbnail for a video. The mask is made visible only
			// for video.
			ImageLoaderUtil.loadImage(null, holder.image);
			if(MomentService.CONTENT_TYPE_PICTURE.equals(item.getContentType())){
				ImageLoaderUtil.loadImage(item.getImages().get(0).getImage(), holder.image);
				holder.mask.setVisibility(View.GONE);
			}else if(MomentService.CONTENT_TYPE_VIDEO.equals(item.getContentType())){
				ImageLoaderUtil.loadImage(item.getVideoThumb(), holder.image);
				holder.mask.setVisibility(View.VISIBLE);
			}
			
			if(position == 0) {
				holder.vTopMask.setVisibility(View.VISIBLE);
			} else {
				holder.vTopMask.setVisibility(View.INVISIBLE);
			}
			if(position == getCount() - 1) {
				holder.vBottomMask.setVisibility(View.VISIBLE);
			} else {
				holder.vBottomMask.setVisibility(View.INVISIBLE);
			}
			holder.vShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onShare(item, position);
					}
				}
			});
			holder.vDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onDelete(item, position);
					}
				}
			});
		}
		
		
		return convertView;
	}
	private static final int TYPE_SINGLE_IMAGE = 1;

	/**
	 * Each callback receives the moment and its adapter position. The selection argument is the
	 * index of the tapped picture, and this adapter always sends 0 to onShowVideo.
	 */
	public interface OnTaskListener {
		public void onShowImages(IMoment item,int position,int selection);
		public void onShare(IMoment item,int position);
		public void onDelete(IMoment item,int position);
		public void onShowVideo(IMoment item,int position,int selection);
	}
	
	public void setOnTaskListener(OnTaskListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Filled by ButterKnife.inject from the annotated ids. images is the grid that receives an
	 * ImageAdapter.
	 */
	protected static class ViewHolder {
		@InjectView(R.id.ll_images_container)
		public View imagesContainer;
		@InjectView(R.id.tv_date) public TextView tvDate;
		@InjectView(R.id.tv_content) public TextView tvContent;
		@InjectView(R.id.v_top_mask) public View vTopMask;
		@InjectView(R.id.v_delete)public View vDelete;
		@InjectView(R.id.v_dot)public View vDot;
		@InjectView(R.id.tv_month) public TextView tvMonth;
		@InjectView(R.id.v_bottom_mask)public View vBottomMask;
		@InjectView(R.id.v_share) public View vShare;
		@InjectView(R.id.gv_images) public FullSizeGridView images;
		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/**
	 * image shows the picture or the video thumbnail, and mask is made visible only for video.
	 */
	protected static class ViewHolder1 {
		@InjectView(R.id.v_bottom_mask)public View vBottomMask;
		@InjectView(R.id.v_share) public View vShare;
		@InjectView(R.id.tv_content) public TextView tvContent;
		@InjectView(R.id.v_dot)public View vDot;
		@InjectView(R.id.iv_mask)public ImageView mask;
		@InjectView(R.id.tv_month) public TextView tvMonth;
		@InjectView(R.id.iv_image) public ImageView image;
		@InjectView(R.id.ll_image_container) public View imagesContainer;
		@InjectView(R.id.v_delete)public View vDelete;
		@InjectView(R.id.v_top_mask) public View vTopMask;
		@InjectView(R.id.tv_date) public TextView tvDate;
		public ViewHolder1(View view) {
			ButterKnife.inject(this, view);
		}
	}

}
