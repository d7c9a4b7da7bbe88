/*
 * Same service-binding base as BaseActivity, but extending the support FragmentActivity. onCreate
 * starts and binds MsgService. On connection it installs getCallback's result on the service and
 * calls onBinded; on disconnection it removes the callback and calls onUnBind. onDestroy unbinds
 * only while isBind is true.
 */
package com.fenvemex.skybo.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.zentalix.yuanjian.family.Utils.service.BaseCallback;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

public abstract class BaseFragmentActivity extends FragmentActivity {
	private Activity activity;
	protected MsgService msgService;
	protected boolean isBind = false;
	protected ServiceConnection sc = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			msgService.removeCallback(null);
			isBind = false;
			onUnBind();
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			msgService = ((MsgService.MyBinder) service).getService();
			msgService.setCallback(getCallback());
			// isBind is set before onBinded, so subclass code run there sees the bound state.
			isBind = true;
			onBinded();
		}
	};
	protected Handler handler;
	protected BaseCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		activity = this;
		// Started as well as bound, so the service outlives this activity's binding.
		startService(new Intent(this, MsgService.class));
		bindService(new Intent(activity, MsgService.class), sc,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void onBinded() {

	};

	protected void onUnBind() {

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Subclasses that unbind early must clear isBind, or this second unbind would fail.
		if (isBind) {
			activity.unbindService(sc);
		}
	};

	@Override
	protected void onPause() {

		super.onPause();
	};

	abstract BaseCallback getCallback();
}
