package com.welvirix.http;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * This class implements the Http GET requests.
 *
 */
public final class Welvirix_HttpGet {

	/**
	 * Sets the Http request and adds the parameters as URI params.
	 * @param url The url.
	 * @param parameters The parameters to put as URI params
	 * @return The Http request.
	 */
	private static HttpGet createHttpGetRequest(String url, HashMap<String, String> parameters)
	{
		// Headers are set after the URI is built and before the request is returned, so every GET
		// carries the same Accept, User-Agent and Lang headers.
		HttpGet httpGet = new HttpGet(Welvirix_HttpUtils.generateUriWithParams(url, parameters));
		Welvirix_Http.setHttpRequestHeaders(httpGet);
		return httpGet;
	}
	
	/**
	 * 
	 * @param url The url
	 * @param parameters The parameters
	 * @param responseFormat The response format
	 * @return The response to a Http Get call
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_HostNotReachableException
	 */
	public static String doHttpGet(String url, HashMap<String, String> parameters, Welvirix_GetCall.Format responseFormat) throws Welvirix_BadRequestException, Welvirix_HostNotReachableException {
		// The shared client performs the request. Transport failures, a missing or foreign
		// X-Platform header and a null response all surface as
		// Welvirix_HostNotReachableException.
		HttpGet httpGet = createHttpGetRequest(url, parameters);
		HttpResponse response = Welvirix_Http.executeHttpRequest(httpGet);
		// Returns the raw body only for status 200. Any other status throws
		// Welvirix_BadRequestException.
		return Welvirix_Http.checkResponse(response,responseFormat);
	}
}
