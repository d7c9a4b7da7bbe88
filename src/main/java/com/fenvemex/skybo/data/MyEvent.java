package com.fenvemex.skybo.data;

/**
 * EventBus event: an id from EventUtils and its data.
 */
public class MyEvent<T> {

	private final int id;
	private final T data;

	public MyEvent(int id, T data) {
		this.id = id;
		this.data = data;
	}

	public int getId() {
		return id;
	}

	public T getData() {
		return data;
	}
}
