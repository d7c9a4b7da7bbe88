/*
 * Stand-in for the Getui push SDK's PushManager (not served by any registry): no push service is
 * reached. The service would deliver to the app's receiver (action com.igexin.sdk.action.PUSH) a
 * bundle with int "action" 10002 and "clientid", or 10001 with byte[] "payload", "taskid" and
 * "messageid"; here tests and the start command send those broadcasts.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final PushManager instance = new PushManager();

	private Context context;
	private boolean on;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		this.context = context.getApplicationContext();
	}

	public void turnOnPush(Context context) {
		on = this.context != null;
	}

	/**
	 * Would report to the push service that the app handled a message; true when push is on.
	 */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		Log.i("PushManager", "feedback " + actionid + " for task " + taskid + ", message " + messageid);
		return on && taskid != null && messageid != null;
	}
}
