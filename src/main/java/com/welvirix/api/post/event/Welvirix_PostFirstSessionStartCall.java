/*
 * Reports the first session start to the event tracking endpoint as a POST with no event data. The
 * public runCall names the event after the call identifier's description and delegates to the
 * protected runCall, which stores the data, gathers consumer credentials via getCallParameters and
 * posts to the URL from getCallUrl.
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
 * Posts the first session start event to the Welvirix servers
 * 
 */
public class Welvirix_PostFirstSessionStartCall
		extends
			Welvirix_PostEventCall {

	/**
	 * A null event name is passed up because runCall derives the name from the identifier.
	 */
	public Welvirix_PostFirstSessionStartCall() {
		super(new Welvirix_APICallsIdentifier(
				Welvirix_APICallsIdentifier.APICalls.GPCPOSTFIRSTSESSIONSTART), null);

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

		HashMap<String, String> params = getCallParameters();

		// run the new JSON call

		if (params != null) {

			// response string from the API

			String responseGet = runPostCall(getCallUrl(), params, eventName,
					jsonData, "null", Welvirix_GetCall.Format.JSON);

			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_PostFirstSessionStartCall.class.toString(),
						"Response: " + responseGet);
			}

			// Any non-null response counts as success without inspecting its content; missing
			// credentials skip the request and leave false.
			retval = (responseGet != null) ? true : false;

		}

		return retval;
	}
}
