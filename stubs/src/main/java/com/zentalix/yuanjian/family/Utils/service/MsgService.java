/*
 * Stand-in for the camera SDK's message service (see PersonManager): the bound activity hands it
 * its callback, and it logs in; device lists, recordings and errors then reach that callback.
 */
package com.zentalix.yuanjian.family.Utils.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;

public class MsgService extends Service {
	private final MyBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public MsgService getService() {
			return MsgService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** One callback at a time: the last bound screen's. */
	public void setCallback(BaseCallback callback) {
		PersonManager.getPersonManager().setCallback(callback);
	}

	/** Drops the given callback, or the current one for null. */
	public void removeCallback(BaseCallback callback) {
		PersonManager pm = PersonManager.getPersonManager();
		if (callback == null || callback == pm.getCallback()) {
			pm.setCallback(null);
		}
	}

	public void doLogin(LoginRequest req) {
		PersonManager.getPersonManager().login(req);
	}
}
