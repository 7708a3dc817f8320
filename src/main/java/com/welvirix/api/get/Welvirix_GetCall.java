/*
 * Base class for GET calls. runGetCall forwards the url, the parameter map and the wanted response
 * format to Welvirix_HttpGet.doHttpGet, and its exceptions pass through unchanged. Subclasses also
 * put the Format's text into their "format" parameter.
 */
package com.welvirix.api.get;

import com.welvirix.api.Welvirix_ApiCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.http.Welvirix_HttpGet;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;

import java.util.HashMap;

public class Welvirix_GetCall extends Welvirix_ApiCall {

	public static enum Format {

		HTML ("html"),
		JSON ("json");

		String textValue;
		
		Format(String value) {
			textValue=value;
		}

		/**
		 * Gives the lowercase value, e.g. "json" for JSON, which is what gets sent as the format
		 * parameter.
		 */
		public String toString() {
			return textValue;
		}

	}


	public Welvirix_GetCall (Welvirix_APICallsIdentifier callId) {
		super(callId);
	}

	protected String runGetCall (String url, HashMap<String, String> parameters, Format responseFormat) throws Welvirix_BadRequestException, Welvirix_HostNotReachableException {
		return Welvirix_HttpGet.doHttpGet(url, parameters, responseFormat);
	}
}
