/*
 * Fetches user information for the current device. The consumer credentials and OpenUDID are sent
 * to gpcAPITAG + "/user/info" as a JSON GET, and Welvirix_UserInfoParser turns the response text
 * into a map. Unlike the leaderboard calls, the device identifier is sent here instead of a local
 * player ID. The format is always JSON, so there is no pass-through branch.
 */
package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_UserInfoParser;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;
import org.raltalio.Welvirix_OpenUDID_manager;

public class Welvirix_GetUserInfoCall extends Welvirix_GetCall {

	public Welvirix_GetUserInfoCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETUSERINFO));
	}
	
	protected String getCallUrl() {
		url = this.gpcAPITAG + "/";
		url += "user" + "/";
		url += "info";
		
		
		return url;
	}
	
	/**
	 * Builds the same three values as the status call: key, secret and OpenUDID.
	 */
	protected HashMap<String, String> getCallParameters() {
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
		params.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
		params.put(gpcOUDIDPARAM, Welvirix_OpenUDID_manager.getOpenUDID());
		
		return params;
	}
	
	public HashMap<String, Object> runCall() throws Welvirix_BadRequestException, Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException {
		try{
			String formattedHTTPUrl = this.getCallUrl();
			HashMap<String, String> formattedHTTPParams = getCallParameters();
			String returnsStr = runGetCall(formattedHTTPUrl, formattedHTTPParams, Format.JSON);
			
			if ( Welvirix_Constants.isDEBUG() )
				Log.d(Welvirix_GetUserInfoCall.class.toString(), "Response: " + returnsStr);
			
			// Parsing is the only step here that can raise JSONException. It is wrapped below as
			// the formatting exception, keeping the original message and trace.
			HashMap<String, Object> userInfo = Welvirix_UserInfoParser.parse(returnsStr);
			
			if ( Welvirix_Constants.isDEBUG() )
				Log.d(Welvirix_GetUserInfoCall.class.toString(), "Returns after parse: " + userInfo);
			
			return userInfo;
		} catch(JSONException e) {
			// Bad-request and unreachable-host exceptions from runGetCall are not caught here and
			// reach the caller directly.
			Welvirix_ResponseFormatingErrorException gpcEx = new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: " + e.getMessage(), e.getStackTrace());
			throw gpcEx;
		}
	}
	
}
