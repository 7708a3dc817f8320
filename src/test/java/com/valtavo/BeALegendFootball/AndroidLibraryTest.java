/*
 * Exercises the AndroidLibrary singleton through the calls Unity makes, with a
 * UnityPlayerProxyActivity host built under Robolectric. setUp clears the bridge's static clients
 * and captures System.out, because replies to Unity are checked as printed "UnitySendMessage
 * object method" lines; tearDown puts the real stream back. Services the bridge starts do not run
 * by themselves: a test takes the next started service intent from the application shadow and
 * drives it with run. ScheduleService is registered for binding before the host is built, so the
 * host can bind it during setup.
 */
package com.valtavo.BeALegendFootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.prime31.UnityPlayerProxyActivity;
import com.valtavo.BeALegendFootball.util.Functions;
import com.valtavo.Services.NotifyService;
import com.valtavo.Services.ScheduleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Collections;

/** The Unity bridge as Unity calls it, inside the stand-in Unity host activity. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLibraryTest
{
	/**
	 * The singleton is shared by every test, so any state it keeps in statics carries over between
	 * tests unless setUp clears it.
	 */
	final AndroidLibrary lib = AndroidLibrary.instance;
	/**
	 * Collects everything printed during a test; assertions compare its whole contents, so both
	 * the order and the count of UnitySendMessage lines matter.
	 */
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Taken when the test object is built, before setUp swaps System.out, so tearDown can restore
	 * the real stream.
	 */
	final PrintStream stdout = System.out;
	Application app;
	ActivityController<UnityPlayerProxyActivity> host;
	UnityPlayerProxyActivity activity;

	@Before
	public void setUp() throws Exception
	{
		// The bridge keeps its clients in statics; each test starts from a fresh host.
		Field client = AndroidLibrary.class.getDeclaredField("scheduleClient");
		client.setAccessible(true);
		// A null target in Field.set only works for a static field; nulling it makes the new host
		// bind ScheduleService again instead of reusing the last test's client.
		client.set(null, null);
		// Without this, a helper already signed in or a registration id from an earlier test would
		// change the readiness values and the login replies.
		AndroidLibrary.mgHelper = null;
		GCMIntentService.regId = null;
		app = RuntimeEnvironment.getApplication();
		// A bind to the ScheduleService component returns the real service's binder, which is what
		// lets MandarAlarmaLocal reach the AlarmManager.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScheduleService.class),
				Robolectric.setupService(ScheduleService.class).onBind(null));
		// Autoflush is on so each printed line reaches out at once; the swap comes before the host
		// is built so output from its setup is captured too.
		System.setOut(new PrintStream(out, true));
		host = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();
		activity = host.get();
		// Drops the services the host started during setup, so getNextStartedService only returns
		// what the test itself caused, and returns null when nothing was started.
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown()
	{
		System.setOut(stdout);
	}

	/** Runs a started service as Android would, including an IntentService's worker. */
	static void run(Class<? extends Service> service, Intent intent)
	{
		// Flags 0 and start id 1, as for a first start.
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		// An IntentService handles its intent on its own worker looper, so idling only the main
		// looper would leave its work undone; idling every looper drains both.
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
	}

	void installPlayServices()
	{
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// Once a package named com.google.android.gms is present, GPServices_IsReady returns 1;
		// without it the Play Games test sees 0 and LoginKO.
		shadowOf(app.getPackageManager()).installPackage(gms);
	}

	/** Puts the given package's activity on top of the running tasks. */
	void topTask(String pkg)
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The activity class name is arbitrary; the tests only vary the package.
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void hostLifecycleBindsSchedulingAndDrivesTheGameHelper()
	{
		lib.MandarAlarmaLocal("diario", "Vuelve", 60);
		// One alarm means the host's start bound ScheduleService and the call went through it.
		assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());

		installPlayServices();
		lib.GPServices_IsReady();
		lib.GPServicesLogin("GP", "LoginOK", "LoginKO");
		host.stop();
		// Stopping the host unbinds the ScheduleService connection and disconnects the game
		// helper.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertFalse(AndroidLibrary.mgHelper.isSignedIn());
		host.start();
		// Starting again reconnects and signs in, printing the second LoginOK.
		assertTrue(AndroidLibrary.mgHelper.isSignedIn());

		// A games screen asking for a reconnect reaches the helper through the host's results.
		lib.GPServicesShowAchievements();
		// Feeding result code 10001 through the host's result path makes the helper reconnect,
		// which prints the third LoginOK.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 10001, null);
		assertEquals("UnitySendMessage GP LoginOK \n".repeat(3), out.toString()); // sign-in, restart, reconnect
	}

	@Test
	public void deviceIdsAreSha1OfTheDeviceValues()
	{
		// Without this permission the bridge could not read the telephony ids.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSubscriberId("21401"); // too short for an IMSI: ANDROID_ID stands in
		// The value a1b2c3 is used both as the Android id and as the fallback for the IMSI.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:aa:bb:cc");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

		assertEquals(Functions.toSHA1("356938035643809".getBytes()), lib.GetIMEISHA1());
		assertEquals(Functions.toSHA1("a1b2c3".getBytes()), lib.GetIMSISHA1());
		assertEquals(Functions.toSHA1("02:00:00:aa:bb:cc".getBytes()), lib.GetMacSHA1());
		assertEquals("a1b2c3", lib.getDeviceAndroID());
		// The keychain id is the SHA-1 of three values joined by '#': here the two a1b2c3 values
		// and then the IMEI, giving "a1b2c3#a1b2c3#356938035643809".
		assertEquals(Functions.toSHA1("a1b2c3#a1b2c3#356938035643809".getBytes()), lib.GetLlaveroUID());
	}

	@Test
	public void enviarEmailSendsSubjectAndHtmlBody()
	{
		lib.EnviarEmail("<b>Hola</b> equipo", "Mi partido");
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Mi partido", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The HTML body is turned into styled text, so its string form loses the tags and
		// "<b>Hola</b> equipo" reads "Hola equipo".
		assertEquals("Hola equipo", sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void reviewDialogButtonsAnswerTheNamedObject()
	{
		lib.ShowReviewMessage("Valora", "¿Te gusta?", "Sí", "No", "Review");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted before the next dialog opens, which keeps the two
		// replies in this order.
		ShadowLooper.idleMainLooper();
		lib.ShowReviewMessage("Valora", "¿Te gusta?", "Sí", "No", "Review");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The positive button answers DialogOK and the negative DialogCancel, both to the object
		// named in the call.
		assertEquals("UnitySendMessage Review DialogOK \nUnitySendMessage Review DialogCancel \n", out.toString());
	}

	@Test
	public void pushRegistrationReachesGcmIntentServiceAndMessagesNotify()
	{
		lib.NotificacionesRegister("12345");
		// Registering only starts GCM's registration service; readiness stays 0 until that service
		// has run.
		assertEquals(0, lib.NotificacionesIsReady());
		// Running GCMIntentService with the intent that was started finishes the registration and
		// makes the bridge ready.
		run(GCMIntentService.class, shadowOf(app).getNextStartedService());
		assertEquals(1, lib.NotificacionesIsReady());
		assertEquals(GCMRegistrar.getRegistrationId(activity), lib.NotificacionesGetToken());

		// Registered before: the stored id is used without asking GCM again.
		GCMIntentService.regId = null;
		lib.NotificacionesRegister("12345");
		// No service intent was started this time.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(GCMRegistrar.getRegistrationId(activity), lib.NotificacionesGetToken());

		// A GCM message intent carrying a "message" extra makes GCMIntentService start
		// NotifyService.
		run(GCMIntentService.class, new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("message", "Nuevo partido"));
		// With the launcher on top the game is away, so NotifyService posts instead of staying
		// silent.
		topTask("com.android.launcher");
		run(NotifyService.class, shadowOf(app).getNextStartedService());
		// Push notifications use "push".hashCode() as their id, just as a local alarm uses its
		// key's hash.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("push".hashCode());
		assertEquals("Nuevo partido", shadowOf(n).getContentText());
	}

	@Test
	public void localAlarmIsReplacedCancelledAndNotifiesOnlyWhenGameIsAway()
	{
		lib.MandarAlarmaLocal("diario", "Uno", 3600);
		// The same key "diario" replaces the first alarm, so only the 60-second one is left.
		lib.MandarAlarmaLocal("diario", "Dos", 60);
		lib.MandarAlarmaLocal("semanal", "Tres", 120);
		lib.CancelarAlarmaLocal("semanal");
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 60 s ahead is now + 60000 ms; the 5000 ms tolerance absorbs the time the test itself
		// takes.
		assertEquals(System.currentTimeMillis() + 60000, alarm.getTriggerAtMs(), 5000);

		// The intent the alarm's PendingIntent would deliver when it fires.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		topTask(app.getPackageName());
		run(NotifyService.class, fired);
		// With the game's own package on top, nothing is posted.
		assertEquals(0, shadowOf(nm).size());
		topTask("com.android.launcher");
		run(NotifyService.class, fired);
		Notification n = shadowOf(nm).getNotification("diario".hashCode());
		assertEquals("BeALegendFootball", shadowOf(n).getContentTitle());
		assertEquals("Dos", shadowOf(n).getContentText());
		// The notification carries the app name as its title, the alarm's text, and app_icon as
		// its small icon.
		assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());

		// With no task at all (only the service runs) the game is away too.
		nm.cancelAll();
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
		run(NotifyService.class, fired);
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void playGamesWithoutPlayServicesIsNotReadyAndLoginFails()
	{
		assertEquals(0, lib.GPServices_IsReady());
		lib.GPServicesLogin("GP", "LoginOK", "LoginKO");
		lib.GPServicesShowScores();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Without Play Games services, login answers LoginKO once and showing scores opens no
		// screen.
		assertEquals("UnitySendMessage GP LoginKO \n", out.toString());
	}

	@Test
	public void playGamesSignedInShowsScreensAndReportsScores()
	{
		installPlayServices();
		assertEquals(1, lib.GPServices_IsReady());
		lib.GPServicesLogin("GP", "LoginOK", "LoginKO");
		// A second login while already signed in still answers LoginOK, the second line below.
		lib.GPServicesLogin("GP", "LoginOK", "LoginKO"); // already signed in
		lib.GPServicesShowAchievements();
		// Both screens are started for a result with the games view actions.
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		lib.GPServicesShowScores();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		// Online, the score is published and answers ScoreOK.
		lib.GPServicesReportScore(120, "ranking", "GP", "ScoreOK", "ScoreKO");
		// Offline the score is deferred (status 5), which also counts as published.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		lib.GPServicesReportScore(130, "ranking", "GP", "ScoreOK", "ScoreKO");
		assertEquals("UnitySendMessage GP LoginOK \nUnitySendMessage GP LoginOK \n"
				+ "UnitySendMessage GP ScoreOK \nUnitySendMessage GP ScoreOK \n", out.toString());
	}

	@Test
	public void appsFlyerInitReportsASessionAndEventsAreTracked()
	{
		// Init prints one session line carrying the four values and the package name.
		lib.ApsFlyerPluginInit("id42", "devkey", "user7", "EUR");
		lib.ApsFlyerPluginLogEvent("compra", "4.99");
		// Each event line gives name=value and then the same fields as the session line.
		assertEquals("AppsFlyer session app=id42 key=devkey user=user7 currency=EUR package=com.valtavo.BeALegendFootball\n"
				+ "AppsFlyer event compra=4.99 app=id42 key=devkey user=user7 currency=EUR package=com.valtavo.BeALegendFootball\n", out.toString());
	}
}
