/*
 * Reports that location was enabled to the event tracking endpoint. runCall with no arguments
 * forms the event name from the call identifier and passes the string "null" as data to the
 * protected runCall, which saves it into jsonData, checks credentials and sends the POST,
 * returning whether a response came back.
 */
package com.welvirix.api.post.event;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

/***
 * Posts the location enabled event to the Welvirix servers
 * 
 */
public class Welvirix_PostLocationEnabledCall
		extends
			Welvirix_PostEventCall {

	public Welvirix_PostLocationEnabledCall() {
		super(new Welvirix_APICallsIdentifier(
				Welvirix_APICallsIdentifier.APICalls.GPCPOSTLOCATIONENABLED), null);

	}

	public boolean runCall() throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException,
			Welvirix_HostNotReachableException {
		String eventName = getCallId().getId().getIdDescription();
		String jsonData = "null";

		return runCall(eventName, jsonData);
	}

	@Override
	protected boolean runCall(String eventName, String jsonData)
			throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException,
			Welvirix_HostNotReachableException {

		boolean retval = false;

		// reload data
		setJsonData(jsonData);

		// Checked before posting: when either consumer credential is missing this is null and the
		// method returns false without a network call.
		HashMap<String, String> params = getCallParameters();

		// run the new JSON call

		if (params != null) {

			// response string from the API

			String responseGet = runPostCall(getCallUrl(),
					getCallParameters(), eventName, jsonData, "null",
					Welvirix_GetCall.Format.JSON);

			// The raw response is logged only when the debug flag is set.
			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_PostLocationEnabledCall.class.toString(),
						"Response: " + responseGet);
			}

			retval = (responseGet != null) ? true : false;

		}

		return retval;
	}
}
