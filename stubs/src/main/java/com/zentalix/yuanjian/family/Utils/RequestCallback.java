/*
 * Stand-in for the camera SDK's request callback (the vendor's device and video-cloud SDK, served by
 * no registry). The SDK calls onPostExecute once per request, on the main thread.
 */
package com.zentalix.yuanjian.family.Utils;

public class RequestCallback {

	public void onPostExecute(int result) {
	}
}
