/*
 * Stand-in for the camera SDK's stream parameters (see PlayVideoUtil): camera, channel, play type
 * (0 live, 2 cloud recording) and, for a recording, its file id.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class StreamParams {
	private long nid;
	private int cid;
	private int playType;
	private int fileId;

	public void setNid(long nid) {
		this.nid = nid;
	}

	public long getNid() {
		return nid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getCid() {
		return cid;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public int getPlayType() {
		return playType;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public int getFileId() {
		return fileId;
	}
}
