/*
 * Serializable holder of a user code and password, along with two video-related flag fields.
 */
package com.fenvemex.skybo.data;

import java.io.Serializable;

public class BabyPushData implements Serializable {

	private static final long serialVersionUID = 86247862L;

	public String userCode;
	public String userPwd;
	public int isVideoRight;

	public String isHistoryVideo;

}
