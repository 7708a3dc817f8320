package com.welvirix.http;

import com.welvirix.utils.Welvirix_Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * Helpers of the http layer: the shared client and the request URIs.
 */
public final class Welvirix_HttpUtils {

	/**
	 * One client serves the requests of several AsyncTasks at once, so its connections come from a
	 * thread-safe pool.
	 */
	public static DefaultHttpClient createHttpClient()
	{
		return new DefaultHttpClient(new PoolingClientConnectionManager());
	}

	/**
	 * Joins the server URL, the path and the URL-encoded parameters, for example
	 * "https://host/v1/user/info?ckey=a&oudid=b".
	 */
	public static String generateUriWithParams(String path, HashMap<String, String> params)
	{
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : params.entrySet())
		{
			pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		return Welvirix_Constants.getServerUrl() + path + "?" + URLEncodedUtils.format(pairs, "UTF-8");
	}
}
