/*
 * Binds the six views of one message-list row into a NewMessageListAdapter.ViewHolder, and clears
 * them again, through ButterKnife's Injector contract. inject looks up each view by id in the
 * source and casts it into the matching holder field. reset sets every field back to null. The
 * holder's constructor starts this through ButterKnife.inject.
 */
package com.fenvemex.skybo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.xly.jktx.R;

@SuppressWarnings("all")
public class NewMessageListAdapter$ViewHolder$$ViewInjector<T extends NewMessageListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not found in the source view, and the quoted text
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.iv_picture, "field 'iv_picture'");
    target.iv_picture = finder.castView(view, R.id.iv_picture, "field 'iv_picture'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tv_date'");
    target.tv_date = finder.castView(view, R.id.tv_date, "field 'tv_date'");
    view = finder.findRequiredView(source, R.id.btn_content, "field 'btn_content'");
    target.btn_content = finder.castView(view, R.id.btn_content, "field 'btn_content'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
    target.tv_content = finder.castView(view, R.id.tv_content, "field 'tv_content'");
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar'");
    target.iv_avatar = finder.castView(view, R.id.iv_avatar, "field 'iv_avatar'");
    // The tv_name field is bound to the tv_title id, so the view with that id shows the account
    // name.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_title, "field 'tv_name'");
  }

  /**
   * Undoes inject by setting each bound field back to null.
   */
  @Override public void reset(T target) {
    target.iv_picture = null;
    target.tv_date = null;
    target.btn_content = null;
    target.tv_content = null;
    target.iv_avatar = null;
    target.tv_name = null;
  }
}
