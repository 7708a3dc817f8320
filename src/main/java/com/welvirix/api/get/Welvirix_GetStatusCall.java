/*
 * Checks whether the service answers for this app. It sends the consumer key, consumer secret and
 * OpenUDID to gpcAPITAG + "/base/app/status" as a JSON GET, and reports true when a non-null
 * response comes back.
 */
package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.raltalio.Welvirix_OpenUDID_manager;

public class Welvirix_GetStatusCall extends Welvirix_GetCall {
	
	public Welvirix_GetStatusCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETSTATUS));
	}

	protected String getCallUrl() {
		url = this.gpcAPITAG + "/";
		url += "base" + "/";
		url += "app" + "/";
		url += "status";
		
		
		return url;
	}
	
	/**
	 * Unlike the leaderboard calls, no player ID is sent, only the app credentials and the
	 * device's OpenUDID.
	 */
	protected HashMap<String, String> getCallParameters() {
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
		params.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
		params.put(gpcOUDIDPARAM, Welvirix_OpenUDID_manager.getOpenUDID());
		
		return params;
	}
	
	public boolean runCall() throws Welvirix_BadRequestException, Welvirix_HostNotReachableException {
		String formattedHTTPUrl = this.getCallUrl();
		HashMap<String, String> formattedHTTPParams = getCallParameters();
		String returnsStr = runGetCall(formattedHTTPUrl, formattedHTTPParams, Format.JSON);

		if ( Welvirix_Constants.isDEBUG() )
			Log.d(Welvirix_GetStatusCall.class.toString(), "Response: " + returnsStr);
		
		// Any non-null body counts as success, and its content is not inspected. Exceptions from
		// runGetCall are passed on rather than turned into false.
		return ( returnsStr != null );
	}
	
}
