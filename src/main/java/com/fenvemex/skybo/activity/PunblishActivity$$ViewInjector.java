/*
 * Generated binder for the publish screen that looks up its grid, video view, guide bar and text
 * field by resource id and stores them in the target's fields, then clears those fields again on
 * reset.
 */
package com.fenvemex.skybo.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.android.common.lib.ui.widget.FullSizeGridView;
import com.android.common.lib.ui.widget.GuideBar;
import com.xly.jktx.R;

public class PunblishActivity$$ViewInjector<T extends com.fenvemex.skybo.activity.PunblishActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the layout lacks the id; castView
    // then casts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.fsgv_images, "field 'images'");
    target.images = finder.castView(view, R.id.fsgv_images, "field 'images'");
    view = finder.findRequiredView(source, R.id.video, "field 'video'");
    target.video = finder.castView(view, R.id.video, "field 'video'");
    view = finder.findRequiredView(source, R.id.guide_bar, "field 'guide'");
    target.guide = finder.castView(view, R.id.guide_bar, "field 'guide'");
    view = finder.findRequiredView(source, R.id.et_content, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.et_content, "field 'etContent'");
  }

  /**
   * Only drops the references to the views, leaving the views themselves untouched.
   */
  @Override public void reset(T target) {
    target.images = null;
    target.video = null;
    target.guide = null;
    target.etContent = null;
  }
}
