/*
 * Stand-in for the camera SDK's message callback (see MsgService): what the SDK pushes to the app,
 * on any thread.
 */
package com.zentalix.yuanjian.family.Utils.service;

import org.json.JSONObject;

public interface BaseCallback {

	void onError(int errCode);

	/** {"total":n,"ipc":[camera, ...]} */
	void onGetDeviceList(JSONObject data);

	/** {"ipcId":"…","chnId":n,"fileList":[{"starttime","endtime","recordtype","fileid"}, ...]} */
	void onCloudStorageQuery(JSONObject data);
}
