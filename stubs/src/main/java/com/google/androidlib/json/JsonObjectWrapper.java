/*
 * Stand-in for the com.google.androidlib JSON helper library (served by no registry): a JSON object
 * over org.json. A nested wrapper is kept by reference and written as a quoted string of its text.
 */
package com.google.androidlib.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectWrapper {

	private final JSONObject mObject;

	public JsonObjectWrapper() {
		this(new JSONObject());
	}

	JsonObjectWrapper(JSONObject object) {
		mObject = object;
	}

	public JsonObjectWrapper put(String name, Object value) throws JSONException {
		mObject.put(name, value);
		return this;
	}

	public boolean has(String name) {
		return mObject.has(name);
	}

	public String getString(String name) throws JSONException {
		return mObject.getString(name);
	}

	public JsonArrayWrapper getJSONArray(String name) throws JSONException {
		return new JsonArrayWrapper(mObject.getJSONArray(name));
	}

	@Override
	public String toString() {
		return mObject.toString();
	}
}
