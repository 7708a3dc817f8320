/*
 * Posts the session end event to the event tracking URL with no payload of its own. The public
 * runCall supplies the identifier's description as the event name and the string "null" as data;
 * the protected runCall stores the data, obtains the credential map, posts it with runPostCall and
 * converts the response into a boolean.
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
 * Posts the session end event to the Welvirix servers
 * 
 */
public class Welvirix_PostSessionEndCall
		extends
			Welvirix_PostEventCall {

	public Welvirix_PostSessionEndCall() {
		super(new Welvirix_APICallsIdentifier(
				Welvirix_APICallsIdentifier.APICalls.GPCPOSTSESSIONEND), null);

	}

	public boolean runCall() throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException,
			Welvirix_HostNotReachableException {
		String eventName = getCallId().getId().getIdDescription();
		// The literal four-character string "null" is sent as event data, not a Java null
		// reference.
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
				Log.d(Welvirix_PostSessionEndCall.class.toString(),
						"Response: " + responseGet);
			}

			// True for any non-null response; exceptions from runPostCall are not caught here and
			// reach the caller.
			retval = (responseGet != null) ? true : false;

		}

		return retval;
	}
}
