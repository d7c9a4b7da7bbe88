/*
 * Binds four views of VideoRecorderActivity to its fields and clears them again. inject looks up
 * each id in source, fails if the view is missing, casts it to the field's type and assigns it.
 * reset sets the same four fields to null.
 */
package com.fenvemex.skybo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.xly.jktx.R;

public class VideoRecorderActivity$$ViewInjector<T extends VideoRecorderActivity>  implements ButterKnife.Injector<T> {

    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.guide_bar, "field 'guide'");
      target.guide = finder.castView(view, R.id.guide_bar, "field 'guide'");
      view = finder.findRequiredView(source, R.id.cb_record, "field 'cbRecord'");
      target.cbRecord = finder.castView(view, R.id.cb_record, "field 'cbRecord'");
      view = finder.findRequiredView(source, R.id.surface, "field 'surface'");
      target.surface = finder.castView(view, R.id.surface, "field 'surface'");
      view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
      target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    }

  /**
   * Reset clears exactly the four fields that inject set.
   */
  @Override public void reset(T target) {
    target.guide = null;
    target.cbRecord = null;
    target.surface = null;
    target.progress = null;
  }
}
