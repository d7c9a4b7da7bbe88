/*
 * A total count, with the device entries in ipc; total is stored apart from the list.
 */
package com.fenvemex.skybo.data;

import java.io.Serializable;
import java.util.List;

public class Devices implements Serializable {

	private static final long serialVersionUID = 8545200L;

	public int total;
	public List<DeviceData> ipc;

}
