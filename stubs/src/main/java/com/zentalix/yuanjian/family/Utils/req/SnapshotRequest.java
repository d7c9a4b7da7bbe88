/*
 * Stand-in for the camera SDK's snapshot request (see PersonManager). Handles left at 0 mean the
 * current session and stream.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class SnapshotRequest extends BaseRequest {
	private int playType;
	private String fullFileName;
	private int loginHandle;
	private int playHandle;

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public void setFullFileName(String fullFileName) {
		this.fullFileName = fullFileName;
	}

	public String getFullFileName() {
		return fullFileName;
	}

	public void setLoginHandle(int loginHandle) {
		this.loginHandle = loginHandle;
	}

	public int getLoginHandle() {
		return loginHandle;
	}

	public void setPlayHandle(int playHandle) {
		this.playHandle = playHandle;
	}

	public int getPlayHandle() {
		return playHandle;
	}
}
