/*
 * Class entry with an id and a name, which Gson reads from classID and className; User holds a
 * list of these.
 */
package com.fenvemex.skybo.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClassInfo implements Serializable {

	private static final long serialVersionUID = 5212335220L;

	@SerializedName("classID")
	public String id;

	@SerializedName("className")
	public String name;

}
