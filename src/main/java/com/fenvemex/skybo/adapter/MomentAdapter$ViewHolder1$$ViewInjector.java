/*
 * Fills the thirteen view fields of MomentAdapter.ViewHolder1, the holder for the single-image or
 * video row, and nulls them in reset. Each view is looked up by id in source, and the lookup fails
 * with the quoted field description when the view is missing. Each view is cast to its field type,
 * except fields typed as plain View, which are assigned directly. Compared with ViewHolder this
 * row has no image grid but adds an image container, a single image and a video mask.
 */
package com.fenvemex.skybo.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.xly.jktx.R;

public class MomentAdapter$ViewHolder1$$ViewInjector<T extends MomentAdapter.ViewHolder1> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_title, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.civ_logo, "field 'civLogo'");
    target.civLogo = finder.castView(view, R.id.civ_logo, "field 'civLogo'");
    view = finder.findRequiredView(source, R.id.lwl_likes, "field 'lwlLikes'");
    target.lwlLikes = finder.castView(view, R.id.lwl_likes, "field 'lwlLikes'");
    target.vShare = finder.findRequiredView(source, R.id.v_share, "field 'vShare'");
    view = finder.findRequiredView(source, R.id.fslv_comments, "field 'lvComents'");
    target.lvComents = finder.castView(view, R.id.fslv_comments, "field 'lvComents'");
    view = finder.findRequiredView(source, R.id.iv_image, "field 'ivImage'");
    target.ivImage = finder.castView(view, R.id.iv_image, "field 'ivImage'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
    target.commentContainer = finder.findRequiredView(source, R.id.ll_comment_container, "field 'commentContainer'");
    target.vDelete = finder.findRequiredView(source, R.id.v_delete, "field 'vDelete'");
    target.llImageContainer = finder.findRequiredView(source, R.id.ll_image_container, "field 'llImageContainer'");
    target.vComment = finder.findRequiredView(source, R.id.v_comment, "field 'vComment'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    // The mask is looked up when the holder is created, so the layout needs iv_mask even for rows
    // that will show a picture.
    view = finder.findRequiredView(source, R.id.iv_mask, "field 'ivMask'");
    target.ivMask = finder.castView(view, R.id.iv_mask, "field 'ivMask'");
  }

  /**
   * Nulls all thirteen fields, the same set that inject assigns.
   */
  @Override public void reset(T target) {
    target.tvName = null;
    target.civLogo = null;
    target.lwlLikes = null;
    target.vShare = null;
    target.lvComents = null;
    target.ivImage = null;
    target.tvDate = null;
    target.commentContainer = null;
    target.vDelete = null;
    target.llImageContainer = null;
    target.vComment = null;
    target.tvContent = null;
    target.ivMask = null;
  }
}
