/*
 * Reports that location was disabled, sent as a POST to the event tracking URL. No caller data is
 * involved: the no-argument runCall builds the event name from the identifier's description and
 * uses the literal string "null" as body data, then the protected runCall records that data, asks
 * getCallParameters for the consumer key and secret, and posts.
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
 * Posts the location disabled event to the Welvirix servers
 * 
 */
public class Welvirix_PostLocationDisabledCall
		extends
			Welvirix_PostEventCall {

	public Welvirix_PostLocationDisabledCall() {
		super(new Welvirix_APICallsIdentifier(
				Welvirix_APICallsIdentifier.APICalls.GPCPOSTLOCATIONDISABLED), null);

	}

	public boolean runCall() throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException,
			Welvirix_HostNotReachableException {
		// The event name comes from the identifier description, since the constructor supplied
		// none.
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

		// A null map means the key or secret is unset; no request is sent and false is returned.
		HashMap<String, String> params = getCallParameters();

		// run the new JSON call

		if (params != null) {

			// response string from the API

			String responseGet = runPostCall(getCallUrl(), params, eventName,
					jsonData, "null", Welvirix_GetCall.Format.JSON);

			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_PostLocationDisabledCall.class.toString(),
						"Response: " + responseGet);
			}

			retval = (responseGet != null) ? true : false;

		}

		return retval;
	}
}
