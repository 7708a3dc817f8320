/*
 * Bridges game-side calls to Android services: in-app billing, push registration, scheduled local
 * alarms, Google Play Games sign-in and leaderboards, AppsFlyer tracking, device-ID hashes and the
 * TelroTec widget. Most state is static and shared (rBilling, scheduleClient, mgHelper), and each
 * is created by one entry point that must run before the other calls in its group. Methods act on
 * UnityPlayer.currentActivity and return plain ints (1/0) or strings. Later outcomes are reported
 * through UnityPlayer.UnitySendMessage to game-object and method names supplied by the caller. The
 * static onCreate, onStart, onStop and onActivityResult hooks take the host activity's lifecycle
 * events.
 */
package com.valtavo.BeALegendFootball;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.telrotec.MVP.TelroTec;
import com.telrotec.MVP.TelroTecDelegate;
import com.valtavo.BeALegendFootball.util.Functions;
import com.valtavo.BeALegendFootball.util.LogTrace;
import com.valtavo.Services.ScheduleClient;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;
import com.google.example.games.basegameutils.GameHelper;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class AndroidLibrary implements GameHelper.GameHelperListener
{
	/**
	 * Eager singleton; the service objects it uses are static, so any extra instance made with the
	 * public constructor shares them.
	 */
	public static AndroidLibrary instance = new AndroidLibrary();
	/**
	 * Stays null until StoreKitSetNotificationObject runs; until then every StoreKit query returns
	 * 0 or null and every StoreKit action does nothing.
	 */
	static InAppBilling rBilling = null;
	/**
	 * Created in onCreate; MandarAlarmaLocal and CancelarAlarmaLocal use it without a null check,
	 * so onCreate must have run before them.
	 */
	private static ScheduleClient scheduleClient;

	// TelroTec
	private String PublisherID;
	/**
	 * Non-null only after the UI-thread runnable in TelroTecPluginInit has run; TelroTecIsReady
	 * and TelroTecPluginRequest both test it.
	 */
	private TelroTec fanWidget = null;

	// GooglePlayServices
	private String[] mAdditionalScopes;
	/**
	 * Made by GPServices_IsReady; the login, achievements, scores and report methods dereference
	 * it directly, so that call must come first.
	 */
	protected static GameHelper mgHelper;
	protected int mRequestedClients = 1;
	/**
	 * Target object and method names for the login result, stored by GPServicesLogin because
	 * sign-in finishes later through onSignInSucceeded or onSignInFailed.
	 */
	String sGameHelperObject;
	String sGameHelperCallbackLoginSuccess;
	String sGameHelperCallbackLoginFailed;
	final int RC_RESOLVE = 5000;
	/**
	 * Request code for the achievements and leaderboard screens; their results pass through
	 * onActivityResult like any other.
	 */
	final int RC_UNUSED = 5001;

	public static void onCreate(Bundle savedInstanceState)
	{
		// The client is made once and reused, but doBindService runs on every onCreate, pairing
		// with the unbind in onStop.
		if (scheduleClient == null)
			scheduleClient = new ScheduleClient(UnityPlayer.currentActivity);
		scheduleClient.doBindService();
	}

	public static void onStart()
	{
		// Skipped until GPServices_IsReady has created the helper.
		if (mgHelper != null)
			mgHelper.onStart(UnityPlayer.currentActivity);
	}

	public static void onStop()
	{
		if (scheduleClient != null)
			scheduleClient.doUnbindService();

		if (mgHelper != null)
			mgHelper.onStop();
	}

	public AndroidLibrary()
	{
	}

	public String GetIMEISHA1()
	{
		String imei = Functions.getDeviceIMEI(UnityPlayer.currentActivity);
		// Only the hash from Functions.toSHA1 is returned, not the raw IMEI; getBytes uses the
		// platform default charset, as in the other ID hashes.
		return Functions.toSHA1(imei.getBytes());
	}

	public String GetIMSISHA1()
	{
		String imsi = Functions.getUserIMSI(UnityPlayer.currentActivity);
		return Functions.toSHA1(imsi.getBytes());
	}

	public String GetMacSHA1()
	{
		String mac = Functions.getDeviceMac(UnityPlayer.currentActivity);
		return Functions.toSHA1(mac.getBytes());
	}

    public String getDeviceAndroID()
    {
        // Concatenating with "" turns a null ANDROID_ID into the four-letter text "null" instead
        // of returning null.
        return "" + Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

	public String GetLlaveroUID()
	{
		String llavero = Functions.getUniqueUserID(UnityPlayer.currentActivity);
		return Functions.toSHA1(llavero.getBytes());
	}

	public void EnviarEmail(String cuerpo, String asunto)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/html");
		// The body is parsed as HTML, so tags become styled spans in EXTRA_TEXT rather than
		// literal text.
		Spanned cuerpoProcesado = Html.fromHtml(cuerpo);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, asunto);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, cuerpoProcesado);
		UnityPlayer.currentActivity.startActivity(emailIntent);
	}

	/**
	 * Listener para el resultado de la publicación de puntuaciones
	 */
	private class ScoreSubmitListener implements
			OnScoreSubmittedListener
	{
		String sGameHelperObject;
		String sGameHelperCallbackSubmitSuccess;
		String sGameHelperCallbackSubmitFailed;

		public ScoreSubmitListener(String callbackObject, String callbackSuccess, String callbackFail)
		{
			sGameHelperObject = callbackObject;
			sGameHelperCallbackSubmitSuccess = callbackSuccess;
			sGameHelperCallbackSubmitFailed = callbackFail;
		}

		public void onScoreSubmitted(int statusCode, SubmitScoreResult result)
		{
			// A deferred network submission counts as success alongside STATUS_OK; every other
			// status code goes to the fail callback.
			if (statusCode == GamesClient.STATUS_OK || statusCode == GamesClient.STATUS_NETWORK_ERROR_OPERATION_DEFERRED)
			{
				LogTrace.d("Publicado en el ranking con exito");
				UnityPlayer.UnitySendMessage(sGameHelperObject, sGameHelperCallbackSubmitSuccess, "");
			} else
			{
				LogTrace.e("Fallo en la publicacion al ranking con codigo " + statusCode);
				UnityPlayer.UnitySendMessage(sGameHelperObject, sGameHelperCallbackSubmitFailed, "");
			}
		}
	}

	public void ShowReviewMessage(final String titulo, final String cuerpo, final String textoOK, final String textoCancel, final String GameobjectName)
	{
		// Dialogs have to be built on the UI thread, so the construction is posted there through
		// runOnUiThread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				RespuestaDialogo respuestas = new RespuestaDialogo(GameobjectName);

				// One RespuestaDialogo answers both buttons; onClick tells them apart by the which
				// argument.
				AlertDialog LDialog = new AlertDialog.Builder(
						UnityPlayer.currentActivity).setTitle(titulo).setMessage(
						cuerpo).setPositiveButton(textoOK, respuestas)
						.setNegativeButton(textoCancel, respuestas).create();
				LDialog.show();
			}
		});
	}

	public class RespuestaDialogo implements DialogInterface.OnClickListener
	{
		String gameobjectName;

		public RespuestaDialogo(String GameobjectName)
		{
			gameobjectName = GameobjectName;
		}

		/**
		 * Evento al presionar el botón.
		 * 
		 */
		public void onClick(DialogInterface dialog, int which)
		{
			// Closing the dialog with Back presses no button, so onClick is not called and no
			// message reaches the game object.
			UnityPlayer.UnitySendMessage(gameobjectName, which == DialogInterface.BUTTON_POSITIVE ? "DialogOK" : "DialogCancel", "");
		}
	}

	// =======================================================================================
	// InAppBilling
	// =======================================================================================

	public int StoreKitIsReady()
	{
		return rBilling != null ? rBilling.IsReady() : 0;
	}

	public int StoreKitGetProductCount()
	{
		return rBilling != null ? rBilling.GetProductCount() : 0;
	}

	public int StoreKitGetProductAvailable(String id)
	{
		return rBilling != null ? rBilling.GetProductAvailable(id) : 0;
	}

	public String StoreKitGetProductTitle(String id)
	{
		return rBilling != null ? rBilling.GetProductTitle(id) : null;
	}

	public String StoreKitGetProductDescription(String id)
	{
		return rBilling != null ? rBilling.GetProductDescription(id) : null;
	}

	public String StoreKitGetProductPrice(String id)
	{
		return rBilling != null ? rBilling.GetProductPrice(id) : null;
	}

	public int StoreKitGetProductCents(String id)
	{
		return rBilling != null ? rBilling.GetProductCents(id) : 0;
	}

	public String StoreKitGetProductCurrency(String id)
	{
		return rBilling != null ? rBilling.GetProductCurrency(id) : null;
	}

	public void StoreKitPurchaseProduct(String product_id)
	{
		if (rBilling != null)
			rBilling.PurchaseProduct(UnityPlayer.currentActivity, product_id);
	}

	public String StoreKitGetProductWaitingConsume()
	{
		return rBilling != null ? rBilling.IsProductWaitingConsume() : null;
	}

	public void StoreKitConsumeProduct(final String product)
	{
		if (rBilling != null)
			rBilling.ConsumeProduct(UnityPlayer.currentActivity, product);
	}

	public void StoreKitAddProductId(String product_id)
	{
		if (rBilling != null)
			rBilling.AddProductId(product_id);
	}

	public void StoreKitFetchProducts(String app_id)
	{
		if (rBilling != null)
			rBilling.FetchProducts(UnityPlayer.currentActivity, app_id);
	}

	public void StoreKitSetNotificationObject(String obj_name, String purchase_success_callback, String purchase_fail_callback)
	{
		if (rBilling == null)
		{
			// Created on the first call; later calls reuse the same billing object and pass the
			// new callback names to it.
			rBilling = new InAppBilling();
		}
		rBilling.SetNotificationObject(obj_name, purchase_success_callback, purchase_fail_callback);
	}

	public void StoreKitClear()
	{
		if (rBilling != null)
			rBilling.Clear();
	}

	// =======================================================================================
	// Notificaciones
	// =======================================================================================

	public int NotificacionesIsReady()
	{
		// Returns 1 only when GCMIntentService.regId holds a non-empty id; null and "" both give
		// 0.
		return GCMIntentService.regId != null && !GCMIntentService.regId.equals("") ? 1 : 0;
	}

	public void NotificacionesRegister(String GCM_SENDERID)
	{
		// Vemos si el registro existe
		GCMRegistrar.checkDevice(UnityPlayer.currentActivity);
		GCMRegistrar.checkManifest(UnityPlayer.currentActivity);

		String regId = GCMRegistrar.getRegistrationId(UnityPlayer.currentActivity);
		// With no stored id, register starts an asynchronous registration and
		// NotificacionesIsReady keeps returning 0 until GCMIntentService.regId is set; a stored id
		// is cached at once.
		if (regId == null || regId.equals(""))
		{
			// Registramos si no tenemos el id guardado
			GCMRegistrar.register(UnityPlayer.currentActivity, GCM_SENDERID);
		} else
		{
			// Guardamos el id para futuras comprobaciones
			GCMIntentService.regId = regId;
		}
	}

	public String NotificacionesGetToken()
	{
		return GCMIntentService.regId;
	}

	public void MandarAlarmaLocal(String tipo, String msg, int segundosRestantes)
	{
		LogTrace.d("Preparamos una alarma (" + tipo + ") para dentro de " + segundosRestantes + "s");

		Calendar calendar = Calendar.getInstance();
		// The alarm time is now plus the given seconds: 3600 schedules it one hour ahead.
		calendar.add(Calendar.SECOND, segundosRestantes);
		scheduleClient.setAlarmForNotification(tipo, calendar, msg);
	}

	public void CancelarAlarmaLocal(String tipo)
	{
		LogTrace.d("Cancelamos una alarma (" + tipo + ")");
		scheduleClient.cancelAlarm(tipo);
	}

	/**
	 * Devuelve el estado de ready de los google services
	 */
	public int GPServices_IsReady()
	{
		// Builds and sets up the shared helper on the first call only, whether or not Play
		// Services turn out to be available.
		if (mgHelper == null)
		{
			// create the helper object.
			mgHelper = new GameHelper(UnityPlayer.currentActivity);
			mgHelper.enableDebugLog(true, "UnityAndroidPlugin");
			// initialize the helper.
			mgHelper.setup(this, mRequestedClients, mAdditionalScopes);
		}

		boolean ready = true;
		// Comprobamos si Google Play Services esta disponible
		int gpResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
		if (gpResult != ConnectionResult.SUCCESS)
		{
			LogTrace.d("Google play services indispuesto: " + GooglePlayServicesUtil.getErrorString(gpResult));
			ready = false;
		} else
			LogTrace.d("Google play services disponible");

		// 1 means Google Play Services reported itself available on the device; it says nothing
		// about whether the player is signed in.
		return ready ? 1 : 0;
	}

	public void GPServicesLogin(String callbackObject, String callbackSuccess, String callbackFail)
	{
		sGameHelperObject = callbackObject;
		sGameHelperCallbackLoginSuccess = callbackSuccess;
		sGameHelperCallbackLoginFailed = callbackFail;

		// When the player is already signed in, the success callback is sent at once through
		// onSignInSucceeded.
		if (!mgHelper.isSignedIn())
			mgHelper.beginUserInitiatedSignIn();	// Login desde este instante
		else
			onSignInSucceeded();					// Usuario ya estaba conectado
	}

	public void GPServicesShowAchievements()
	{
		// Nothing is shown and no message is sent when the player is not signed in; the same holds
		// for GPServicesShowScores and GPServicesReportScore.
		if (mgHelper.isSignedIn())
		{
			// Mostramos el intent de logros
			Intent achievements = mgHelper.getGamesClient()
					.getAchievementsIntent();
			UnityPlayer.currentActivity.startActivityForResult(achievements, RC_UNUSED);
		}
	}

	public void GPServicesShowScores()
	{
		if (mgHelper.isSignedIn())
		{
			// Mostramos el intent de rankings
			Intent ranking = mgHelper.getGamesClient()
					.getAllLeaderboardsIntent();
			UnityPlayer.currentActivity.startActivityForResult(ranking, RC_UNUSED);
		}
	}

	public void GPServicesReportScore(int score, String id, String callbackObject, String callbackSuccess, String callbackFail)
	{
		if (mgHelper.isSignedIn())
		{
			LogTrace.d("GameHelper: Publicando puntuacion " + score + " en el ranking id= " + id);
			// Each submission gets its own listener carrying its callback names, so overlapping
			// submissions report to their own targets.
			mgHelper.getGamesClient().submitScoreImmediate(new ScoreSubmitListener(callbackObject, callbackSuccess, callbackFail), id, score);
		}
	}

	@Override
	public void onSignInFailed()
	{
		LogTrace.d("GameHelper: Login fracaso");
		UnityPlayer.UnitySendMessage(sGameHelperObject, sGameHelperCallbackLoginFailed, "");
	}

	@Override
	public void onSignInSucceeded()
	{
		LogTrace.d("GameHelper: Login de puta madre");
		UnityPlayer.UnitySendMessage(sGameHelperObject, sGameHelperCallbackLoginSuccess, "");
	}

	// =======================================================================================
	// ApsFlyer
	// =======================================================================================

	public void ApsFlyerPluginInit(String app_id, String app_key, String user_id, String currency)
	{
		LogTrace.d("Inicializando AppsFlyer en [" + currency + "]");

		// Identifiers, key and currency are set before the first sendTracking, which Init triggers
		// through ApsFlyerPluginSetSession.
		AppsFlyerLib.setAppId(app_id);
		AppsFlyerLib.setAppUserId(user_id);
		AppsFlyerLib.setAppsFlyerKey(app_key);
		AppsFlyerLib.setCurrencyCode(currency);

		ApsFlyerPluginSetSession();
	}

	public void ApsFlyerPluginSetSession()
	{
		LogTrace.d("Registrando session en AppsFlyer");
		AppsFlyerLib.sendTracking(UnityPlayer.currentActivity);
	}

	public void ApsFlyerPluginLogEvent(String eventName, String eventValue)
	{
		LogTrace.d("Registrando evento en AppsFlyer " + eventName + " = " + eventValue);
		AppsFlyerLib.sendTrackingWithEvent(UnityPlayer.currentActivity, eventName, eventValue);
	}

	// =======================================================================================
	// TelroTec
	// =======================================================================================

	public void TelroTecPluginInit(String app_id)
	{
		LogTrace.d("Inicializando FanXP");
		PublisherID = app_id;

		// The widget is built on the UI thread, so TelroTecIsReady may return 0 for a short while
		// after this call.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// When init is called off the UI thread, PublisherID is read when the runnable
				// runs, not when it is posted, so two quick init calls both build widgets with the
				// later id.
				fanWidget = new TelroTec(UnityPlayer.currentActivity, PublisherID);
				// The listener only logs, so the view passed to fanXPIsReady is not attached to
				// any layout here.
				fanWidget.delegate = new TelroTecListener();
			}
		});
	}

	public void TelroTecPluginRequest()
	{
		LogTrace.d("Lanzando FanXP");
		// Does nothing if the widget has not been built yet.
		if (fanWidget != null)
			fanWidget.request();
	}

	public int TelroTecIsReady()
	{
		return fanWidget != null ? 1 : 0;
	}

	/**
	 * Callback de TelroTec
	 * 
	 */
	public class TelroTecListener implements TelroTecDelegate
	{
		public void fanXPIsReady(View vista)
		{
			LogTrace.d("TelroTec tiene vista ready");
		}

		public void didFail()
		{
			LogTrace.e("Error provocado por TelroTec");
		}
	}

	/**
	 * Propagamos el resultado de las actividades a la facturación y a GameHelper
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LogTrace.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Every result goes to both billing and the game helper, whatever the request code; each
		// one is skipped while it is still null.
		if (rBilling != null)
			rBilling.handleActivityResult(requestCode, resultCode, data);

		if (mgHelper != null)
			mgHelper.onActivityResult(requestCode, resultCode, data);
	}
}
