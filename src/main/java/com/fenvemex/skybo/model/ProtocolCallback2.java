/*
 * Same four events as ProtocolCallback, but success and protocol errors carry a ProtocolResult2.
 */
package com.fenvemex.skybo.model;

import com.fenvemex.skybo.data.ProtocolResult2;

import retrofit.RetrofitError;

public interface ProtocolCallback2<T> {
	void onSuccess(ProtocolResult2 result, T data);

	void onProtocolError(ProtocolResult2 result);

	void onFinish();

	void onError(RetrofitError error);
}
