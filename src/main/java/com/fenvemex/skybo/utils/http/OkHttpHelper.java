/*
 * Makes OkHttp downloads report progress: a network interceptor on a cloned client replaces each
 * response's body with a ProgressResponseBody, whose source counts bytes as the caller reads them
 * and forwards the running total to the listener.
 */
package com.fenvemex.skybo.utils.http;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class OkHttpHelper {

	/**
	 * A copy of client (the given one is left as it is) whose response bodies report each read to
	 * listener as onResponseProgress(bytesRead, contentLength, done).
	 */
	public static OkHttpClient addProgressResponseListener(OkHttpClient client, final ProgressResponseListener listener) {
		// Cloning keeps the interceptor off the caller's client, so only calls made through the
		// returned client report progress.
		OkHttpClient copy = client.clone();
		// As a network interceptor it runs for every network response, redirect hops included.
		copy.networkInterceptors().add(new Interceptor() {

			@Override
			public Response intercept(Chain chain) throws IOException {
				Response original = chain.proceed(chain.request());
				return original.newBuilder().body(new ProgressResponseBody(original.body(), listener)).build();
			}
		});
		return copy;
	}

	private static class ProgressResponseBody extends ResponseBody {
		private final ResponseBody body;
		private final ProgressResponseListener listener;
		private BufferedSource source;

		ProgressResponseBody(ResponseBody body, ProgressResponseListener listener) {
			this.body = body;
			this.listener = listener;
		}

		@Override
		public MediaType contentType() {
			return body.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return body.contentLength();
		}

		@Override
		public BufferedSource source() throws IOException {
			// The source is built once and cached, so the running total carries over when source()
			// is called again.
			if (source == null) {
				source = Okio.buffer(new ForwardingSource(body.source()) {
					long total = 0;

					@Override
					public long read(Buffer sink, long byteCount) throws IOException {
						long read = super.read(sink, byteCount);
						// At the end of the stream read is -1, which must not lower the total; a
						// 100-byte body read as 60 then 40 bytes reports (60,100,false),
						// (100,100,false) and finally (100,100,true). contentLength is -1 when the
						// response gives no length.
						total += read != -1 ? read : 0;
						listener.onResponseProgress(total, body.contentLength(), read == -1);
						return read;
					}
				});
			}
			return source;
		}
	}
}
