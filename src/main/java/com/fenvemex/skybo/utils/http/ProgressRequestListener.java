/*
 * Receives running counts of bytes written against the content length, plus completion.
 */
package com.fenvemex.skybo.utils.http;

public interface ProgressRequestListener {

	void onRequestProgress(long bytesWritten, long contentLength, boolean done);
	
}
