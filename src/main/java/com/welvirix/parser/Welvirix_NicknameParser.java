/*
 * Turns a nickname-check JSON reply into a Welvirix_NicknameResponse. The reply's response.result
 * text decides success; on failure the suggestedNickname field is also read.
 */
package com.welvirix.parser;

import android.util.Log;

import com.welvirix.service.Welvirix_NicknameResponse;
import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Welvirix_NicknameParser {

	/* Json parse key names */
	private static String gpcRESPONSEFIELD = "response";
	private static String gpcRESULTFIELD = "result";
	private static String gpcSUGGESTEDNICKNAME = "suggestedNickname";

	private static String NEWNICKNAMEAVAILABLE = "Nickname available";
	private static String NEWNICKNAMENOTAVAILABLE = "Nickname not available";
	private static String NEWNICKNAMESAMEASPREVIOUS = "This is the nickname already";

	public static Welvirix_NicknameResponse parse (String jsonString) throws JSONException{
		try
		{
			JSONObject json = new JSONObject(jsonString);
			// If response is not a JSON object, the cast throws ClassCastException. That exception
			// is not caught, so it is not logged.
			JSONObject response =(JSONObject) json.get(gpcRESPONSEFIELD);
			String result = (String) response.get(gpcRESULTFIELD);
			Welvirix_NicknameResponse returnedObject;
			if (checkResult(result))
			{
				returnedObject = new Welvirix_NicknameResponse(true);
			}
			else{
				// The suggestion is read only on failure; if it is missing, JSONException is
				// thrown, logged and rethrown.
				String suggestion = (String) response.get(gpcSUGGESTEDNICKNAME);
				returnedObject = new Welvirix_NicknameResponse(false,suggestion);
			}
			return returnedObject;
		}
		catch (JSONException e)
		{
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_UserInfoParser.class.toString(), "Parsing failure: " + e.getMessage());
			throw e;
		}
	}
	
	private static boolean checkResult(String result){
		// Both "available" and "already this nickname" count as success. "Not available" and any
		// unrecognised text both give false.
		if (result.compareTo(NEWNICKNAMEAVAILABLE)==0 || result.compareTo(NEWNICKNAMESAMEASPREVIOUS)==0) return true;
		if (result.compareTo(NEWNICKNAMENOTAVAILABLE)==0) return false;
		return false;
	}
	
}
