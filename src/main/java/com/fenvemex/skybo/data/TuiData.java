/*
 * Push message record. It holds a message id, type and type name, a target URL, the receiving
 * user's id, and integer flags for sound and notification. login_time is the one public field; the
 * rest go through getters and setters.
 */
package com.fenvemex.skybo.data;

public class TuiData {
	public String login_time;// 登录时间
	private int msgID;
	private String msgType;// 消息类型
	private String msgTypeName;// 消息类型名称
	private String url;// 跳转url
	private int userID;// 接受者用户id
	/**
	 * isVoice has both a setter and a getter, while isNotify only has a getter, so this class's
	 * methods cannot set it.
	 */
	private int isVoice;// 是否播放声音
	private int isNotify;// 是否推送通知

	public void setIsVoice(int isVoice) {
		this.isVoice = isVoice;
	}

	public int getIsNotify() {
		return isNotify;
	}

	public int getIsVoice() {
		return isVoice;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgType() {
		return msgType;
	}

	public int getMsgID() {
		return msgID;
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public String getMsgTypeName() {
		return msgTypeName;
	}

	public void setMsgTypeName(String msgTypeName) {
		this.msgTypeName = msgTypeName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}
}
