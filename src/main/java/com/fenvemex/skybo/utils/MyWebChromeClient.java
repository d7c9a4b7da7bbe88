/*
 * Both the old and the new WebView chooser hooks end in openFileChooser, which keeps the page's
 * callback in uploadMessage until the activity's result comes back and starts a GET_CONTENT
 * chooser for openable files.
 */
package com.fenvemex.skybo.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Opens a picker for a page's &lt;input type=file&gt; (request 850); the activity hands the chosen
 * Uri, or null, to getuploadMessage().
 */
public class MyWebChromeClient extends WebChromeClient {
	public static final int REQUEST_FILE = 850;

	private Activity activity;
	private ValueCallback<Uri> uploadMessage;

	public MyWebChromeClient(Activity activity) {
		this.activity = activity;
	}

	public ValueCallback<Uri> getuploadMessage() {
		return uploadMessage;
	}

	// WebViews before Android 5
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		uploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
		activity.startActivityForResult(Intent.createChooser(i, null), REQUEST_FILE);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
			FileChooserParams params) {
		String[] types = params == null ? null : params.getAcceptTypes();
		openFileChooser(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				// The wrapper clears uploadMessage once it is answered and turns one Uri into a
				// one-element array, or passes null for a cancelled pick.
				uploadMessage = null;
				filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
			}
		}, types == null || types.length == 0 ? null : types[0], null);
		// Returning true tells the WebView that the callback will be answered.
		return true;
	}
}
