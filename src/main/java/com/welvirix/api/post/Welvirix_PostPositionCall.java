/*
 * Sends a POST to the position endpoint with only the consumer key and secret as parameters, and a
 * body that runPostCall collects fresh. runCall reports success as a boolean instead of parsing
 * the reply.
 */
package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

public class Welvirix_PostPositionCall extends Welvirix_PostCall {
	
	public Welvirix_PostPositionCall() {
		super(	new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTPOSITION),
				null);
	}
	
	protected String getCallUrl() {
		url=gpcAPITAG+gpcBASETAG+gpcPOSITIONTAG+gpcSETTAG;	
		return url;
	}

	/**
	 * Returns null when either credential is missing, which makes runCall return false without
	 * sending anything.
	 */
	protected HashMap<String, String> getCallParameters() {
		HashMap<String,String> parameters=null;
		
		String ckey=Welvirix_Constants.getConsumerKey();
		String csecret=Welvirix_Constants.getConsumerSecret();
		if(ckey!=null && csecret!=null){
			this.parameters.put(gpcCKEYPARAM, 		ckey);
			this.parameters.put(gpcCSECRETPARAM, 	csecret);
			parameters=this.parameters;
		}
		
		return parameters;
		
	}
	
	public boolean runCall() throws Welvirix_BadRequestException,Welvirix_ResponseFormatingErrorException, Welvirix_HostNotReachableException {
		HashMap<String,String> parameters=this.getCallParameters();
		Boolean response=false;
		if(parameters!=null){
			String responseString= this.runPostCall(	this.getCallUrl(),
														parameters,
														this.getCallId().getId().getIdDescription(),
														"null",
														"null",
														Welvirix_GetCall.Format.JSON);
			if(Welvirix_Constants.isDEBUG()){
				Log.d(Welvirix_PostPositionCall.class.toString(), "Response: "+responseString);
			}
			// Any non-null reply counts as success and its content is not checked; a null reply
			// gives false.
			if(responseString!=null){
				response=true;
			}		
		}		
		return response;
	}
}
