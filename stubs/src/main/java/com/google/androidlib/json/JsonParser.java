/*
 * Stand-in for the com.google.androidlib JSON helper library (served by no registry): parses text
 * with org.json into the wrappers this app uses. Text that is not a JSON object gives an
 * empty object, since no caller checks for null.
 */
package com.google.androidlib.json;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonParser {

	public static Object parse(String text) {
		try {
			Object value = new JSONTokener(text).nextValue();
			if (value instanceof JSONObject) {
				return new JsonObjectWrapper((JSONObject) value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JsonObjectWrapper();
	}
}
