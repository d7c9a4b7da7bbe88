/*
 * Login response: message type, error code and a list of DeviceType entries in data.
 */
package com.fenvemex.skybo.data;

import java.io.Serializable;
import java.util.List;

public class LoginResultBack implements Serializable {

	private static final long serialVersionUID = 22526L;

	public int msgType;
	public int errCode;
	public List<DeviceType> data;

}
