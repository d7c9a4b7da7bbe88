/*
 * Account profile as Gson reads it: name, kind, avatar, account id, and the classes it belongs to
 * as ClassInfo entries.
 */
package com.fenvemex.skybo.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {

	private static final long serialVersionUID = 7342962942598628787L;

	@SerializedName("accountName")
	public String name;

	/**
	 * The key is ClassInfo, capitalised, and it holds a list, not a single entry.
	 */
	@SerializedName("ClassInfo")
	public List<ClassInfo> classes;

	@SerializedName("kind")
	public String kind;

	@SerializedName("userImg")
	public String avatar;

	@SerializedName("accountID")
	public String accountID;

}
