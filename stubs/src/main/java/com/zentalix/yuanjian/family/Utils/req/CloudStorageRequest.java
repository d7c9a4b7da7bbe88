/*
 * Stand-in for the camera SDK's cloud recording query (see PersonManager): one camera channel,
 * between two times written "yyyy-MM-dd HH:mm:ss".
 */
package com.zentalix.yuanjian.family.Utils.req;

public class CloudStorageRequest extends BaseRequest {
	private long ipcId;
	private int cameraId;
	private String beginTime;
	private String endTime;
	private int recordType;
	private int type;

	public void setIpcId(long ipcId) {
		this.ipcId = ipcId;
	}

	public long getIpcId() {
		return ipcId;
	}

	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	public int getCameraId() {
		return cameraId;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public void setType(int type) {
		this.type = type;
	}
}
