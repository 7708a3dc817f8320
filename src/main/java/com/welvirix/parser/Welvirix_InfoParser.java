/*
 * Reads the appName string from a JSON text; a parse failure is logged in debug mode and then
 * rethrown.
 */
package com.welvirix.parser;

import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

public final class Welvirix_InfoParser {

	/* Json parse key names */
	private static String gpcINFOFIELD = "appName";
	
	public static String parse (String jsonString) throws JSONException{
		try
		{
			JSONObject json = new JSONObject(jsonString);
			// getString throws JSONException when appName is absent, and the catch below handles
			// it.
			return json.getString(gpcINFOFIELD);
		}
		catch (JSONException e)
		{
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_InfoParser.class.toString(), "Parsing failure: " + e.getMessage());
			throw e;
		}
	}
}
