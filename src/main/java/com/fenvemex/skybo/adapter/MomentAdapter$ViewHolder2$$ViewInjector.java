/*
 * Binds the three views of the new-message header holder: the clickable container, the avatar and
 * the count text. Each is found by id and cast, failing when missing, and reset nulls them.
 */
package com.fenvemex.skybo.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.xly.jktx.R;

public class MomentAdapter$ViewHolder2$$ViewInjector<T extends MomentAdapter.ViewHolder2> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_new_message, "field 'btn_new_message'");
    target.btn_new_message = finder.castView(view, R.id.btn_new_message, "field 'btn_new_message'");
    view = finder.findRequiredView(source, R.id.iv_avater, "field 'iv_avater'");
    target.iv_avater = finder.castView(view, R.id.iv_avater, "field 'iv_avater'");
    // tv_title is resolved inside the header layout, even though the moment rows use the same id
    // for the user name.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
  }

  @Override public void reset(T target) {
    target.btn_new_message = null;
    target.iv_avater = null;
    target.tv_title = null;
  }
}
