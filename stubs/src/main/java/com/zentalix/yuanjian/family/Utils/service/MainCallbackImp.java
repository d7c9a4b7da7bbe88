/*
 * Stand-in for the camera SDK's empty BaseCallback, which the app extends to handle only some
 * messages.
 */
package com.zentalix.yuanjian.family.Utils.service;

import org.json.JSONObject;

public class MainCallbackImp implements BaseCallback {

	@Override
	public void onError(int errCode) {
	}

	@Override
	public void onGetDeviceList(JSONObject data) {
	}

	@Override
	public void onCloudStorageQuery(JSONObject data) {
	}
}
