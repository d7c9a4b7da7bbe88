/*
 * Binds the activity's guide bar and pull-to-refresh list fields to their layout views by ID
 * during injection, and nulls both fields again on reset.
 */
package com.fenvemex.skybo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.android.common.lib.ui.widget.GuideBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xly.jktx.R;

public class GrowNoteListActivity$$ViewInjector<T extends com.fenvemex.skybo.activity.GrowNoteListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both lookups are required, so an ID missing from the layout makes injection fail and names
    // the field.
    view = finder.findRequiredView(source, R.id.guide_bar, "field 'guide'");
    target.guide = finder.castView(view, R.id.guide_bar, "field 'guide'");
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
  }

  @Override public void reset(T target) {
    target.guide = null;
    target.list = null;
  }
}
