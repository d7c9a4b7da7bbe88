/*
 * Routes Retrofit results for ProtocolPageData2 replies to ProtocolPageCallback2 handlers, with
 * onFinish last on each path.
 */
package com.fenvemex.skybo.model;

import com.fenvemex.skybo.data.ProtocolPageData2;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseProtocolPageCallback2<T> implements Callback<ProtocolPageData2<T>>,
		ProtocolPageCallback2<T> {
	@Override
	public void failure(RetrofitError error) {
		onError(error);
		onFinish();
	}

	@Override
	public void success(ProtocolPageData2<T> object, Response res) {
		if (object.isSuccess()) {
			// The payload handed on is the reply's rows field, passed alongside the full reply.
			onSuccess(object, object.rows);
		} else {
			onProtocolError(object);
		}
		onFinish();
	}
}
