/*
 * Reads the highscore flag and leaderboardId from a score post reply into a
 * Welvirix_ScoreResponse. Missing fields fall back to false and -1; for example
 * {"response":{"highscore":true}} gives (true, -1).
 */
package com.welvirix.parser;

import android.util.Log;

import com.welvirix.service.Welvirix_ScoreResponse;
import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

public final class Welvirix_ScoreResponseParser {


	/* Json parse key names */
	private static final String gpcRESPONSEFIELD = "response";
	private static final String gpcHIGHSCOREFIELD = "highscore";
	private static final String gpcLEADERBOARDFIELD = "leaderboardId";

	public static  Welvirix_ScoreResponse parse (String jsonParse) throws JSONException{

		try
		{
			final  JSONObject jsonObject = new JSONObject(jsonParse);
			// If response is missing, JSONException is thrown and logged. If it is present but not
			// an object, ClassCastException escapes without logging.
			final JSONObject jsonResponse = (JSONObject) jsonObject.get(gpcRESPONSEFIELD);
			boolean highscore = false;
			if (jsonResponse.has(gpcHIGHSCOREFIELD)){
				 // The cast needs a JSON boolean; a quoted "true" throws ClassCastException rather
				 // than JSONException.
				 highscore = (Boolean) jsonResponse.get(gpcHIGHSCOREFIELD);
			}
			int leaderboard = -1;
			if (jsonResponse.has(gpcLEADERBOARDFIELD)){
				// The cast needs a value stored as an Integer; a decimal or very large number
				// fails the cast in the same way.
				leaderboard = (Integer) jsonResponse.get(gpcLEADERBOARDFIELD);
			}
			return new  Welvirix_ScoreResponse(highscore, leaderboard);
		}
		catch (final JSONException e)
		{
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_ScoreResponseParser.class.toString(), "Parsing failure: " + e.getMessage());
			throw e;
		}

	}

}
