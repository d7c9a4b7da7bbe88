/*
 * Variant of ProtocolCallback2 whose success delivers a List of items, such as one page of
 * results.
 */
package com.fenvemex.skybo.model;

import com.fenvemex.skybo.data.ProtocolResult2;

import java.util.List;

import retrofit.RetrofitError;

public interface ProtocolPageCallback2<T> {
	void onSuccess(ProtocolResult2 result, List<T> data);

	void onProtocolError(ProtocolResult2 result);

	void onFinish();

	void onError(RetrofitError error);
}
