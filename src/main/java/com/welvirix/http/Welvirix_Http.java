package com.welvirix.http;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.infoManagement.Welvirix_InfoTracker;
import com.welvirix.utils.Welvirix_Constants;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements the base functionality that manages http requests
 *
 * 
 */
public final class Welvirix_Http {
	/**
	 * One client is shared by every request made through this class, so connection cleanup affects
	 * them all.
	 */
	static DefaultHttpClient gpcHttpClient;
	
	static 
	{
		Welvirix_Http.gpcHttpClient = Welvirix_HttpUtils.createHttpClient();
	}

	/**
	 * Executes an Http request.
	 * @param httpRequest An Http request.
	 * @return The return of Http transfer.
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_HostNotReachableException
	 */
	static HttpResponse executeHttpRequest(HttpRequestBase httpRequest) throws Welvirix_BadRequestException, Welvirix_HostNotReachableException
	{
		if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_Http.class.toString(), "executing HttpRequest for: " + httpRequest.getURI().toString());
		try 
		{
			// Stale pooled connections are dropped before each call, so the shared client does not
			// reuse a connection the server has closed.
			gpcHttpClient.getConnectionManager().closeExpiredConnections();
			gpcHttpClient.getConnectionManager().closeIdleConnections(30, TimeUnit.SECONDS);
			return gpcHttpClient.execute(httpRequest);
		} 
		catch(Exception e)
		{
			if(Welvirix_Constants.isDEBUG())
				e.printStackTrace();
			 
			// Aborting releases the connection back to the shared client. Any failure, including a
			// bad URI, is reported as unreachable host with no cause attached.
			httpRequest.abort();
			Welvirix_HostNotReachableException ex = new Welvirix_HostNotReachableException("Request failure: Not posible to reach the Welvirix's API.", null);
			throw ex;
		}
	}

	/**
	 * Sets the basic headers for every http request.
	 * @param request An Http request.
	 */
	static void setHttpRequestHeaders(HttpRequestBase request)
	{
		request.setHeader("Accept", "application/json");
		request.setHeader("User-Agent", new StringBuilder().append(Welvirix_Constants.getClientVersion()).append(" (").append(
				Welvirix_InfoTracker.getDevicePlatform()).append("; ").append(
				Welvirix_InfoTracker.getDeviceOS()).append("; ").append(
				Welvirix_InfoTracker.getDeviceModel()).append(")").toString());
		request.setHeader("Content-Type", "application/json");
		// Turns the default locale into a hyphenated tag, for example "en_US" becomes "en-US".
		request.setHeader("Lang",Locale.getDefault().toString().replaceAll("_", "-"));
		if (Welvirix_Constants.isDEBUG())
		{			
			Log.d(Welvirix_Http.class.toString(), "Adding headers to the call.");
			for(Header header: request.getAllHeaders())
				Log.d(Welvirix_Http.class.toString(), "Header name: "+header.getName()+ " with value: "+header.getValue());
		}
	}

	/**
	 * Check the response from Welvirix according to the format that was set
	 * @param response The response to the Http request
	 * @param responseFormat the format that was set in the call
	 * @return The response in String format
	 * @throws Welvirix_BadRequestException 
	 */
	static String checkResponseContent(HttpResponse response , Welvirix_GetCall.Format responseFormat) throws Welvirix_BadRequestException
	{
		try 
		{
			int statusCode = response.getStatusLine().getStatusCode();
			String metaError = "", metaMsg ="";
			// The entity is read fully here even for HTML, so the body is consumed before the
			// status is checked.
			String content = EntityUtils.toString(response.getEntity());

			// HTML bodies skip meta parsing, so their error messages carry empty errorType and
			// msgs. Any other format must be a JSON object with a "meta" object, even on error
			// statuses, or a JSONException becomes a bad request.
			if(responseFormat != Welvirix_GetCall.Format.HTML)
			{
				JSONObject jsonMeta = (new JSONObject(content)).getJSONObject("meta");

				if (jsonMeta.has("errorType"))
				{
					metaError = jsonMeta.getString("errorType");
				}
				if (jsonMeta.has("msgs"))
				{
					metaMsg = jsonMeta.getString("msgs");
				}
			}
			// The status is checked only after the body has parsed, so an error status with a body
			// that is not JSON is reported as a parsing problem rather than by its code.
			return checkResponseStatusCode(statusCode, content, response, metaError, metaMsg);
			} 
		catch (ParseException e) 
		{
			Welvirix_BadRequestException exParse = new Welvirix_BadRequestException("Request content parsing problem: " + e.getMessage(),e.getStackTrace());
			throw  exParse;
		} 
		catch (IOException e) 
		{
			Welvirix_BadRequestException exIO = new Welvirix_BadRequestException("Request content IO problem: " + e.getMessage(),e.getStackTrace());
			throw exIO;
		} catch (JSONException e) {
			Welvirix_BadRequestException exParse = new Welvirix_BadRequestException("Request content parsing problem: " + e.getMessage(),e.getStackTrace());
			throw  exParse;
		}
	}

	
	/**
	 * Check The Status Code of the response
	 * @param statusCode
	 * @param content
	 * @param response
	 * @param metaError
	 * @param metaMsg
	 * @return The content of the response
	 * @throws Welvirix_BadRequestException
	 */
	static String checkResponseStatusCode(int statusCode, String content, HttpResponse response, String metaError, String metaMsg) throws Welvirix_BadRequestException {
		// Only 200 counts as success. Every other code, including other 2xx codes, throws with the
		// meta error and messages in the form "Request code N: errorType [msgs]".
		switch (statusCode)
		{
		case 200:
			return content;
		case 400:
		{
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_Http.class.toString(), "HTTP Code: 400");
			Welvirix_BadRequestException ex400 = new Welvirix_BadRequestException("Request code 400: " + metaError + " [" + metaMsg + "]", null);
			throw ex400;
		}
		case 401:
		{		
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_Http.class.toString(), "HTTP Code: 401");
			Welvirix_BadRequestException ex401 = new Welvirix_BadRequestException("Request code 401: " + metaError + " [" + metaMsg + "]", null);
			throw ex401;
		}
		case 404:
		{		
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_Http.class.toString(), "HTTP Code: 404");
			Welvirix_BadRequestException ex404 = new Welvirix_BadRequestException("Request code 404: " + metaError + " [" + metaMsg + "]", null);
			throw ex404;
		}
		case 500:
		{		
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_Http.class.toString(), "HTTP Code: 500");
			Welvirix_BadRequestException ex500 = new Welvirix_BadRequestException("Request code 500: " + metaError + " [" + metaMsg + "]", null);
			throw ex500;
		}
		default:
		{			
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_Http.class.toString(), "Default case for status code reached: " + response.getStatusLine().toString());
			Welvirix_BadRequestException ex = new Welvirix_BadRequestException("Request code " + statusCode + ": " + metaError + " [" + metaMsg + "]", null);
			throw ex;
		}
		}
	}
	
	/**
	 * Checks the response of a call. And if the call was successfully executed
	 * @param response
	 * @param responseFormat
	 * @return the response in string format
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_HostNotReachableException
	 */
	static String checkResponse(HttpResponse response , Welvirix_GetCall.Format responseFormat) throws Welvirix_BadRequestException, Welvirix_HostNotReachableException
	{
		if (Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_Http.class.toString(), "Response received: " + response);

		if (response != null)
		{
			if (Welvirix_Constants.isDEBUG())
				for(Header header : response.getAllHeaders())
					Log.d(Welvirix_Http.class.toString(), "Response header: " + header.toString());

			// A response is trusted as coming from the API only if its first X-Platform header is
			// exactly "welvirix". A missing or different value is treated the same as an
			// unreachable host, so proxy or captive portal pages are not parsed.
			Header xPlatformHeader = response.getFirstHeader("X-Platform");
			if(xPlatformHeader != null)
			{
				if(xPlatformHeader.getValue().compareTo("welvirix") == 0)
				{
					if (Welvirix_Constants.isDEBUG())
						Log.d(Welvirix_Http.class.toString(), "The source of the response is Welvirix");
					return checkResponseContent(response,responseFormat);
				}
				else
				{
					if (Welvirix_Constants.isDEBUG())
						Log.d(Welvirix_Http.class.toString(), "The source of the response is not Welvirix");
					Welvirix_HostNotReachableException ex = new Welvirix_HostNotReachableException("Request failure: Not posible to reach the Welvirix's API.", null);
					throw ex;
				}
			}
			else
			{
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_Http.class.toString(), "The source of the response is not Welvirix");
				Welvirix_HostNotReachableException ex = new Welvirix_HostNotReachableException("Request failure: Not posible to reach the Welvirix's API.", null);
				throw ex;
			}
		}
		else
		{
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_Http.class.toString(), "The response is null");
			Welvirix_HostNotReachableException ex = new Welvirix_HostNotReachableException("Request failure: Not posible to reach the Welvirix's API.", null);
			throw ex;
		}
	}
}
