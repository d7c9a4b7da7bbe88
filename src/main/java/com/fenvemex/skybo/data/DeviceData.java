/*
 * One entry of Devices.ipc: identifiers, serial number, name, and integer fields for ptz, device
 * status, cloud state and online.
 */
package com.fenvemex.skybo.data;

import java.io.Serializable;

public class DeviceData implements Serializable {

	private static final long serialVersionUID = 545254L;

	public String nid;
	public int cid;
	public String serialnum;
	public String ipcname;
	public int ptz;
	public int devicestatus;
	public int cloudstate;
	public int online;
	
}
