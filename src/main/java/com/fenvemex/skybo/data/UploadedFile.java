/*
 * Upload result: file url, title, thumbnail, and the original name read from the original key.
 */
package com.fenvemex.skybo.data;

import com.google.gson.annotations.SerializedName;

public class UploadedFile {

	@SerializedName("url")
	public String url;
	public String title;
	public String thumb;
	@SerializedName("original")
	public String originalTitle;

}
