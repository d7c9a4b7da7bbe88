/*
 * Callback for requests whose success and protocol errors carry a ProtocolResult, plus finish and
 * network-error events.
 */
package com.fenvemex.skybo.model;

import com.fenvemex.skybo.data.ProtocolResult;

import retrofit.RetrofitError;

public interface ProtocolCallback<T> {
	void onSuccess(ProtocolResult result, T data);

	void onProtocolError(ProtocolResult result);

	void onFinish();

	void onError(RetrofitError error);
}
