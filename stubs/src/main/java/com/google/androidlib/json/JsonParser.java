package com.google.androidlib.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for the com.google.androidlib JSON helper library (served by no registry): parses text
 * with org.json into the wrappers this app uses. Text that is not a JSON object or array gives an
 * empty object, since no caller checks for null.
 */
public class JsonParser {

	public static Object parse(String text) {
		try {
			Object value = new JSONTokener(text).nextValue();
			if (value instanceof JSONObject) {
				return new JsonObjectWrapper((JSONObject) value);
			}
			if (value instanceof JSONArray) {
				return new JsonArrayWrapper((JSONArray) value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JsonObjectWrapper();
	}
}
