/*
 * Binds PhotoViewerActivity's pager and title bar from required view ids, and reset clears both
 * references.
 */
package com.fenvemex.skybo.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.android.common.lib.ui.widget.GuideBar;
import com.xly.jktx.R;

public class PhotoViewerActivity$$ViewInjector<T extends PhotoViewerActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.images_container, "field 'container'");
    target.container = finder.castView(view, R.id.images_container, "field 'container'");
    view = finder.findRequiredView(source, R.id.guide_bar, "field 'guide'");
    target.guide = finder.castView(view, R.id.guide_bar, "field 'guide'");
  }

  /**
   * Nulls the two fields assigned in inject.
   */
  @Override public void reset(T target) {
    target.container = null;
    target.guide = null;
  }
}
