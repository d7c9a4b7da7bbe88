/*
 * Shows the new moment messages passed in the intent for one user and marks them read on the
 * server. onCreate reads the "data" list and "userid", builds the list with the adapter, then
 * calls clearMessage. On success an EventBus event tells other screens to hide the new-message
 * tip. Tapping a message opens NewMessageDetailActivity with the user id and that message's id.
 */
package com.fenvemex.skybo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.common.lib.ui.widget.GuideBar;
import com.fenvemex.skybo.EventUtils;
import com.fenvemex.skybo.adapter.NewMessageListAdapter;
import com.fenvemex.skybo.data.MessageMoment;
import com.fenvemex.skybo.data.ProtocolResult2;
import com.fenvemex.skybo.model.BaseProtocolCallback2;
import com.fenvemex.skybo.model.MomentModel;
import com.fenvemex.skybo.utils.TastManager;
import com.xly.jktx.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class ClassMomentNewMessageActivity extends Activity implements
		NewMessageListAdapter.OnClickItemMessage {

	private NewMessageListAdapter adapter;
	private ListView listview;
	private GuideBar guide_bar;

	private ArrayList<MessageMoment> data;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_online);
		EventBus.getDefault().register(this);
		TastManager.getInstance().addTask(
				ClassMomentNewMessageActivity.class);
		// Unchecked cast of the serialized list; a missing extra yields null, which is passed to
		// the adapter as is.
		data = (ArrayList<MessageMoment>) getIntent().getSerializableExtra(
				"data");
		userid = getIntent().getStringExtra("userid");
		guide_bar = (GuideBar) findViewById(R.id.guide_bar);
		guide_bar.setOnLeftViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		guide_bar.setRightViewVisible(false);
		guide_bar.setCenterText("消息");

		listview = (ListView) findViewById(R.id.listview);
		adapter = new NewMessageListAdapter(this, data, this);
		listview.setAdapter(adapter);
		listview.setBackgroundColor(getResources().getColor(R.color.white));
		// Runs as soon as the screen opens, so opening it counts as reading the messages.
		clearMessage();
	}

	/**
	 * Reacts only to its own simple name, showing the conflict dialog.
	 */
	public void onEventMainThread(String simpleName) {
		if (TextUtils.isEmpty(simpleName)
				|| !simpleName.equals(ClassMomentNewMessageActivity.class
						.getSimpleName())) {
			return;
		}
		TastManager.getInstance().showConflict(this, simpleName);

	}

	private void clearMessage() {
		MomentModel.getIntsance().clearNewMoments(userid,
				new BaseProtocolCallback2<String>() {
					// Only success posts dismissNewTips; protocol or network errors leave the tip
					// showing, since those handlers do nothing.
					@Override
					public void onSuccess(ProtocolResult2 result, String data) {
						EventBus.getDefault().post(EventUtils.dismissNewTips);
					}

					@Override
					public void onProtocolError(ProtocolResult2 result) {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onError(RetrofitError error) {

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the bus drops this instance.
		EventBus.getDefault().unregister(this);
		TastManager.getInstance().remveTask(
				ClassMomentNewMessageActivity.class);
	}

	@Override
	public void onClickMessage(MessageMoment item) {
		Intent i = new Intent();
		i.setClass(this, NewMessageDetailActivity.class);
		i.putExtra("userid", userid);
		i.putExtra("pid", item.id);
		startActivity(i);

	}

}
