/*
 * Fills the eleven view fields of MomentAdapter.ViewHolder from a multi-image row layout, and
 * clears them again. inject looks up each view by id in source through the finder, which fails
 * with the quoted field description when the view is missing. It then casts the view to the
 * field's declared type. reset sets every field back to null. ViewHolder's constructor starts
 * inject through ButterKnife.inject.
 */
package com.fenvemex.skybo.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.xly.jktx.R;

public class MomentAdapter$ViewHolder$$ViewInjector<T extends MomentAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lwl_likes, "field 'lwlLikes'");
    target.lwlLikes = finder.castView(view, R.id.lwl_likes, "field 'lwlLikes'");
    // tvName is bound to the view with id tv_title, so the field name and the view id differ here.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_title, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.civ_logo, "field 'civLogo'");
    target.civLogo = finder.castView(view, R.id.civ_logo, "field 'civLogo'");
    // Fields typed as plain View need no cast, so the found view is assigned directly.
    target.vShare = finder.findRequiredView(source, R.id.v_share, "field 'vShare'");
    view = finder.findRequiredView(source, R.id.gv_images, "field 'gvImages'");
    target.gvImages = finder.castView(view, R.id.gv_images, "field 'gvImages'");
    view = finder.findRequiredView(source, R.id.fslv_comments, "field 'lvComents'");
    target.lvComents = finder.castView(view, R.id.fslv_comments, "field 'lvComents'");
    target.vDelete = finder.findRequiredView(source, R.id.v_delete, "field 'vDelete'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
    target.commentContainer = finder.findRequiredView(source, R.id.ll_comment_container, "field 'commentContainer'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    target.vComment = finder.findRequiredView(source, R.id.v_comment, "field 'vComment'");
  }

  /**
   * Drops every view reference that inject set, so the holder no longer keeps the row's views; it
   * has to list the same fields inject assigns.
   */
  @Override public void reset(T target) {
    target.lwlLikes = null;
    target.tvName = null;
    target.civLogo = null;
    target.vShare = null;
    target.gvImages = null;
    target.lvComents = null;
    target.vDelete = null;
    target.tvDate = null;
    target.commentContainer = null;
    target.tvContent = null;
    target.vComment = null;
  }
}
