// Stand-in for Google Cloud Messaging's base service (com.google.android.gcm.GCMBaseIntentService):
// an IntentService that dispatches the GCM intents it is started with to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService()
	{
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		Context context = getApplicationContext();
		// Any intent that is not a message is taken as a registration reply by its extras alone.
		// The GCM library also sends deleted-messages notices to their own callback and retries
		// recoverable errors.
		if (ACTION_MESSAGE.equals(intent.getAction()))
			onMessage(context, intent);
		else if (intent.hasExtra(EXTRA_ERROR))
			onError(context, intent.getStringExtra(EXTRA_ERROR));
		else if (intent.hasExtra(EXTRA_UNREGISTERED))
			onUnregistered(context, intent.getStringExtra(EXTRA_UNREGISTERED));
		else
			onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
	}
}
