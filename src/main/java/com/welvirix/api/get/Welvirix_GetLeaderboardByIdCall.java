/*
 * Fetches one leaderboard by its ID with an HTTP GET and, for JSON, reshapes the response through
 * Welvirix_RawLeaderboardParser. runCall drives the flow. getCallUrl builds the path,
 * getCallParameters gathers the query values from the stored credentials and the local player, and
 * runGetCall sends them. The requested format then decides whether the text is parsed, passed
 * through or dropped.
 */
package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_RawLeaderboardParser;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

/**
 * By ID Call Handler
 * 
 */
public class Welvirix_GetLeaderboardByIdCall extends Welvirix_GetCall {
	
	public Welvirix_GetLeaderboardByIdCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETLEADERBOARDBYID));
	}

	/**
	 * Rebuilds the path from gpcAPITAG on every call, giving gpcAPITAG +
	 * "/leaderboards/leaderboard". It writes the url field as well as returning it.
	 */
	protected String getCallUrl() {
		url = this.gpcAPITAG + "/";
		url += "leaderboards" + "/";
		url += "leaderboard";
		
		return url;
	}
	
	protected HashMap<String, String> getCallParameters(int idleaderboard, Format format) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		// -1 marks that there is no local player. In that case the user ID key is left out of the
		// request rather than sent as -1.
		int userid = -1;
		
		Welvirix_LocalPlayer player = Welvirix_Constants.getLocalPlayer();
		if ( player != null ) userid = player.getId().intValue();
		
		params.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
		params.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
		
		if ( userid != -1 ) params.put(gpcUIDPARAM, String.valueOf(userid));

		params.put(gpcLIDPARAM, String.valueOf(idleaderboard));
		
		// Offset and max are always sent as 0, since this method takes neither as an argument.
		params.put(gpcOFFSETPARAM, String.valueOf(0));
		params.put(gpcMAXPARAM, String.valueOf(0));
		
		params.put(gpcFORMATPARAM, format.toString());
		
		return params;
	}
	
	public String runCall(int idleaderboard, Format format) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException, Welvirix_HostNotReachableException {
		String returnsStr = null;

		try{
			String formattedHTTPUrl = this.getCallUrl();
			HashMap<String, String> formattedHTTPParams = this.getCallParameters(idleaderboard, format);
			returnsStr = runGetCall(formattedHTTPUrl, formattedHTTPParams, format);
			
			if ( Welvirix_Constants.isDEBUG() )
				Log.d(Welvirix_GetLeaderboardByIdCall.class.toString(), "Retuns: " + returnsStr);
			
			// The request has already gone out by this point, so the format only changes what is
			// handed back to the caller.
			switch (format) {
			case JSON:
				returnsStr = Welvirix_RawLeaderboardParser.parse(returnsStr);
				break;
			case HTML:
				// HTML is just returns raw data
				break;
			// Any format other than JSON or HTML yields null even though the server was queried.
			default:
				returnsStr = null;
			}
			
			return returnsStr;
		} catch(JSONException e) {
			// A JSONException from the parser is rethrown as the library's formatting exception,
			// carrying over the parser's message and stack trace.
			Welvirix_ResponseFormatingErrorException gpcEx = new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: " + e.getMessage(), e.getStackTrace());
			throw gpcEx;
		}		
	}
	
}
