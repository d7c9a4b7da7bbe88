/*
 * Event with a fixed int id and a payload; getData returns the payload by unchecked cast, and Pid
 * is optional.
 */
package com.fenvemex.skybo;

public class BaseEvent {

	public final int id;
	public final Object data;
	public String Pid;

	public BaseEvent(int id, Object data) {
		this.id = id;
		this.data = data;
	}
	
	public BaseEvent(int id, Object data,String pid) {
		this.id = id;
		this.data = data;
		this.Pid = pid;
	}

	public <T> T getData() {
		return (T) data;
	}
}
