/*
 * Binds the views of the single-image note row into a GrowNoteAdapter.ViewHolder1 and clears them
 * again, using the same required-lookup pattern as the multi-image holder's injector. The lookups
 * run in a different order, but each field is bound exactly once.
 */
package com.fenvemex.skybo.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.xly.jktx.R;

public class GrowNoteAdapter$ViewHolder1$$ViewInjector<T extends GrowNoteAdapter.ViewHolder1> implements ButterKnife.Injector<T> {

  /**
   * Unlike the multi-image holder, imagesContainer comes from ll_image_container, and mask and
   * image are cast to ImageView. A layout missing any of these ids makes the required lookup fail.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.v_bottom_mask, "field 'vBottomMask'");
    target.vBottomMask = view;
    view = finder.findRequiredView(source, R.id.v_share, "field 'vShare'");
    target.vShare = view;
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.v_dot, "field 'vDot'");
    target.vDot = view;
    view = finder.findRequiredView(source, R.id.iv_mask, "field 'mask'");
    target.mask = finder.castView(view, R.id.iv_mask, "field 'mask'");
    view = finder.findRequiredView(source, R.id.tv_month, "field 'tvMonth'");
    target.tvMonth = finder.castView(view, R.id.tv_month, "field 'tvMonth'");
    view = finder.findRequiredView(source, R.id.iv_image, "field 'image'");
    target.image = finder.castView(view, R.id.iv_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.ll_image_container, "field 'imagesContainer'");
    target.imagesContainer = view;
    view = finder.findRequiredView(source, R.id.v_delete, "field 'vDelete'");
    target.vDelete = view;
    view = finder.findRequiredView(source, R.id.v_top_mask, "field 'vTopMask'");
    target.vTopMask = view;
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
  }

  /**
   * Nulls all eleven fields set by inject, including mask and image, which the multi-image holder
   * does not have.
   */
  @Override public void reset(T target) {
    target.vBottomMask = null;
    target.vShare = null;
    target.tvContent = null;
    target.vDot = null;
    target.mask = null;
    target.tvMonth = null;
    target.image = null;
    target.imagesContainer = null;
    target.vDelete = null;
    target.vTopMask = null;
    target.tvDate = null;
  }
}
