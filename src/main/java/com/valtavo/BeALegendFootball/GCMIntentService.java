package com.valtavo.BeALegendFootball;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.valtavo.BeALegendFootball.util.LogTrace;
import com.valtavo.Services.NotifyService;

/**
 * Recibe el registro y los mensajes push de GCM. El id de registro queda en regId para Unity.
 */
public class GCMIntentService extends GCMBaseIntentService
{
	public static String regId;

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		LogTrace.d("GCM: registrado con id " + registrationId);
		regId = registrationId;
	}

	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		LogTrace.d("GCM: baja del id " + registrationId);
		regId = null;
	}

	/**
	 * El mensaje se muestra como notificacion igual que una alarma local, con la categoria "push".
	 */
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		Intent notify = new Intent(context, NotifyService.class);
		notify.putExtra(NotifyService.INTENT_NOTIFY, true);
		notify.addCategory("push");
		notify.putExtra("message", intent.getStringExtra("message"));
		context.startService(notify);
	}

	@Override
	protected void onError(Context context, String errorId)
	{
		LogTrace.e("GCM: error " + errorId);
	}
}
