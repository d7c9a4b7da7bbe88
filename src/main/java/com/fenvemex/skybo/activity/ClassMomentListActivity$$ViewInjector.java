/*
 * Looks up each view that ClassMomentListActivity needs by resource id, casts it where the field's
 * type is narrower than View, and stores it in that field. It also attaches click handlers to the
 * mask and commit views, and reset clears the fields again. inject must run after the activity's
 * content view is set, because every lookup searches that source.
 */
package com.fenvemex.skybo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.xly.jktx.R;

public class ClassMomentListActivity$$ViewInjector<T extends ClassMomentListActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // layout, so a field is never left null by a missing view.
    view = finder.findRequiredView(source, R.id.bottom_input_container, "field 'inputContainer'");
    target.inputContainer = view;
    view = finder.findRequiredView(source, R.id.guide_bar, "field 'guide'");
    // castView is used where the field type is narrower than View, so a layout holding the wrong
    // widget type fails here with the same description.
    target.guide = finder.castView(view, R.id.guide_bar, "field 'guide'");
    view = finder.findRequiredView(source, R.id.class_selector_container, "field 'classContainer'");
    target.classContainer = view;
    view = finder.findRequiredView(source, R.id.v_expand, "field 'vExpand'");
    target.vExpand = view;
    view = finder.findRequiredView(source, R.id.ll_class, "field 'llClass'");
    target.llClass = view;
    view = finder.findRequiredView(source, R.id.et_content, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.et_content, "field 'etContent'");
    view = finder.findRequiredView(source, R.id.tv_class, "field 'tvClass'");
    target.tvClass = finder.castView(view, R.id.tv_class, "field 'tvClass'");
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    // The mask and commit views are not stored in fields. They only get DebouncingOnClickListener
    // handlers, which drop rapid repeat clicks, so onHideBottomInput and onSend run once per tap.
    view = finder.findRequiredView(source, R.id.v_mask, "method 'onHideBottomInput'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onHideBottomInput();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_commit, "method 'onSend'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSend();
        }
      });
  }

  /**
   * Nulls only the fields that inject set; the click listeners stay on the views.
   */
  @Override public void reset(T target) {
    target.inputContainer = null;
    target.guide = null;
    target.classContainer = null;
    target.vExpand = null;
    target.llClass = null;
    target.etContent = null;
    target.tvClass = null;
    target.list = null;
  }
}
