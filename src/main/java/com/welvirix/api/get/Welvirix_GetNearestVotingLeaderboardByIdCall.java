/*
 * Requests the voting leaderboard under the gpcNEARESTTAG path for a given ID. It attaches the
 * local player's ID when one exists, along with the device's last known location. runCall builds
 * the URL, gathers the parameters, sends them with runGetCall and then handles the reply by
 * format: JSON goes through Welvirix_RawLeaderboardParser, HTML comes back raw, and anything else
 * becomes null. Parameter building matches the nearest leaderboard call; only the path segment
 * "voting" differs.
 */
package com.welvirix.api.get;

import android.location.Location;
import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_RawLeaderboardParser;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Get Nearest Voting Leaderboard Call Handler
 * 
 */
public class Welvirix_GetNearestVotingLeaderboardByIdCall extends Welvirix_GetCall {

	public Welvirix_GetNearestVotingLeaderboardByIdCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETNEARESTVOTINGLEADERBOARDBYID));
	}
	
	/**
	 * Produces gpcAPITAG + "/leaderboards/voting" followed by gpcNEARESTTAG, overwriting the url
	 * field each time.
	 */
	protected String getCallUrl() {
		url = this.gpcAPITAG + "/";
		url += "leaderboards" + "/";
		url += "voting";
		url += gpcNEARESTTAG;
		
		return url;
	}

	protected HashMap<String, String> getCallParameters(int idleaderboard, Format format) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		int userid = -1;
		
		Welvirix_LocalPlayer player = Welvirix_Constants.getLocalPlayer();
		if ( player != null ) userid = player.getId().intValue();
		
		params.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
		params.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
		params.put(gpcFORMATPARAM, format.toString());
		
		// The leaderboard ID goes under gpcLSIDPARAM, not under gpcLIDPARAM as in the plain by-ID
		// call.
		params.put(gpcLSIDPARAM, String.valueOf(idleaderboard));
		
		if ( userid != -1 ) params.put(gpcUIDPARAM, String.valueOf(userid));
		
		// Offset and max are always 0 regardless of the caller.
		params.put(gpcOFFSETPARAM, String.valueOf(0));
		params.put(gpcMAXPARAM, String.valueOf(0));
		
		Location location = Welvirix_ListenerManager.getLastKnownLocation();
		
		// Float accuracy and speed become text such as "5.0" and "1.5". Latitude and longitude are
		// written as one comma-joined value.
		if ( location != null ) {
			params.put(gpcHACCPARAM, String.valueOf(location.getAccuracy()));
			params.put(gpcSPEEDPARAM, String.valueOf(location.getSpeed()));
			params.put(gpcLLPARAM, String.valueOf(location.getLatitude())+","+String.valueOf(location.getLongitude()));
		} else {
			// Without a known location the keys are still filled, with -1 for accuracy and speed
			// and "0,0" for the position.
			params.put(gpcHACCPARAM, String.valueOf(-1));
			params.put(gpcSPEEDPARAM, String.valueOf(-1));
			params.put(gpcLLPARAM, "0,0");
		}
		
		return params;
	}

	public String runCall(int idleaderboard, Format format)	throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException, Welvirix_HostNotReachableException {
		String returnsStr = null;
		
		try{
			String formattedHTTPUrl = this.getCallUrl();
			HashMap<String, String> formattedHTTPParams = this.getCallParameters(idleaderboard, format);
			
			returnsStr = this.runGetCall(formattedHTTPUrl, formattedHTTPParams, format);

			if ( Welvirix_Constants.isDEBUG() )
				Log.d(Welvirix_GetNearestVotingLeaderboardByIdCall.class.toString(), "Response: " + returnsStr);
			
			// Parsing happens only after the debug log, so the raw text is logged even when
			// parsing then fails.
			switch (format) {
			case JSON:
				returnsStr = Welvirix_RawLeaderboardParser.parse(returnsStr);
				break;
			case HTML:
				// HTML is just returns raw data
				break;
			default:
				returnsStr = null;
			}
			
			return returnsStr;
		} catch(JSONException e) {
			// JSON parsing failures surface as Welvirix_ResponseFormatingErrorException.
			// Exceptions from runGetCall itself pass through unchanged as declared.
			Welvirix_ResponseFormatingErrorException gpcEx = new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: " + e.getMessage(), e.getStackTrace());
			throw gpcEx;
		}
	}

}
