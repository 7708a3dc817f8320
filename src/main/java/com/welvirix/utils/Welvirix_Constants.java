/*
 * Holds the SDK's process-wide static state: the service context and current activity, the three
 * credentials, debug and service flags, the server URL, a counter of outstanding calls, the local
 * player and the client version string. setContext must run before checkConfigValues or init,
 * because both reach files or preferences through that context. checkConfigValues loads the
 * credentials through Welvirix_PropertiesManager, init builds the local player and refreshes it
 * from the server, and shutDown saves it back.
 */
package com.welvirix.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.storedInfo.Welvirix_PropertiesManager;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;

public class Welvirix_Constants {

	public static final String NULLSTRING = "null";

	/**
	 * Counts outstanding calls: addStackCall raises it, eraseStackCall lowers it but never below
	 * zero, and cleanStackCall resets it.
	 */
	private static int CALLSTACKCOUNTER;

	private static boolean DEBUG = false;

	private static boolean DEBUGSERVER = false;

	// The setting welvirix.server.url points the SDK at another server, e.g. a stand-in on 127.0.0.1.
	private static String PROSERVERURL = System.getProperty("welvirix.server.url", "https://api.gamestats.example");
	private static String DEBUGSERVERURL = "http://192.168.1.40:8080";

	/**
	 * Fixed once at class load. DEBUGSERVER is false and has no setter, so this is PROSERVERURL,
	 * and changing the system property later has no effect.
	 */
	private static String SERVERURL = DEBUGSERVER ? DEBUGSERVERURL
			: PROSERVERURL;

	public static final String SDK_VERSION = "Android_1.01.08";
	public static final String SYSTEM_OS = "ANDROID";

	public static final String GPCSHAREDPREFS = "WelvirixSharedPreferences";

	public enum RunningSource {
		NATIVE, UNITY
	}

	public static Welvirix_LocalPlayer localPlayer;

	public static RunningSource runningSource;

	private static boolean SERVICEACTIVE = false;
	private static boolean LOCATIONSERVICEACTIVE = false;

	/**
	 * Keys for the three credentials in both the stored properties file and the bundled asset.
	 */
	public static String clientIdTag = "clientId";
	public static String consumerKeyTag = "consumerKey";
	public static String consumerSecretTag = "consumerSecret";

	private static String clientId;
	private static String consumerKey;
	private static String consumerSecret;

	private static String propertiesFilename = "geosophicsdk.properties";

	public static String propertiesPath = propertiesFilename;

	static {
		setCALLSTACKCOUNTER(0);
	}

	private static Context serviceContext;

	private static Activity currentActivity;

	private static String nonNativeClientVersion = "";

	/**
	 * checkConfigValues treats a credential equal to this empty string as unset.
	 */
	private static final String NOTINITVALUE = "";

	public static void init(final RunningSource runningSource) {

		// The constructor reads shared preferences through the service context, so setContext must
		// come first.
		localPlayer = new Welvirix_LocalPlayer();

		if (localPlayer != null)
			localPlayer.updateFromServer();

	}

	public static void shutDown() {
		if (localPlayer != null)
			localPlayer.storeData();
	}

	public static void setContext(final Context context) {
		serviceContext = context;
	}

	public static Context getServiceContext() {
		return serviceContext;
	}

	public static String getServerUrl() {

		return SERVERURL;
	}

	public static boolean checkConfigValues(final String... configStrings)
			throws Welvirix_ConfigurationErrorException {

		Welvirix_PropertiesManager.getConfigurationValues(configStrings);

		// True only when all three values are non-empty. A null value, as left by a key missing
		// from the file, or by a string count other than zero or three with no earlier values,
		// makes equals throw NullPointerException.
		return !getClientId().equals(NOTINITVALUE)
				&& !getConsumerKey().equals(NOTINITVALUE)
				&& !getConsumerSecret().equals(NOTINITVALUE);

	}

