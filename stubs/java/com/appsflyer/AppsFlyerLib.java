// Stand-in for the AppsFlyer tracking library (com.appsflyer.AppsFlyerLib): the static calls the
// plug-in makes. It prints what it would track instead of sending it.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib
{
	private static String appId, appUserId, key, currency;

	public static void setAppId(String id) { appId = id; }
	public static void setAppUserId(String id) { appUserId = id; }
	public static void setAppsFlyerKey(String k) { key = k; }
	public static void setCurrencyCode(String c) { currency = c; }

	public static void sendTracking(Context context)
	{
		track(context, "session");
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue)
	{
		track(context, "event " + eventName + "=" + eventValue);
	}

	private static void track(Context context, String what)
	{
		System.out.println("AppsFlyer " + what + " app=" + appId + " key=" + key + " user=" + appUserId
				+ " currency=" + currency + " package=" + context.getPackageName());
	}
}
