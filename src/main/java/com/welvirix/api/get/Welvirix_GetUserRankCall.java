/*
 * Requests rank data for the local player on one leaderboard under gpcAPITAG +
 * "/leaderboards/user" plus gpcRANKTAG. The request carries a caller-chosen count and the device's
 * last known location. runCall builds the URL and parameters, sends them with runGetCall and, for
 * JSON, turns the text into a JSONArray through Welvirix_RankParser. Unlike the leaderboard calls,
 * it sends gpcHOWMANYPARAM instead of offset and max.
 */
package com.welvirix.api.get;

import android.location.Location;
import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_RankParser;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class Welvirix_GetUserRankCall extends Welvirix_GetCall {

	public Welvirix_GetUserRankCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETUSERRANK));
	}
	
	protected String getCallUrl() {
		url = this.gpcAPITAG + "/";
		url += "leaderboards" + "/";
		url += "user";
		url += gpcRANKTAG;
		
		return url;
	}
	
	/**
	 * howMany is written as given, with no range check in this method, so 10 becomes "10".
	 */
	protected HashMap<String, String> getCallParameters(int idleaderboard, int howMany, Format format) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		int userid = -1;
		
		Welvirix_LocalPlayer player = Welvirix_Constants.getLocalPlayer();
		if ( player != null ) userid = player.getId().intValue();
		
		params.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
		params.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
		params.put(gpcFORMATPARAM, format.toString());
		
		params.put(gpcLSIDPARAM, String.valueOf(idleaderboard));
		
		// A missing local player leaves the user ID key out instead of sending -1.
		if ( userid != -1 ) params.put(gpcUIDPARAM, String.valueOf(userid));
		
		params.put(gpcHOWMANYPARAM, String.valueOf(howMany));
		
		Location location = Welvirix_ListenerManager.getLastKnownLocation();
		
		// Location is encoded as in the nearest-leaderboard calls: float accuracy and speed plus a
		// "latitude,longitude" pair, or -1, -1 and "0,0" when there is no fix.
		if ( location != null ) {

			params.put(gpcHACCPARAM, String.valueOf(location.getAccuracy()));
			params.put(gpcSPEEDPARAM, String.valueOf(location.getSpeed()));
			params.put(gpcLLPARAM, String.valueOf(location.getLatitude())+","+String.valueOf(location.getLongitude()));
		} else {
			params.put(gpcHACCPARAM, String.valueOf(-1));
			params.put(gpcSPEEDPARAM, String.valueOf(-1));
			params.put(gpcLLPARAM, "0,0");
		}
		
		return params;
	}

	public JSONArray runCall(int idleaderboard, int howMany, Format format) throws Welvirix_BadRequestException, Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException {
		JSONArray rankArray = null;
		
		String formattedHTTPUrl = this.getCallUrl();
		HashMap<String, String> formattedHTTPParams = this.getCallParameters(idleaderboard, howMany, format);
		
		String rawReturns = this.runGetCall(formattedHTTPUrl, formattedHTTPParams, format);

		if ( Welvirix_Constants.isDEBUG() )
			Log.d(Welvirix_GetUserRankCall.class.toString(), "Response: " + rawReturns);
		
		// Only the JSON case fills rankArray. HTML and any other format leave it null, so the raw
		// response text is never returned.
		switch (format) {
		case JSON:
			// The try covers only parsing, so the JSONException caught here can come from
			// Welvirix_RankParser alone.
			try {
				rankArray = Welvirix_RankParser.parse(rawReturns);
			} catch(JSONException e) {
				Welvirix_ResponseFormatingErrorException gpcEx = new Welvirix_ResponseFormatingErrorException("Error with post score response: " + e.getMessage(), e.getStackTrace());
				throw gpcEx;
			}
			break;
		case HTML:
			// HTML is no-op
			break;
		}
		
		return rankArray;
	}

}
