/*
 * Return code, flag and connection state, with the device list held in the field named JSON.
 */
package com.fenvemex.skybo.data;

import java.io.Serializable;

public class DeviceType implements Serializable {

	private static final long serialVersionUID = 22527L;

	public int returncode;
	public int Flag;
	public int ConnectStates;
	public Devices JSON;

}
