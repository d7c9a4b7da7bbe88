/*
 * Routes Retrofit results for ProtocolData2 replies to ProtocolCallback2 handlers, calling
 * onFinish last on each path.
 */
package com.fenvemex.skybo.model;

import com.fenvemex.skybo.data.ProtocolData2;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseProtocolCallback2<T> implements Callback<ProtocolData2<T>>,
		ProtocolCallback2<T> {
	@Override
	public void failure(RetrofitError error) {
		onError(error);
		onFinish();
	}

	@Override
	public void success(ProtocolData2<T> object, Response res) {
		// Here the reply's own isSuccess() decides, and handlers get the whole reply rather than a
		// copied status.
		if (object.isSuccess()) {
			onSuccess(object, object.data);
		} else {
			onProtocolError(object);
		}
		onFinish();
	}
}
