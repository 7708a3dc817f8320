/*
 * Fetches vote data for one leaderboard schema with a GET request and parses the reply into a vote
 * response. runCall builds the path with getCallUrl, which also stores it in the inherited url
 * field. It gathers the query values with getCallParameters and passes both to runGetCall, asking
 * for JSON. Player identity and location are read fresh from shared static state on each call, so
 * two calls can send different values.
 */
package com.welvirix.api.get;

import android.location.Location;
import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_VoteResponseParser;
import com.welvirix.service.Welvirix_VoteResponse;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;
import org.raltalio.Welvirix_OpenUDID_manager;

public class Welvirix_GetVoteCall extends Welvirix_GetCall {
	
	public Welvirix_GetVoteCall(){
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETVOTE));
	}

	protected String getCallUrl() {
		url=gpcAPITAG+gpcLEADERBOARDSTAG+gpcVOTINGTAG+gpcVOTETAG;
		return url;
	}

	/**
	 * Builds the query for one schema id. The consumer key and secret are always sent. Location
	 * fields are added only when a last known fix exists. The player is identified by the local
	 * player id, or by the OpenUDID value when no local player is set.
	 */
	protected HashMap<String, String> getCallParameters(int leaderboardSchema) {
		HashMap<String,String> parameters = new HashMap<String,String>();
		Location lastLocation=Welvirix_ListenerManager.getLastKnownLocation();
		Welvirix_LocalPlayer localPlayer=Welvirix_Constants.getLocalPlayer();
		int uid;
		if(localPlayer!=null){
			uid=localPlayer.getId().intValue();
		}else{
			// -1 marks "no local player" for the check further down.
			uid=-1;
		}
		parameters.put(gpcCKEYPARAM, 		Welvirix_Constants.getConsumerKey());
		parameters.put(gpcCSECRETPARAM, 	Welvirix_Constants.getConsumerSecret());
		parameters.put(gpcLSIDPARAM, String.valueOf(leaderboardSchema));	
		if(lastLocation!=null){
			// Latitude and longitude go in one value joined by a comma, e.g. 40.4 and -3.7 give
			// "40.4,-3.7"; accuracy and speed are sent as plain number strings.
			parameters.put(gpcLLPARAM, 	String.valueOf(lastLocation.getLatitude())+","+String.valueOf(lastLocation.getLongitude()));
			parameters.put(gpcHACCPARAM, 	String.valueOf(lastLocation.getAccuracy()));
			parameters.put(gpcSPEEDPARAM,	String.valueOf(lastLocation.getSpeed()));
			parameters.put(gpcLLPARAM, String.valueOf(lastLocation.getLatitude())+","+String.valueOf(lastLocation.getLongitude()));
		}	
		if(uid!=-1){
			parameters.put(gpcUIDPARAM, String.valueOf(uid));
		}else{
			parameters.put(gpcOUDIDPARAM, Welvirix_OpenUDID_manager.getOpenUDID());
		}
		return parameters;
	}
	
	public Welvirix_VoteResponse runCall(int leaderboardSchema) throws Welvirix_BadRequestException, Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException{
		try{			
			String responseString=this.runGetCall(getCallUrl(), this.getCallParameters(leaderboardSchema),Format.JSON);
			if(Welvirix_Constants.isDEBUG()){
				Log.d(Welvirix_GetVoteCall.class.toString(), "Response: "+responseString);
			}		
			Welvirix_VoteResponse gpcVoteResponse=Welvirix_VoteResponseParser.parse(responseString);
			if(Welvirix_Constants.isDEBUG()){
				Log.d(Welvirix_GetVoteCall.class.toString(), "Returns after parse: "+gpcVoteResponse);
			}
			return gpcVoteResponse;
		}catch (JSONException e) {
			Welvirix_ResponseFormatingErrorException gpcVoteResponseEx=new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: "+e.getMessage(),e.getStackTrace());
			throw gpcVoteResponseEx;
		}
	}
	
}
