/*
 * Binds the detail screen's views to NewMessageDetailActivity fields and wires its two click
 * handlers. inject looks up each required view in source, casts it to the field's declared type
 * and assigns it to target. The submit button gets both a field and an onSend listener, while the
 * mask view gets only an onHideBottomInput listener. reset nulls every field that inject assigned,
 * so the activity keeps no view references after unbinding.
 */
package com.fenvemex.skybo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.android.common.lib.ui.widget.FullSizeGridView;
import com.android.common.lib.ui.widget.FullSizeListView;
import com.android.common.lib.ui.widget.GuideBar;
import com.android.common.lib.ui.widget.PercentLayout.PercentRelativeLayout;
import com.xly.jktx.R;

public class NewMessageDetailActivity$$ViewInjector<T extends NewMessageDetailActivity> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails with the quoted description when an id is absent from the layout, so
   * each of these ids must exist in the inflated layout.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar'");
    target.iv_avatar = finder.castView(view, R.id.iv_avatar, "field 'iv_avatar'");
    view = finder.findRequiredView(source, R.id.content_one_pic, "field 'content_one_pic'");
    target.content_one_pic = finder.castView(view, R.id.content_one_pic, "field 'content_one_pic'");
    view = finder.findRequiredView(source, R.id.iv_mask, "field 'iv_mask'");
    target.iv_mask = finder.castView(view, R.id.iv_mask, "field 'iv_mask'");
    view = finder.findRequiredView(source, R.id.et_content, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.et_content, "field 'etContent'");
    // This one lookup serves both the field and the listener, which is why the description names
    // both the field and the method.
    view = finder.findRequiredView(source, R.id.btn_commit, "field 'btn_commit' and method 'onSend'");
    target.btn_commit = finder.castView(view, R.id.btn_commit, "field 'btn_commit'");
    // DebouncingOnClickListener forwards only through doClick, so rapid repeated taps do not each
    // trigger a send.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSend();
      }
    });
    view = finder.findRequiredView(source, R.id.gv_images, "field 'gv_images'");
    target.gv_images = finder.castView(view, R.id.gv_images, "field 'gv_images'");
    view = finder.findRequiredView(source, R.id.guide_bar, "field 'guide_bar'");
    target.guide_bar = finder.castView(view, R.id.guide_bar, "field 'guide_bar'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.iv_pic, "field 'iv_pic'");
    target.iv_pic = finder.castView(view, R.id.iv_pic, "field 'iv_pic'");
    view = finder.findRequiredView(source, R.id.bottom_input_container, "field 'inputContainer'");
    // No cast is needed because the field is declared as a plain View.
    target.inputContainer = view;
    view = finder.findRequiredView(source, R.id.fslv_comments, "field 'fslv_comments'");
    target.fslv_comments = finder.castView(view, R.id.fslv_comments, "field 'fslv_comments'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
    target.tv_content = finder.castView(view, R.id.tv_content, "field 'tv_content'");
    // No field is assigned from this view, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.v_mask, "method 'onHideBottomInput'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHideBottomInput();
      }
    });
  }

  /**
   * Clears exactly the twelve fields set in inject; the listeners stay attached to the views
   * themselves.
   */
  @Override public void reset(T target) {
    target.iv_avatar = null;
    target.content_one_pic = null;
    target.iv_mask = null;
    target.etContent = null;
    target.btn_commit = null;
    target.gv_images = null;
    target.guide_bar = null;
    target.tv_name = null;
    target.iv_pic = null;
    target.inputContainer = null;
    target.fslv_comments = null;
    target.tv_content = null;
  }
}
