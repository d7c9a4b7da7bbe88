/*
 * Fills three of the video screen's view fields from the layout by resource ID and empties them
 * again. inject must run after the layout is set, and reset is the matching teardown.
 */
package com.fenvemex.skybo.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.android.common.lib.ui.widget.GuideBar;
import com.xly.jktx.R;

public class VideoViewerActivity$$ViewInjector<T extends com.fenvemex.skybo.activity.VideoViewerActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws for a missing ID rather than leaving the field null, and the quoted
    // field name goes into that error message.
    view = finder.findRequiredView(source, R.id.video, "field 'video'");
    target.video = finder.castView(view, R.id.video, "field 'video'");
    view = finder.findRequiredView(source, R.id.guide_bar, "field 'guide'");
    target.guide = finder.castView(view, R.id.guide_bar, "field 'guide'");
    view = finder.findRequiredView(source, R.id.tv_progress, "field 'tvProgress'");
    target.tvProgress = finder.castView(view, R.id.tv_progress, "field 'tvProgress'");
  }

  @Override public void reset(T target) {
    target.video = null;
    target.guide = null;
    target.tvProgress = null;
  }
}
