/*
 * Receives running counts of bytes read against the content length, plus completion.
 */
package com.fenvemex.skybo.utils.http;

public interface ProgressResponseListener {

	void onResponseProgress(long bytesRead, long contentLength, boolean done);
	
}
