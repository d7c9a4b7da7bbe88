/*
 * Same flow as BaseProtocolCallback, but for ProtocolData3 replies: the return code picks
 * onSuccess or onProtocolError, failures go to onError, and onFinish comes last on each path.
 */
package com.fenvemex.skybo.model;

import com.fenvemex.skybo.data.ProtocolData3;
import com.fenvemex.skybo.data.ProtocolResult;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseProtocolCallback3<T> implements Callback<ProtocolData3<T>>,
		ProtocolCallback<T> {
	@Override
	public void failure(RetrofitError error) {
		onError(error);
		onFinish();
	}

	@Override
	public void success(ProtocolData3<T> object, Response res) {
		// Status fields go into a ProtocolResult, matching what ProtocolCallback handlers also
		// receive from BaseProtocolCallback.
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
