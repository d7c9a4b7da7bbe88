/*
 * Video attached to a post: the video address from video and the thumbnail from videoThumb.
 */
package com.fenvemex.skybo.data;

import com.google.gson.annotations.SerializedName;

public class VideoFile {

	@SerializedName("video")
	public String videoUrl;
	
	@SerializedName("videoThumb")
	public String videoThumb;

}
