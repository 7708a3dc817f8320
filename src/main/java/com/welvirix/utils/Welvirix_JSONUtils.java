package com.welvirix.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class Welvirix_JSONUtils {

	/**
	 * Writes the map into the stringer as one JSON object; a null value is written as JSON null.
	 */
	public static void toJSON(final HashMap<String, String> map, final JSONStringer stringer) throws JSONException {
		stringer.object();
		for (final Map.Entry<String, String> entry : map.entrySet()) {
			stringer.key(entry.getKey()).value(entry.getValue());
		}
		stringer.endObject();
	}

}
