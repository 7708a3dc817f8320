/*
 * Posts a score for a leaderboard schema and parses the reply into a score response. It is the
 * only call type that runPostCall stores when the host cannot be reached. recoverCall resends such
 * a call later from the url, parameters and trackedInfo fields instead of rebuilding them.
 */
package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_ScoreResponseParser;
import com.welvirix.service.Welvirix_ScoreResponse;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

public class Welvirix_PostScoreCall extends Welvirix_PostCall {
	
	public Welvirix_PostScoreCall() {
		super(	new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTSCORE),
				null);
	}

	protected String getCallUrl() {
		url=gpcAPITAG+gpcLEADERBOARDSTAG+gpcSCORETAG;
		return url;
	}

	/**
	 * Adds the schema id and score value to the instance map, or returns null without touching it
	 * when a credential is missing.
	 */
	protected HashMap<String, String> getCallParameters(	int leaderboardSchema,int score) {
		HashMap<String,String> parameters=null;
		
		String ckey=Welvirix_Constants.getConsumerKey();
		String csecret=Welvirix_Constants.getConsumerSecret();
		if(ckey!=null && csecret!=null){	
			this.parameters.put(gpcCKEYPARAM, 		ckey);
			this.parameters.put(gpcCSECRETPARAM, 	csecret);
			this.parameters.put(gpcLSIDPARAM, 		String.valueOf(leaderboardSchema));	
			this.parameters.put(gpcVALUEPARAM, 		String.valueOf(score));
			parameters=this.parameters;
		}
		
		return parameters;
		
	}
	
	public Welvirix_ScoreResponse runCall(int leaderboardSchema,int score) throws Welvirix_BadRequestException,Welvirix_ResponseFormatingErrorException, Welvirix_HostNotReachableException {
		try{
			HashMap<String,String> parameters=this.getCallParameters(leaderboardSchema,score);
			Welvirix_ScoreResponse gpcScoreResponse=null;
			if(parameters!=null){
				// getCallUrl runs first in the argument list, so the url field is set before
				// runPostCall might save this call.
				String jsonReponse=this.runPostCall(	this.getCallUrl(),
														parameters,
														this.getCallId().getId().getIdDescription(),
														"null",
														"null",
														Welvirix_GetCall.Format.JSON);
				gpcScoreResponse=Welvirix_ScoreResponseParser.parse(jsonReponse);
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_PostScoreCall.class.toString(), "Returns: "+jsonReponse);
				}
			}else{
				// Without credentials no request is made and an empty score response is returned.
				gpcScoreResponse=new Welvirix_ScoreResponse();
			}
			
			return gpcScoreResponse;
		}catch (JSONException e) {
			Welvirix_ResponseFormatingErrorException gpcScoreResponseEx=new Welvirix_ResponseFormatingErrorException("Error with post score response: "+e.getMessage(),e.getStackTrace());
			throw gpcScoreResponseEx;
		}
	}
	
	/**
	 * url, parameters and trackedInfo must already be set, e.g. through the setters. A trackedInfo
	 * of "null" makes runPostCall collect a new body, and any other value is sent as the body. The
	 * reply is only logged, not parsed. A new unreachable-host failure saves the call again before
	 * rethrowing.
	 */
	public void recoverCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException, Welvirix_HostNotReachableException{
		// The event data "null" is read only when trackedInfo is "null" too and the body is
		// collected again.
		String jsonReponse=this.runPostCall(	this.url,
				this.parameters,
				this.getCallId().getId().getIdDescription(),
				"null",
				this.trackedInfo,
				Welvirix_GetCall.Format.JSON);
		if(Welvirix_Constants.isDEBUG()){
			Log.d(Welvirix_PostScoreCall.class.toString(), "Returns: "+jsonReponse);
		}
	}
		
}
