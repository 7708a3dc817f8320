// Stand-in for Google Cloud Messaging's client helper (com.google.android.gcm.GCMRegistrar): the
// members the plug-in calls. Registration issues an id here and delivers it to the app's
// GCMIntentService by a started-service intent, as the GCM broadcast would.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar
{
	static final String PERMISSION_RECEIVE = "com.google.android.c2dm.permission.RECEIVE";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	public static void checkDevice(Context context)
	{
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
	}

	/** The app must ask for the receive permission and declare its GCMIntentService. */
	public static void checkManifest(Context context)
	{
		PackageManager pm = context.getPackageManager();
		if (pm.checkPermission(PERMISSION_RECEIVE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED)
			throw new IllegalStateException("Application does not request permission " + PERMISSION_RECEIVE);
		try
		{
			pm.getServiceInfo(serviceOf(context), 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("No service " + serviceOf(context).getClassName() + " in the manifest");
		}
	}

	public static String getRegistrationId(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds)
	{
		String regId = "APA91" + UUID.randomUUID().toString().replace("-", "");
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setComponent(serviceOf(context));
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	private static ComponentName serviceOf(Context context)
	{
		return new ComponentName(context, context.getPackageName() + ".GCMIntentService");
	}
}
