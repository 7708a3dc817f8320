/*
 * Updates the player's nickname with a POST and parses the reply. runCall first checks credentials
 * through getCallParameters. When the consumer key or secret is missing, no request is made and an
 * empty nickname response is returned. Otherwise the shared parameters map is sent with a freshly
 * tracked body, since "null" is passed as tracked info. A network failure here is never saved for
 * recovery, because runPostCall saves only score calls.
 */
package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_NicknameParser;
import com.welvirix.service.Welvirix_NicknameResponse;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

public class Welvirix_PostNicknameCall extends Welvirix_PostCall {

	public Welvirix_PostNicknameCall() {
		super(	new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTNICKNAME),
				null);
	}
	
	protected String getCallUrl() {
		url=gpcAPITAG+gpcUSERTAG+gpcNICKNAMETAG;
		return url;
	}
	
	/**
	 * Returns null when either credential is missing; otherwise fills the instance map in place
	 * and returns it.
	 */
	protected HashMap<String, String> getCallParameters(String nickname) {
		HashMap<String, String> parameters =null;
		
		String ckey=Welvirix_Constants.getConsumerKey();
		String csecret=Welvirix_Constants.getConsumerSecret();
		if(ckey!=null && csecret!=null){
			// -1.0 means no local player; in that case uid is left out. A present id is sent as a
			// whole number, as in the other calls.
			Double uid=-1.0;
			Welvirix_LocalPlayer localPlayer=Welvirix_Constants.getLocalPlayer();
			if(localPlayer!=null){
				// An id of 42 becomes 42.0 here and is sent as "42".
				uid=localPlayer.getId().doubleValue();
			}
			this.parameters.put(gpcCKEYPARAM, 		ckey);
			this.parameters.put(gpcCSECRETPARAM, 	csecret);
			if(uid!=-1){
				this.parameters.put(gpcUIDPARAM,			String.valueOf(uid.intValue()));
			}
			this.parameters.put(gpcNICKPARAM,			nickname);
			parameters=this.parameters;
		}
		
		return parameters;
		
	}
	
	public Welvirix_NicknameResponse runCall(String nickname) throws Welvirix_BadRequestException,Welvirix_ResponseFormatingErrorException, Welvirix_HostNotReachableException {
		try{
			HashMap<String,String> parameters=this.getCallParameters(nickname);
			Welvirix_NicknameResponse gpcNickResponse = null;
			if(parameters!=null){
				String jsonReponse=this.runPostCall(	this.getCallUrl(),
														this.getCallParameters(nickname),
														this.getCallId().getId().getIdDescription(),
														"null",
														"null",
														Welvirix_GetCall.Format.JSON);
				gpcNickResponse=Welvirix_NicknameParser.parse(jsonReponse);
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_PostNicknameCall.class.toString(), "Returns: "+jsonReponse);
				}
			}else{
				// Without credentials no request is made and an empty response object is returned.
				gpcNickResponse=new Welvirix_NicknameResponse();
			}
			
			return gpcNickResponse;
		}catch (JSONException e) {
			Welvirix_ResponseFormatingErrorException gpcNickResponseEx=new Welvirix_ResponseFormatingErrorException("Error with update nickname response: "+e.getMessage(),e.getStackTrace());
			throw gpcNickResponseEx;
		}
	}

}
