/*
 * Bridges page JavaScript in a WebView and a DeviceCollectService in both directions. Page calls
 * arrive through the annotated methods; each forwards its argument to the matching service method,
 * logs the reply and returns it, or returns "" while no service is held. Service events go back
 * through the on-methods, which hop to the activity's UI thread and load a javascript: URL that
 * calls a fixed page function with the result quoted as a string literal. One shared instance
 * lives in a static field, and getInstance swaps its view, activity and service for the ones
 * passed in.
 */
package com.ixreno.net;

import fentania.android.buletooth.DeviceCollectService;
import fentania.android.buletooth.LogManager;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

public class HtmlNativeObject {

	/**
	 * Kept statically, so it holds the last activity, view and service passed in until a later
	 * getInstance replaces them.
	 */
	private static HtmlNativeObject myObject = null;
	private Activity mActivity = null;
	private DeviceCollectService mService = null;
	private WebView mWebView = null;

	/**
	 * The constructor is public too, so an instance made with new is separate from this shared
	 * one.
	 */
	public static HtmlNativeObject getInstance(WebView webView, Activity activity, DeviceCollectService service) {
		if (myObject == null) {
			myObject = new HtmlNativeObject(webView, activity, service);
		} else {
			// A recreated screen or a rebound service: calls go to the current ones.
			myObject.mWebView = webView;
			myObject.mActivity = activity;
			myObject.mService = service;
		}
		return myObject;
	}

	/**
	 * The text as a JS string literal, so the page function gets it unchanged. A javascript: URL is
	 * percent-decoded before it runs, so "%" goes as "%25".
	 */
	private static String jsString(String text) {
		// Example: the text a%b"c becomes "a%b\"c" after quoting, then "a%25b\"c"; URL decoding
		// turns %25 back into %, so the page receives a%b"c.
		return JSONObject.quote(text).replace("%", "%25");
	}

	public HtmlNativeObject(WebView webView, Activity activity, DeviceCollectService service) {
		mActivity = activity;
		mService = service;
		mWebView = webView;
	}

	/**
	 * Only methods with this annotation can be called from page script, and the WebView runs them
	 * on its own background thread, not the UI thread. An empty string means no service is held,
	 * which the page cannot tell apart from an empty reply from the service.
	 */
	@JavascriptInterface
	public String openWXDeviceLib() {
		String retString = "";
		if (mService == null) {
			retString = "";
		} else {
			retString = mService.openWXDeviceLib();
			LogManager.printf(retString);
		}
		return retString;
	}

	@JavascriptInterface
	public String closeWXDeviceLib() {
		String retString = "";
		if (mService == null) {
			retString = "";
		} else {
			retString = mService.closeWXDeviceLib();
			LogManager.printf(retString);
		}
		return retString;
	}

	/**
	 * The page's string is passed to the service unchanged; any parsing happens in the service.
	 */
	@JavascriptInterface
	public String getWXDeviceTicket(String content) {
		String retString = "";
		if (mService == null) {
			retString = "";
		} else {
			retString = mService.getWXDeviceTicket(content);
			LogManager.printf(retString);
		}
		return retString;
	}

	@JavascriptInterface
	public String getWXDeviceInfos() {
		String retString = "";
		if (mService == null) {
			retString = "";
		} else {
			retString = mService.getWXDeviceInfos();
			LogManager.printf(retString);
		}
		return retString;
	}

	@JavascriptInterface
	public String sendDataToWXDevice(String content) {
		String retString = "";
		if (mService == null) {
			retString = "";
		} else {
			retString = mService.sendDataToWXDevice(content);
			LogManager.printf(retString);
		}
		return retString;
	}

	@JavascriptInterface
	public String startScanWXDevice(String content) {
		String retString = "";
		if (mService == null) {
			retString = "";
		} else {
			retString = mService.startScanWXDevice(content);
			LogManager.printf(retString);
		}
		return retString;
	}

	@JavascriptInterface
	public String stopScanWXDevice() {
		String retString = "";
		if (mService == null) {
			retString = "";
		} else {
			retString = mService.stopScanWXDevice();
			LogManager.printf(retString);
		}
		return retString;
	}

	@JavascriptInterface
	public String connectWXDevice(String content) {
		String retString = "";
		if (mService == null) {
			retString = "";
		} else {
			retString = mService.connectWXDevice(content);
			LogManager.printf(retString);
		}
		return retString;
	}

	@JavascriptInterface
	public String disconnectWXDevice(String content) {
		String retString = "";
		if (mService == null) {
			retString = "";
		} else {
			retString = mService.disconnectWXDevice(content);
			LogManager.printf(retString);
		}
		return retString;
	}

	@JavascriptInterface
	public String bindWXDevice(String content) {
		String retString = "";
		if (mService == null) {
			retString = "";
		} else {
			retString = mService.bindWXDevice(content);
			LogManager.printf(retString);
		}
		return retString;
	}

	@JavascriptInterface
	public String unbindWXDevice(String content) {
		String retString = "";
		if (mService == null) {
			retString = "";
		} else {
			retString = mService.unbindWXDevice(content);
			LogManager.printf(retString);
		}
		return retString;
	}

	/**
	 * loadUrl must run on the UI thread, so the work is posted through the activity, which
	 * therefore must be non-null. The view is checked inside run, so the task uses whatever view
	 * is current when it runs, after any rebind by getInstance.
	 */
	public void onWXDeviceBindStateChange(final String result) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					LogManager.printf(result);
					// Example: a result of {"a":1} loads javascript:
					// onLovicocoDeviceBindStateChange("{\"a\":1}"), so the page function receives
					// the JSON text as a string, not as an object.
					mWebView.loadUrl( "javascript: onLovicocoDeviceBindStateChange(" + jsString(result) + ")" );
				}
			}
		});

	}

	public void onWXDeviceStateChange(final String result) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					LogManager.printf(result);
					mWebView.loadUrl( "javascript: onLovicocoDeviceStateChange(" + jsString(result) + ")" );
				}
			}
		});

	}

	public void onReceiveDataFromWXDevice(final String result) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					LogManager.printf(result);
					mWebView.loadUrl( "javascript: onReceiveDataFromLovicocoDevice(" + jsString(result) + ")" );
				}
			}
		});

	}

	public void onScanWXDeviceResult(final String result) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					LogManager.printf(result);
					mWebView.loadUrl( "javascript: onScanLovicocoDeviceResult(" + jsString(result) + ")" );
				}
			}
		});

	}

	/**
	 * Same UI-thread hop, null check and quoting as the other event methods; only the page
	 * function name differs.
	 */
	public void onWXDeviceBluetoothStateChange(final String result) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					LogManager.printf(result);
					mWebView.loadUrl( "javascript: onLovicocoDeviceBluetoothStateChange(" + jsString(result) + ")" );
				}
			}
		});
	}
}
