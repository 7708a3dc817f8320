package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_InfoParser;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;
import org.raltalio.Welvirix_OpenUDID_manager;

public class Welvirix_GetInfoCall extends Welvirix_GetCall {

	public Welvirix_GetInfoCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETINFO));
	}

	/**
	 * Returns Welvirix_GetInfoCall's url
	 *
	 * @return {@link String} : The url corresponding to the call
	 */
	protected String getCallUrl () {
		// Gives "/v1/base/app/info".
		url = gpcAPITAG + gpcBASETAG + gpcAPPTAG + gpcINFOTAG;
		return url;
	}

	/**
	 * Returns get info call's parameters
	 *
	 * @return {@link HashMap}<{@link String}(key), {@link  String}(value)> : The parameters corresponding to the call
	 */
	protected HashMap<String, String> getCallParameters () {
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		parameters.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
		
		parameters.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
		
		// Identifies the device by OpenUDID rather than by player, so this call does not need a
		// logged-in local player.
		parameters.put(gpcOUDIDPARAM, Welvirix_OpenUDID_manager.getOpenUDID());
		
		return parameters;
	}
	
	/**
	 * Run get info call, which returns the application information
	 *
	 * @return App info corresponding to the query
	 */
	public String runCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException, Welvirix_HostNotReachableException {
		try {
			// Always asks for JSON, because the reply is parsed as JSON below.
			String response = this.runGetCall(getCallUrl(), getCallParameters(), Format.JSON);
			
			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_GetInfoCall.class.toString(), "Response: " + response);
			}
			
			return Welvirix_InfoParser.parse(response);

		} catch (JSONException e) {
			// Parse failures come back as a formatting error that keeps the original stack trace.
			Welvirix_ResponseFormatingErrorException gpcEx = new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: " + e.getMessage(), e.getStackTrace());
			throw gpcEx;
		}
		
	}
}
