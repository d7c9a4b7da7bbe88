/*
 * Stand-in for ShareSDK's Platform: no sharing service is reached; share() logs what would be
 * shared and reports onComplete to the listener.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.graphics.Bitmap;
import android.util.Log;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	public static class ShareParams {
		public String text;
		public String title;
		public String url;
		public String imageUrl;
		public int shareType;
		public Bitmap imageData;
	}

	private PlatformActionListener listener;

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void share(ShareParams sp) {
		Log.i("ShareSDK", getName() + " share type " + sp.shareType + ": " + sp.title + " | " + sp.text
				+ " | " + sp.url + " | " + (sp.imageUrl != null ? sp.imageUrl : sp.imageData));
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
