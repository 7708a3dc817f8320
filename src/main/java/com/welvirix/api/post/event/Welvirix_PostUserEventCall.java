/*
 * Posts an application-defined event and its JSON data to the event tracking endpoint. The
 * constructor hands the name to the parent constructor and stores the data, and the no-argument
 * runCall sends the inherited callEventName field together with jsonData, so calling setJsonData
 * first changes what a later run posts. The request goes out only when getCallParameters returns
 * credentials, and a non-null response means success.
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
 * Posts a user defined event with its JSON data to the Welvirix servers
 * 
 */
public class Welvirix_PostUserEventCall
		extends
			Welvirix_PostEventCall {

	public Welvirix_PostUserEventCall(String eventName, String jsonData) {
		super(new Welvirix_APICallsIdentifier(
				Welvirix_APICallsIdentifier.APICalls.GPCPOSTUSEREVENT),
				eventName);
		setJsonData(jsonData);

	}

	public boolean runCall() throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException,
			Welvirix_HostNotReachableException {

		return runCall(callEventName, jsonData);
	}

	@Override
	protected boolean runCall(String eventName, String jsonData)
			throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException,
			Welvirix_HostNotReachableException {

		// Unlike the fixed events, the data is not stored again here; the jsonData argument is
		// posted as given.
		boolean retval = false;

		HashMap<String, String> params = getCallParameters();

		// run the new JSON call

		if (params != null) {

			// response string from the API

			String responseGet = runPostCall(getCallUrl(), params, eventName,
					jsonData, "null", Welvirix_GetCall.Format.JSON);

			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_PostUserEventCall.class.toString(),
						"Response: " + responseGet);
			}

			retval = (responseGet != null) ? true : false;

		}

		return retval;
	}
}
