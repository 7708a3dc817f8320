package com.welvirix.api.post.event;

import com.welvirix.api.post.Welvirix_PostCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

/***
 * Abstract: Is the mother class of all event post calls to the Welvirix servers
 * 
 * 
 */

public abstract class Welvirix_PostEventCall extends Welvirix_PostCall {

	protected String jsonData;

	protected Welvirix_PostEventCall(Welvirix_APICallsIdentifier id,
			String callEventName) {
		super(id, callEventName);

	}

	protected String getCallUrl() {
		// Every event type shares this one endpoint; the event name sent with the call tells them
		// apart.
		url = gpcAPITAG + gpcTRACKTAG + gpcEVENTTAG;
		return url;

	}

	// returns null when the consumer key or secret is missing
	protected HashMap<String, String> getCallParameters() {

		HashMap<String, String> retval = null;
		String ckey = Welvirix_Constants.getConsumerKey();
		String csecret = Welvirix_Constants.getConsumerSecret();

		// Both credentials must be present, otherwise null is returned and callers skip the
		// request entirely.
		if ((ckey != null) && (csecret != null)) {
			// The keys are written into the shared parameters map, so repeated calls overwrite the
			// same two entries rather than adding new ones.
			parameters.put(gpcCKEYPARAM, ckey);
			parameters.put(gpcCSECRETPARAM, csecret);

			retval = parameters;
		}

		return retval;

	}

	public void setJsonData(String json) {
		jsonData = json;
	}

	/***
	 * sends the event using a POST call
	 * 
	 * @throws Welvirix_HostNotReachableException
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 * @returns a true if a response was received
	 */
	protected abstract boolean runCall(String eventName, String jsonData)
			throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException,
			Welvirix_HostNotReachableException;

}
