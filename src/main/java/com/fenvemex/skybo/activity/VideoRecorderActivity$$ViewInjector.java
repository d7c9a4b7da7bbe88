package com.fenvemex.skybo.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.android.common.lib.ui.widget.GuideBar;
import com.xly.jktx.R;

public class VideoRecorderActivity$$ViewInjector<T extends VideoRecorderActivity>  implements ButterKnife.Injector<T> {

    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = (View) finder.findRequiredView(source, R.id.guide_bar, "field 'guide'");
      target.guide = (GuideBar) finder.castView(view, R.id.guide_bar, "field 'guide'");
      view = (View) finder.findRequiredView(source, R.id.cb_record, "field 'cbRecord'");
      target.cbRecord = (CheckBox) finder.castView(view, R.id.cb_record, "field 'cbRecord'");
      view = (View) finder.findRequiredView(source, R.id.surface, "field 'surface'");
      target.surface = (SurfaceView) finder.castView(view, R.id.surface, "field 'surface'");
      view = (View) finder.findRequiredView(source, R.id.progress, "field 'progress'");
      target.progress = (ProgressBar) finder.castView(view, R.id.progress, "field 'progress'");
    }

  /**
   * Clears the bound views so the target no longer holds references to them after reset.
   */
  @Override public void reset(T target) {
    target.guide = null;
    target.cbRecord = null;
    target.surface = null;
    target.progress = null;
  }
}
