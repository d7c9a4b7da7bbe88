/*
 * Stand-in for the camera SDK's recording seek request (see PersonManager): a position in percent
 * of the file.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class SeekVodRequest extends BaseRequest {
	private int filePercent;
	private String seekTime;
	private int loginHandle;
	private int vodHandle;

	public void setFilePercent(int filePercent) {
		this.filePercent = filePercent;
	}

	public int getFilePercent() {
		return filePercent;
	}

	public void setSeekTime(String seekTime) {
		this.seekTime = seekTime;
	}

	public void setLoginHandle(int loginHandle) {
		this.loginHandle = loginHandle;
	}

	public int getLoginHandle() {
		return loginHandle;
	}

	public void setVodHandle(int vodHandle) {
		this.vodHandle = vodHandle;
	}

	public int getVodHandle() {
		return vodHandle;
	}
}
