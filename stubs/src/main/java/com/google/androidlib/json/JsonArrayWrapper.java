/*
 * Stand-in for the com.google.androidlib JSON helper library (served by no registry): a JSON array
 * over org.json. A nested wrapper is kept by reference and written as a quoted string of its text.
 */
package com.google.androidlib.json;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayWrapper {

	private final JSONArray mArray;

	public JsonArrayWrapper() {
		this(new JSONArray());
	}

	JsonArrayWrapper(JSONArray array) {
		mArray = array;
	}

	public JsonArrayWrapper put(Object value) {
		mArray.put(value);
		return this;
	}

	public int length() {
		return mArray.length();
	}

	public JsonObjectWrapper getJSONObject(int index) throws JSONException {
		return new JsonObjectWrapper(mArray.getJSONObject(index));
	}

	@Override
	public String toString() {
		return mArray.toString();
	}
}
