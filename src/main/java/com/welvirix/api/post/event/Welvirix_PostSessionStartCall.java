/*
 * Sends the session start event to the event tracking endpoint. Calling the no-argument runCall is
 * enough: it derives the event name from the call identifier and delegates to the protected
 * runCall, which records the "null" data string, attaches the consumer key and secret from
 * getCallParameters and posts to getCallUrl, yielding true when a response arrives.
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
 * Posts the session start event to the Welvirix servers
 * 
 */
public class Welvirix_PostSessionStartCall
		extends
			Welvirix_PostEventCall {

	/**
	 * No event name is given here; the identifier's description supplies it when the call runs.
	 */
	public Welvirix_PostSessionStartCall() {
		super(new Welvirix_APICallsIdentifier(
				Welvirix_APICallsIdentifier.APICalls.GPCPOSTSESSIONSTART), null);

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

		// Null when the consumer key or secret is missing, in which case nothing is posted.
		HashMap<String, String> params = getCallParameters();

		// run the new JSON call

		if (params != null) {

			// response string from the API

			String responseGet = runPostCall(getCallUrl(), params, eventName,
					jsonData, "null", Welvirix_GetCall.Format.JSON);

			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_PostSessionStartCall.class.toString(),
						"Response: " + responseGet);
			}

			retval = (responseGet != null) ? true : false;

		}

		return retval;
	}
}
