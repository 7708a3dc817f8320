/*
 * Requests a leaderboard under the gpcNEARESTTAG path for a given ID, and sends the device's last
 * known location with it. runCall calls getCallUrl, then getCallParameters, and sends both through
 * runGetCall. For JSON it passes the text through Welvirix_RawLeaderboardParser; HTML text is
 * returned unchanged and other formats give null. Compared with the plain by-ID call, the ID goes
 * under gpcLSIDPARAM, and accuracy, speed and coordinates are added.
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

public class Welvirix_GetNearestLeaderboardByIdCall extends Welvirix_GetCall {

	public Welvirix_GetNearestLeaderboardByIdCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETNEARESTLEADERBOARDBYID));
	}
	
	/**
	 * Uses the same base path as the by-ID call with gpcNEARESTTAG appended. The result is also
	 * stored in the url field.
	 */
	protected String getCallUrl() {
		url = this.gpcAPITAG + "/";
		url += "leaderboards" + "/";
		url += "leaderboard";
		url += gpcNEARESTTAG;

		return url;
	}

	protected HashMap<String, String> getCallParameters(int idleaderboard, Format format) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		int userid = -1;
		
		Welvirix_LocalPlayer player = Welvirix_Constants.getLocalPlayer();
		// Without a local player, userid stays -1 and the user ID key is omitted below.
		if ( player != null ) userid = player.getId().intValue();
		
		params.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
		params.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
		params.put(gpcFORMATPARAM, format.toString());
		
		params.put(gpcLSIDPARAM, String.valueOf(idleaderboard));
		
		if ( userid != -1 ) params.put(gpcUIDPARAM, String.valueOf(userid));
		
		// Offset and max are fixed at 0 here too, whatever the caller wants.
		params.put(gpcOFFSETPARAM, String.valueOf(0));
		params.put(gpcMAXPARAM, String.valueOf(0));
		
		// With a location, accuracy and speed are float text such as "12.0". The coordinates are
		// joined as "latitude,longitude", so latitude 40.5 and longitude -3.7 give "40.5,-3.7".
		Location location = Welvirix_ListenerManager.getLastKnownLocation();
		
		if ( location != null ) {
			params.put(gpcHACCPARAM, String.valueOf(location.getAccuracy()));
			params.put(gpcSPEEDPARAM, String.valueOf(location.getSpeed()));
			params.put(gpcLLPARAM, String.valueOf(location.getLatitude())+","+String.valueOf(location.getLongitude()));
		} else {
			// With no fix, placeholder values are sent: "-1" for accuracy and speed and "0,0" for
			// the coordinates. The three location keys are therefore present on every request.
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
					Log.d(Welvirix_GetNearestLeaderboardByIdCall.class.toString(), "Response: " + returnsStr);
				
				switch (format) {
				case JSON:
					returnsStr = Welvirix_RawLeaderboardParser.parse(returnsStr);
					break;
				case HTML:
					// HTML is just returns raw data
					break;
				// Formats other than JSON and HTML return null after the request has been made.
				default:
					returnsStr = null;
				}
				
				return returnsStr;
			} catch(JSONException e) {
				// Only parsing raises JSONException here, and it is wrapped as the formatting
				// exception with the original message and trace.
				Welvirix_ResponseFormatingErrorException gpcEx = new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: " + e.getMessage(), e.getStackTrace());
				throw gpcEx;
			}
	}

}
