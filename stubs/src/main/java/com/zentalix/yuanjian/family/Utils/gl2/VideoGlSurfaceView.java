/*
 * Stand-in for the camera SDK's OpenGL video view. The SDK's decoder and renderer are not rebuilt:
 * the view takes its place in the layout and stays blank while a stream plays.
 */
package com.zentalix.yuanjian.family.Utils.gl2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class VideoGlSurfaceView extends GLSurfaceView {

	public VideoGlSurfaceView(Context context) {
		super(context);
	}

	public VideoGlSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
