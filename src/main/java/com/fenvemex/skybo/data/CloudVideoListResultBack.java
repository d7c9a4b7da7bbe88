/*
 * Response envelope: message type, error code and a CloudVideoList payload in data.
 */
package com.fenvemex.skybo.data;

import java.io.Serializable;

public class CloudVideoListResultBack implements Serializable {

	private static final long serialVersionUID = 585L;

	public int msgType;
	public int errCode;
	public CloudVideoList data;

}
