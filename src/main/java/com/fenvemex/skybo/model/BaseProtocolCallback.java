/*
 * Turns Retrofit results for ProtocolData replies into ProtocolCallback events: network failures
 * reach onError, replies split on their return code, and onFinish runs after either path.
 */
package com.fenvemex.skybo.model;

import com.fenvemex.skybo.data.ProtocolData;
import com.fenvemex.skybo.data.ProtocolResult;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseProtocolCallback<T> implements Callback<ProtocolData<T>>,
		ProtocolCallback<T> {
	@Override
	public void failure(RetrofitError error) {
		onError(error);
		onFinish();
	}

	@Override
	public void success(ProtocolData<T> object, Response res) {
		// Status fields are copied into a fresh ProtocolResult, which handlers get apart from the
		// payload.
		ProtocolResult protocol = new ProtocolResult();
		protocol.retCode = object.retCode;
		protocol.error = object.error;
		protocol.message = object.message;
		T data = object.data;

		if (protocol.retCode == Protocol.RET_SUCCESS) {
			onSuccess(protocol, data);
		} else {
			onProtocolError(protocol);
		}
		onFinish();
	}
}
