/*
 * Casts a vote on a leaderboard schema with a POST to the same path the GET vote call reads, and
 * parses the reply into a vote response. getCallParameters fills the shared instance map with the
 * credentials, schema id, chosen option, a player identity and, when known, the last location.
 * Without credentials no request is made and an empty vote response is returned. recoverCall
 * resends from fields already set. A vote is not stored on failure, because runPostCall saves only
 * score calls.
 */
package com.welvirix.api.post;

import android.location.Location;
import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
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

public class Welvirix_PostVoteCall extends Welvirix_PostCall{
	
	public Welvirix_PostVoteCall() {
		super(	new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTVOTE),
				null);
	}

	protected String getCallUrl() {
		url=gpcAPITAG+gpcLEADERBOARDSTAG+gpcVOTINGTAG+gpcVOTETAG;
		return url;
	}

	protected HashMap<String, String> getCallParameters(int leaderboardSchema,String vote) {
		HashMap<String,String> parameters=null;
		
		String ckey=Welvirix_Constants.getConsumerKey();
		String csecret=Welvirix_Constants.getConsumerSecret();
		// Credentials are checked first, so location and player are read only when a request will
		// follow.
		if(ckey!=null && csecret!=null){
			Location lastLocation=Welvirix_ListenerManager.getLastKnownLocation();
			Welvirix_LocalPlayer localPlayer=Welvirix_Constants.getLocalPlayer();
			int uid;
			if(localPlayer!=null){
				uid=localPlayer.getId().intValue();
			}else{
				// -1 stands for no local player and selects the OpenUDID branch below.
				uid=-1;
			}
			this.parameters.put(gpcCKEYPARAM, 		ckey);
			this.parameters.put(gpcCSECRETPARAM, 	csecret);
			this.parameters.put(gpcLSIDPARAM, 		String.valueOf(leaderboardSchema));
			this.parameters.put(gpcCHOICEPARAM, 		vote);
			// The player is identified by id when a local player exists, otherwise by the OpenUDID
			// value.
			if(uid!=-1){
				this.parameters.put(gpcUIDPARAM, 		String.valueOf(uid));
			}else{
				this.parameters.put(gpcOUDIDPARAM, 		Welvirix_OpenUDID_manager.getOpenUDID());
			}
			if(lastLocation!=null){
				// Coordinates are joined as latitude and longitude with a comma, e.g. 40.4 and
				// -3.7 give "40.4,-3.7"; accuracy and speed are sent as plain number strings.
				this.parameters.put(gpcLLPARAM, 		String.valueOf(lastLocation.getLatitude())+","+String.valueOf(lastLocation.getLongitude()));
				this.parameters.put(gpcHACCPARAM, 		String.valueOf(lastLocation.getAccuracy()));
				this.parameters.put(gpcSPEEDPARAM, 	String.valueOf(lastLocation.getSpeed()));
				this.parameters.put(gpcLLPARAM, String.valueOf(lastLocation.getLatitude())+","+String.valueOf(lastLocation.getLongitude()));
			}	
			parameters=this.parameters;
		}
		
		return parameters;
		
	}

	public Welvirix_VoteResponse runCall(int leaderboardSchema, String vote) throws Welvirix_BadRequestException,Welvirix_ResponseFormatingErrorException, Welvirix_HostNotReachableException {
		try{
			HashMap<String,String> parameters=this.getCallParameters(leaderboardSchema,vote);
			Welvirix_VoteResponse gpcVoteResponse=null;
			if(parameters!=null){
				// getCallUrl runs first in the argument list, so the url field holds the vote path
				// before the send.
				String jsonResponse=this.runPostCall(	this.getCallUrl(),
														parameters,
														this.getCallId().getId().getIdDescription(),
														"null",
														"null",
														Welvirix_GetCall.Format.JSON);
				gpcVoteResponse=Welvirix_VoteResponseParser.parse(jsonResponse);
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_PostVoteCall.class.toString(), "Returns: "+jsonResponse);
				}
			}else{
				// Without credentials no request is made and an empty vote response is returned.
				gpcVoteResponse=new Welvirix_VoteResponse();
			}
			
			return gpcVoteResponse;
		}catch (JSONException e) {
			Welvirix_ResponseFormatingErrorException gpcVoteResponseEx=new Welvirix_ResponseFormatingErrorException("Error with post score response: "+e.getMessage(),e.getStackTrace());
			throw gpcVoteResponseEx;
		}
	}
	
	/**
	 * Expects url, parameters and trackedInfo to be set already. A trackedInfo of "null" makes
	 * runPostCall collect a fresh body, with "null" as event data, and any other value is sent as
	 * the body. The reply is only logged, not parsed.
	 */
	public void recoverCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException, Welvirix_HostNotReachableException{
		String jsonReponse=this.runPostCall(	this.url,
				this.parameters,
				this.getCallId().getId().getIdDescription(),
				"null",
				this.trackedInfo,
				Welvirix_GetCall.Format.JSON);
		if(Welvirix_Constants.isDEBUG()){
			Log.d(Welvirix_PostVoteCall.class.toString(), "Returns: "+jsonReponse);
		}
	}

}
