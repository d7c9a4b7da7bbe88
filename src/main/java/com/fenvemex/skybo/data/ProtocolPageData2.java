/*
 * ProtocolResult2 status plus a list payload read from the item key, where ProtocolData2 reads a
 * single object.
 */
package com.fenvemex.skybo.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProtocolPageData2<T> extends ProtocolResult2 {

	@SerializedName("item")
	public List<T> rows;

}
