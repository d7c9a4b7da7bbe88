/*
 * Copies views from an inflated note row into the fields of a GrowNoteAdapter.ViewHolder by
 * resource id, and clears them again. The holder's constructor calls ButterKnife.inject, which
 * runs inject with the row as source, and reset undoes it.
 */
package com.fenvemex.skybo.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.xly.jktx.R;

public class GrowNoteAdapter$ViewHolder$$ViewInjector<T extends GrowNoteAdapter.ViewHolder> implements ButterKnife.Injector<T> {

  /**
   * Each lookup uses findRequiredView, so a layout without one of these ids fails here instead of
   * leaving a null field. castView is used only where the field type is narrower than View, such
   * as the TextViews and the image grid.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_images_container, "field 'imagesContainer'");
    target.imagesContainer = view;
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.v_top_mask, "field 'vTopMask'");
    target.vTopMask = view;
    view = finder.findRequiredView(source, R.id.v_delete, "field 'vDelete'");
    target.vDelete = view;
    view = finder.findRequiredView(source, R.id.v_dot, "field 'vDot'");
    target.vDot = view;
    view = finder.findRequiredView(source, R.id.tv_month, "field 'tvMonth'");
    target.tvMonth = finder.castView(view, R.id.tv_month, "field 'tvMonth'");
    view = finder.findRequiredView(source, R.id.v_bottom_mask, "field 'vBottomMask'");
    target.vBottomMask = view;
    view = finder.findRequiredView(source, R.id.v_share, "field 'vShare'");
    target.vShare = view;
    view = finder.findRequiredView(source, R.id.gv_images, "field 'images'");
    target.images = finder.castView(view, R.id.gv_images, "field 'images'");
  }

  /**
   * Sets the same ten fields back to null so the holder no longer references the row's views.
   */
  @Override public void reset(T target) {
    target.imagesContainer = null;
    target.tvDate = null;
    target.tvContent = null;
    target.vTopMask = null;
    target.vDelete = null;
    target.vDot = null;
    target.tvMonth = null;
    target.vBottomMask = null;
    target.vShare = null;
    target.images = null;
  }
}
