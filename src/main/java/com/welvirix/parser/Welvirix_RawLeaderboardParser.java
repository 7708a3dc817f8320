/*
 * Returns the top-level response field as a string. getString coerces a nested object into its
 * JSON text, so callers get the leaderboard payload unparsed.
 */
package com.welvirix.parser;

import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

public final class Welvirix_RawLeaderboardParser {
	
	
	/* Json parse key names */
	private static final String gpcRESPONSEFIELD = "response";

	public static String parse (String jsonParse) throws JSONException{
		
		try
		{
			final  JSONObject jsonObject = new JSONObject(jsonParse);
			return jsonObject.getString(gpcRESPONSEFIELD);
		}
		catch (final JSONException e)
		{
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_RawLeaderboardParser.class.toString(), "Parsing failure: " + e.getMessage());
			// Logged only in debug mode and rethrown, so callers still see a malformed reply or a
			// missing response field.
			throw e;
		}
		
	}
	
}
