/*
 * Like ProtocolData, but the payload is read from the data key instead of rs.
 */
package com.fenvemex.skybo.data;

import com.google.gson.annotations.SerializedName;

public class ProtocolData3<T> extends ProtocolResult {

	@SerializedName("data")
	public T data;

}
