package com.welvirix.http;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.utils.Welvirix_Constants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * This class implements the Http POST requests.
 *
 * 
 */
public final class Welvirix_HttpPost {

	/**
	 * Sets the Http request and adds the parameters as URI params.
	 * @param url The url.
	 * @param body the request json body.
	 * @param parameters The parameters to put as URI params
	 * @return The Http request.
	 * @throws Welvirix_ResponseFormatingErrorException .
	 */
	private static HttpPost createHttpPostRequest(String url, String body, HashMap<String, String> parameters) throws Welvirix_ResponseFormatingErrorException
	{
		if (Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_Http.class.toString(), "Creating HttpPost with body " + body);
		
		HttpPost httpPost;
		// The parameters go into the query string, while the body carries the JSON payload.
		httpPost = new HttpPost(Welvirix_HttpUtils.generateUriWithParams(url, parameters));
		Welvirix_Http.setHttpRequestHeaders(httpPost);
		try {
			// The body is encoded in UTF-8, JSON's charset, which the Content-Type header set
			// earlier implies. An encoding failure is wrapped as a formatting error.
			StringEntity se = new StringEntity(body, "application/json", "UTF-8");
			httpPost.setEntity(se);
		} catch (UnsupportedEncodingException e) {
			Welvirix_ResponseFormatingErrorException ex = new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: " + e.getMessage(), e.getStackTrace());
			throw ex;
		}
	
		return httpPost;
	}

	/**
	 * 
	 * @param url the url.
	 * @param jsonBody the json request body.
	 * @param parameters The parameters
	 * @param responseFormat The response format
	 * @return The response to the Http Post call
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 * @throws Welvirix_HostNotReachableException
	 */
	public static String doHttpPost(String url, String jsonBody, HashMap<String, String> parameters, Welvirix_GetCall.Format responseFormat) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException, Welvirix_HostNotReachableException {
		// Creating the request can fail with a formatting error before any network activity
		// happens. Execution and response checks then follow the same rules as GET.
		HttpPost httpPost = createHttpPostRequest(url, jsonBody, parameters);
		HttpResponse response = Welvirix_Http.executeHttpRequest(httpPost);
		return Welvirix_Http.checkResponse(response,responseFormat);
	}
}
