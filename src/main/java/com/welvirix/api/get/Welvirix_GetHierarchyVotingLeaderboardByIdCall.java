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

public class Welvirix_GetHierarchyVotingLeaderboardByIdCall extends Welvirix_GetCall {

	public Welvirix_GetHierarchyVotingLeaderboardByIdCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETHIERARCHYVOTINGLEADERBOARDBYID));
	}

	/**
	 * Returns Welvirix_GetHierarchyVotingLeaderboardByIdCall's url
	 *
	 * @return {@link String} : The url corresponding to the call
	 */
	protected String getCallUrl () {
		// Gives "/v1/leaderboards/voting/hierarchy". It differs from the plain hierarchy call only
		// in this path.
		url = gpcAPITAG + gpcLEADERBOARDSTAG + gpcVOTINGTAG + gpcHIERARCHYTAG;
		return url;
	}

	/**
	 * Returns get hierarchy leaderboard by id call's parameters
	 *
	 * @param leaderboardId: int, mandatory (specifies the id of the requested leaderboards hierarchy)
	 * @param format of the call response
	 * @return {@link HashMap}<{@link String}(key), {@link  String}(value)> : The parameters corresponding to the call
	 */
	protected HashMap<String, String> getCallParameters (int leaderboardId, Format format) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		Welvirix_LocalPlayer localPlayer = Welvirix_Constants.getLocalPlayer();
		int userId;
		
		if (localPlayer != null) {
			// Unboxes the id, so a player with a null id throws here. An id of -1 is treated as no
			// player and uid is left out.
			userId = localPlayer.getId().intValue();
		} else {
			userId = -1;
		}
		
		parameters.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
		parameters.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
		parameters.put(gpcLIDPARAM, String.valueOf(leaderboardId));
		if (userId != -1) {
			parameters.put(gpcUIDPARAM, String.valueOf(userId));
		}
		parameters.put(gpcFORMATPARAM, format.toString());
		
		
		//Optional values
		Location lastLocation = Welvirix_ListenerManager.getLastKnownLocation();

		//la ubicacion esta activada y ya se ha determinado la ultima ubicacion conocida
		if (lastLocation != null) {
			// Accuracy, speed and position are always sent. Without a fix, -1, -1 and "0,0" are
			// sent in their place.
			parameters.put(gpcHACCPARAM, String.valueOf(lastLocation.getAccuracy()));

			parameters.put(gpcSPEEDPARAM, String.valueOf(lastLocation.getSpeed()));

			// Example: "40.4,-3.7". Values come from Double.toString, so small values may use
			// exponent notation.
			parameters.put(gpcLLPARAM, String.valueOf(lastLocation.getLatitude()) + "," + String.valueOf(lastLocation.getLongitude()));
		}
		else {
			parameters.put(gpcHACCPARAM, String.valueOf(-1)); // -1 significa que estamos ausentes

			parameters.put(gpcSPEEDPARAM, String.valueOf(-1)); // -1 significa que estamos ausentes

			parameters.put(gpcLLPARAM,  "0,0"); //la ubicacion no esta definida
		}

		return parameters;
	}

	/**
	 * Run get voting hierarchy leaderboards call, which returns a voting hierarchy leaderboards
	 *
	 * @param leaderboardId : int, mandatory (specifies the id of the requested leaderboards hierarchy)
     * @param format of the call response
	 * @return Hierarchy leaderboards corresponding to the query
	 */
	public String runCall(int leaderboardId, Format format) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException, Welvirix_HostNotReachableException {
		try {
			// Parameters use the same format as the request, so the server's reply matches the
			// parsing below.
			String response = this.runGetCall(getCallUrl(), getCallParameters(leaderboardId, format), format);

			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_GetHierarchyVotingLeaderboardByIdCall.class.toString(), "Returns: " + response);
			}
			
			switch (format) {
			case HTML:
				break;

			case JSON:
				response = Welvirix_RawLeaderboardParser.parse(response);
				break;

			default:
				// Only reached if a new Format constant is added. The call then returns null.
				response = null;
				break;
			}

			return response;

		} catch (JSONException e) {
			// The message says post score, but this path only ever comes from parsing the voting
			// leaderboard reply.
			Welvirix_ResponseFormatingErrorException gpcEx = new Welvirix_ResponseFormatingErrorException("Error with post score response: " + e.getMessage(), e.getStackTrace());
			throw gpcEx;
		}
	}
}