	/**
	 * Scans the enum constants in declaration order and returns the first whose id description
	 * equals idString, or null when none does.
	 */
	public static Welvirix_APICallsIdentifier.APICalls getAPICallFromString(final String idString) {

		final Welvirix_APICallsIdentifier.APICalls[] callValues = Welvirix_APICallsIdentifier.APICalls.values();

		Welvirix_APICallsIdentifier.APICalls result = null;

		for (final Welvirix_APICallsIdentifier.APICalls call : callValues) {

			if (idString.compareTo(call.getIdDescription()) == 0) {
				result = call;
				break;
			}
		}

		return result;
	}

	public static boolean isServiceActive() {
		return SERVICEACTIVE;
	}

	public static void setServiceActive(final boolean isServiceActive) {
		SERVICEACTIVE = isServiceActive;
	}

	public static boolean isLocationServiceActive() {
		return LOCATIONSERVICEACTIVE;
	}

	public static void setLocationServiceActive(boolean locationService) {
		LOCATIONSERVICEACTIVE = locationService;
	}

	public static void addStackCall() {
		setCALLSTACKCOUNTER(getCALLSTACKCOUNTER() + 1);

		if (DEBUG) {
			Log.d(Welvirix_Constants.class.toString(), "Stack size: "
					+ getCALLSTACKCOUNTER());
		}

	}

	public static void eraseStackCall() {

		// The guard keeps the counter at zero when erase is called more often than add.
		if (CALLSTACKCOUNTER > 0)
			setCALLSTACKCOUNTER(getCALLSTACKCOUNTER() - 1);

		if (DEBUG) {
			Log.d(Welvirix_Constants.class.toString(), "Stack size: "
					+ getCALLSTACKCOUNTER());
		}

	}

	public static void cleanStackCall() {
		setCALLSTACKCOUNTER(0);

		if (DEBUG) {
			Log.d(Welvirix_Constants.class.toString(), "Stack size: "
					+ getCALLSTACKCOUNTER());
		}

	}

	public static int getCALLSTACKCOUNTER() {
		return CALLSTACKCOUNTER;
	}

	public static void setCALLSTACKCOUNTER(
			final int callStackCounter) {
		CALLSTACKCOUNTER = callStackCounter;
	}

	/**
	 * True when the counter is zero, such as after cleanStackCall or after as many erases as adds.
	 */
	public static boolean isCallStackEmpty() {

		return (getCALLSTACKCOUNTER() == 0);
	}

	public static boolean isDEBUG() {
		return DEBUG;
	}

	public static void setDEBUG(final boolean DEBUG) {
		Welvirix_Constants.DEBUG = DEBUG;
	}

	public static boolean isDEBUGSERVER() {
		return DEBUGSERVER;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(final Activity currentActivity) {
		Welvirix_Constants.currentActivity = currentActivity;
	}

	public static String getClientId() {
		return clientId;
	}

	public static void setClientId(final String clientId) {
		Welvirix_Constants.clientId = clientId;
	}

	public static String getConsumerKey() {
		return consumerKey;
	}

	public static void setConsumerKey(final String consumerKey) {
		Welvirix_Constants.consumerKey = consumerKey;
	}

	public static String getConsumerSecret() {
		return consumerSecret;
	}

	public static void setConsumerSecret(final String consumerSecret) {
		Welvirix_Constants.consumerSecret = consumerSecret;
	}

	public static RunningSource getRunningSource() {
		return runningSource;
	}

	public static void setRunningSource(RunningSource runningSource) {
		Welvirix_Constants.runningSource = runningSource;
	}

	public static Welvirix_LocalPlayer getLocalPlayer() {
		return localPlayer;
	}

	/**
	 * An empty non-native version gives "GPC//Android_1.01.08"; "1.2" gives
	 * "GPC/1.2/Android_1.01.08".
	 */
	public static String getClientVersion() {

		String clientVersion;

		// A null version would make length() throw; the field starts as an empty string.
		if (nonNativeClientVersion.length() == 0) {
			clientVersion = "GPC//" + SDK_VERSION;
		}

		else {
			clientVersion = "GPC/" + nonNativeClientVersion
					+ "/" + SDK_VERSION;
		}

		return clientVersion;

	}

	public static void setNonNativeClientVersion(String nonNativeClientVersion) {
		Welvirix_Constants.nonNativeClientVersion = nonNativeClientVersion;
	}

}
