/*
 * Assembles the nested key/value payload that goes with an outgoing API call. It combines client
 * identity, local player id, locale, device status and device settings, plus event, device and
 * location sections chosen by the call kind. getTrackedInfo is the only entry point that builds
 * the whole map, calling one private builder per section; each builder returns a fresh HashMap
 * keyed by the short tags declared at the top. Status and settings builders read system services
 * through the service context held by Welvirix_Constants, so those sections come back partly or
 * wholly empty when that context is null. No state is kept between calls, and every invocation
 * samples values anew.
 */
package com.welvirix.infoManagement;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.raltalio.Welvirix_OpenUDID_manager;

/**
 * All members are static, so callers use the class without an instance and nothing carries over
 * from one payload to the next.
 */
public final class Welvirix_InfoTracker {
	
	
	/**
	 * Each blank-line group starts with a top-level section key, followed by the keys placed
	 * inside that section's nested map.
	 */
	private final static String FIELDTAG_CLIENT = "client";
	private final static String FIELDTAG_CLIENTID = "cid";
	private final static String FIELDTAG_SDKVERSION = "cversion";

	private final static String FIELDTAG_USER = "user";
	private final static String FIELDTAG_USERID = "uid";

	private final static String FIELDTAG_USERSETTINGS = "user_settings";
	private final static String FIELDTAG_LANG = "lang";
	private final static String FIELDTAG_REGION = "region";

	private final static String FIELDTAG_EVENT = "event";
	private final static String FIELDTAG_EVENTNAME = "name";
	private final static String FIELDTAG_EVENTTS = "timestamp";
	private final static String FIELDTAG_EVENTDATA = "data";

	private final static String FIELDTAG_DEVICE = "device";
	private final static String FIELDTAG_DEVICEID = "oudid";
	private final static String FIELDTAG_DEVICEOS = "os";
	private final static String FIELDTAG_DEVICEMODEL = "model";
	private final static String FIELDTAG_DEVICEDISPLAYSIZE = "disp_size";

	private final static String FIELDTAG_LOCATION = "location";
	private final static String FIELDTAG_LATITUDE = "lat";
	private final static String FIELDTAG_LONGITUDE = "lng";
	private final static String FIELDTAG_HACCURACY = "hor_acc";
	private final static String FIELDTAG_ALTITUDE = "alt";
	private final static String FIELDTAG_SPEED = "speed";
	private final static String FIELDTAG_BEARING = "bearing";
	private final static String FIELDTAG_LTIMESTAMP = "lts";

	private final static String FIELDTAG_DEVICESTATUS = "device_status";
	private final static String FIELDTAG_BATTERY = "batt";
	private final static String FIELDTAG_SOUNDLEVEL = "sou_lev";
	private final static String FIELDTAG_DISKSIZE = "disk_size";
	private final static String FIELDTAG_DISKFREE = "disk_free";
	private final static String FIELDTAG_IP = "ip";
	private final static String FIELDTAG_CONNECTIONMODE = "conn";
	private final static String FIELDTAG_NETWORKPROVIDER = "net_prov";
	private final static String FIELDTAG_DEVICEDISPLAYORIENTATION = "disp_orie";

	private final static String FIELDTAG_DEVICESETTINGS = "device_settings";
	private final static String FIELDTAG_TIMEZONE = "tz";
	private final static String FIELDTAG_OSVERSION = "os_ver";
	private final static String FIELDTAG_SIMCOUNTRY = "sim_country";
	private final static String FIELDTAG_OPECOUNTRY = "ope_country";


	/**
	 * The five sections added first are always present, each as a map that may be empty. callId
	 * only adds the event, device and location sections. event and params are read only in the
	 * event-carrying cases, and params must then be non-null because getEventInfo calls compareTo
	 * on it.
	 */
	public static HashMap<String, Object> getTrackedInfo(Welvirix_APICallsIdentifier.APICalls callId, String event, String params) {

		final HashMap<String,Object> infoTracked = new HashMap<String, Object>();

		infoTracked.put(FIELDTAG_CLIENT, getClientInfo());
		infoTracked.put(FIELDTAG_USER, getUserInfo());
		infoTracked.put(FIELDTAG_USERSETTINGS, getUserSettings());

		infoTracked.put(FIELDTAG_DEVICESTATUS, getDeviceStatusInfo());
		infoTracked.put(FIELDTAG_DEVICESETTINGS, getDeviceSettingsInfo());

		// For example, GPCPOSTSCORE yields client, user, user_settings, device_status,
		// device_settings, device and location, with no event section; an unlisted call id yields
		// only the first five.
		switch(callId) {
			case GPCPOSTSCORE :
			case GPCPOSTPOSITION :
			case GPCPOSTNICKNAME :
			{
				infoTracked.put(FIELDTAG_DEVICE, getMinDeviceInfo());
				infoTracked.put(FIELDTAG_LOCATION, getLocationInfo());
			}
			break;
			case GPCPOSTSESSIONSTART :
			case GPCPOSTFIRSTSESSIONSTART :
			{
				infoTracked.put(FIELDTAG_EVENT, getEventInfo(event, params));
				// Session starts are the only calls that send OS, model and display size; every
				// other device section carries just the id.
				infoTracked.put(FIELDTAG_DEVICE, getFullDeviceInfo());
			}
			break;
			case GPCPOSTSESSIONEND:
			case GPCPOSTUSEREVENT :
			case GPCPOSTLOCATIONENABLED :
			case GPCPOSTLOCATIONDISABLED :
			{
				infoTracked.put(FIELDTAG_EVENT, getEventInfo(event, params));
				infoTracked.put(FIELDTAG_DEVICE, getMinDeviceInfo());
			}
			break;
			default:
			break;
		}
		return infoTracked;
	}

	/**
	 * Constant platform label, also reused as the bare os value in the full device section.
	 */
	public static final String getDevicePlatform( ) {
		return Welvirix_Constants.SYSTEM_OS;
	}

	/**
	 * Appends the release string to the platform label, so release "4.4" gives "ANDROID 4.4".
	 */
	public static final String getDeviceOS() {
		return Welvirix_Constants.SYSTEM_OS + " " + android.os.Build.VERSION.RELEASE;
	}

	public static final String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	private static HashMap<String, Object> getClientInfo() {
		final HashMap<String, Object> clientInfo = new HashMap<String, Object>();
		clientInfo.put(FIELDTAG_CLIENTID, Welvirix_Constants.getClientId());
		clientInfo.put(FIELDTAG_SDKVERSION, Welvirix_Constants.getClientVersion());
		return clientInfo;
	}

	/**
	 * -1 stands for "no player", so uid is left out both when no local player exists and when the
	 * player reports -1; the user section is then an empty map rather than missing.
	 */
	private static HashMap<String, Object> getUserInfo() {
		final HashMap<String, Object> userInfo = new HashMap<String, Object>();
		final Welvirix_LocalPlayer player = Welvirix_Constants.getLocalPlayer();
		final int id = (player != null) ? player.getId().intValue() : -1;
		if (id != -1) {
			userInfo.put(FIELDTAG_USERID, id);
		}
		return userInfo;
	}

	/**
	 * Splits Locale.toString on underscores: "en_US" gives lang "en" and region "us", and a bare
	 * "fr" gives only lang. Parts after the second are ignored, and an empty locale string leaves
	 * the map empty.
	 */
	private static HashMap<String, Object> getUserSettings() {
		final HashMap<String, Object> userSettings = new HashMap<String, Object>();
		final Locale locale = java.util.Locale.getDefault();
		if (locale != null) {
			final String localeString = locale.toString();
			if (!TextUtils.isEmpty(localeString)) {
				final String[] localeParts = locale.toString().split("_");
				userSettings.put(FIELDTAG_LANG, localeParts[0]);
				if (localeParts.length > 1) {
					userSettings.put(FIELDTAG_REGION, localeParts[1].toLowerCase());
				}
			}
		}
		return userSettings;
	}

	/**
	 * The timestamp is the wall clock in milliseconds when the payload is built. Data is left out
	 * when eventData is the literal text "null", and eventData itself must not be null.
	 */
	private static HashMap<String, Object> getEventInfo(String eventName, String eventData) {
		final HashMap<String, Object> eventInfo = new HashMap<String, Object>();
		eventInfo.put(FIELDTAG_EVENTNAME, eventName);
		final long eventTimestamp = System.currentTimeMillis();
		eventInfo.put(FIELDTAG_EVENTTS, eventTimestamp);
		if (eventData.compareTo("null") != 0) {
			eventInfo.put(FIELDTAG_EVENTDATA, eventData);
		}
		return eventInfo;
	}

	/**
	 * Carries only the device id, and only once the OpenUDID manager reports it is initialized;
	 * otherwise an empty device map is sent.
	 */
	private static HashMap<String, Object> getMinDeviceInfo() {
		final HashMap<String, Object> deviceInfo = new HashMap<String, Object>();
		if (Welvirix_OpenUDID_manager.isInitialized() == true) {
			deviceInfo.put(FIELDTAG_DEVICEID, Welvirix_OpenUDID_manager.getOpenUDID());
		}
		return deviceInfo;
	}

	/**
	 * os here is the bare "ANDROID"; the release goes separately under os_ver in device settings.
	 * Unlike the status builders, this dereferences the service context without a null check, so
	 * that context must be set. The display size is sent as text such as "(480,800)".
	 */
	private static HashMap<String, Object> getFullDeviceInfo() {
		final HashMap<String, Object> deviceInfo = new HashMap<String, Object>();
		if (Welvirix_OpenUDID_manager.isInitialized() == true) {
			deviceInfo.put(FIELDTAG_DEVICEID, Welvirix_OpenUDID_manager.getOpenUDID());
		}
		final String os = getDevicePlatform();
		deviceInfo.put(FIELDTAG_DEVICEOS, os);
		final String model = android.os.Build.MODEL;
		deviceInfo.put(FIELDTAG_DEVICEMODEL, model);
		
		final WindowManager wm = (WindowManager) Welvirix_Constants.getServiceContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		deviceInfo.put(FIELDTAG_DEVICEDISPLAYSIZE, "(" + display.getWidth() + "," + display.getHeight() + ")");
		return deviceInfo;
	}

	/**
	 * Uses the last location cached by the listener manager; with none cached, the section is an
	 * empty map. lts is the fix time from Location.getTime, separate from the event timestamp.
	 */
	private static HashMap<String, Object> getLocationInfo() {
		final HashMap<String, Object> positionInfo = new HashMap<String, Object>();
		final Location location = Welvirix_ListenerManager.getLastKnownLocation();
		if (location != null) {
			positionInfo.put(FIELDTAG_LATITUDE, location.getLatitude());
			positionInfo.put(FIELDTAG_LONGITUDE, location.getLongitude());
			positionInfo.put(FIELDTAG_HACCURACY, location.getAccuracy());
			positionInfo.put(FIELDTAG_ALTITUDE, location.getAltitude());
			positionInfo.put(FIELDTAG_SPEED, location.getSpeed());
			positionInfo.put(FIELDTAG_BEARING, location.getBearing());
			positionInfo.put(FIELDTAG_LTIMESTAMP, location.getTime());
		}
		return positionInfo;
	}

	/**
	 * Each helper writes its own distinct keys into the shared map, so their order does not change
	 * the result. A null context leaves the whole section empty.
	 */
	private static HashMap<String, Object> getDeviceStatusInfo() {
		final HashMap<String, Object> deviceStatusInfo = new HashMap<String, Object>();
		final Context context = Welvirix_Constants.getServiceContext();
		if (context != null) {
			getBatteryField(deviceStatusInfo, context);
			getSoundLevelField(deviceStatusInfo, context);
			getDiskStatus(deviceStatusInfo);
			getIPField(deviceStatusInfo);
			getConnectionTypeField(deviceStatusInfo, context);
			getNetworkProviderField(deviceStatusInfo, context);
			getDisplayOrientationField(deviceStatusInfo, context);
		}
		return deviceStatusInfo;
	}

	/**
	 * The time zone is the short name in effect now, e.g. "CET" in winter and "CEST" in summer for
	 * Central Europe. Time zone and OS version are always present. The SIM and
	 * network countries need a context, the telephony service and a non-empty value, so a device
	 * without a SIM omits sim_country.
	 */
	private static HashMap<String, Object> getDeviceSettingsInfo() {
		final HashMap<String, Object> deviceSettingsInfo = new HashMap<String, Object>();

		final TimeZone deviceTimeZone = TimeZone.getDefault();
		final String timeZoneName = deviceTimeZone.getDisplayName(deviceTimeZone.inDaylightTime(new Date()), TimeZone.SHORT);
		deviceSettingsInfo.put(FIELDTAG_TIMEZONE, timeZoneName);

		final String osVersion = android.os.Build.VERSION.RELEASE;
		deviceSettingsInfo.put(FIELDTAG_OSVERSION, osVersion);

		Context currentContext = Welvirix_Constants.getServiceContext();
		if (currentContext != null) {
			final TelephonyManager telephonyManager = (TelephonyManager)currentContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				final String simCountryIso = telephonyManager.getSimCountryIso();
				if (!TextUtils.isEmpty(simCountryIso)) {
					deviceSettingsInfo.put(FIELDTAG_SIMCOUNTRY, simCountryIso);
				}
				final String networkCountryIso = telephonyManager.getNetworkCountryIso();
				if (!TextUtils.isEmpty(networkCountryIso)) {
					deviceSettingsInfo.put(FIELDTAG_OPECOUNTRY, networkCountryIso);
				}
			}
		}
		return deviceSettingsInfo;
	}

	/**
	 * Maps the rotation constant to a label, for example ROTATION_90 to "Landscape left". Any
	 * other value gets "Orientation unknown", so the key is always written.
	 */
	private static void getDisplayOrientationField(HashMap<String, Object> deviceStatusInfo, Context context) {
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display defaultDisplay = wm.getDefaultDisplay();
		final int orientation = defaultDisplay.getOrientation();
		String orientationString = null;
		switch(orientation) {
		case Surface.ROTATION_0 : orientationString="Portrait";
		break;
		case Surface.ROTATION_90 : orientationString="Landscape left";
		break;
		case Surface.ROTATION_180 : orientationString="Portrait upside down";
		break;
		case Surface.ROTATION_270 : orientationString="Lanscape right";
		break;
		default : orientationString="Orientation unknown";
		break;
		}
		deviceStatusInfo.put(FIELDTAG_DEVICEDISPLAYORIENTATION, orientationString);

	}

	/**
	 * The operator name is stored as returned, including an empty string; the key is present
	 * whenever the telephony service exists.
	 */
	private static void getNetworkProviderField(HashMap<String, Object> deviceStatusInfo, Context context) {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			String networkProvider = telephonyManager.getNetworkOperatorName();
			deviceStatusInfo.put(FIELDTAG_NETWORKPROVIDER, networkProvider);
		}
	}

	/**
	 * Sizes are in bytes, as block size times block count. Casting each factor to long before
	 * multiplying keeps large volumes correct: 4096-byte blocks times 1,000,000 blocks is
	 * 4,096,000,000, beyond int range. Free space counts only blocks available to apps. Both keys
	 * are absent when storage is unmounted or StatFs throws.
	 */
	private static void getDiskStatus(HashMap<String, Object> deviceStatusInfo) {
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			try {
				File path = Environment.getExternalStorageDirectory();
				String externalPath = path.getPath();
				StatFs sf = new StatFs(externalPath);
				deviceStatusInfo.put(FIELDTAG_DISKSIZE, (long)sf.getBlockSize() * (long)sf.getBlockCount());
				deviceStatusInfo.put(FIELDTAG_DISKFREE, (long)sf.getBlockSize() * (long)sf.getAvailableBlocks());
			}
			catch (Exception e) {
				if (Welvirix_Constants.isDEBUG()) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stores current over maximum music-stream volume as a float fraction, since the maximum is
	 * held as a float; 7 of 15 gives about 0.467.
	 */
	private static void getSoundLevelField(HashMap<String, Object> deviceStatusInfo, Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		deviceStatusInfo.put(FIELDTAG_SOUNDLEVEL, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/audioMaxVolume);

	}

	/**
	 * Registering a null receiver for the sticky battery broadcast returns the last battery intent
	 * without subscribing, so nothing needs unregistering. Level 45 with scale 100 gives 0.45;
	 * with no sticky intent, the integer -1 is stored instead of a float.
	 */
	private static void getBatteryField(HashMap<String, Object> deviceStatusInfo, Context context) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = context.registerReceiver(null, ifilter);
		if (batteryStatus != null) {
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			deviceStatusInfo.put(FIELDTAG_BATTERY, level/(float)scale);
		}
		else {
			deviceStatusInfo.put(FIELDTAG_BATTERY, -1);
		}
	}

	/**
	 * getNetworkInterfaces may return null, hence the null check. Every interface and address is
	 * walked, and each site-local address overwrites the previous one, so the last one found wins.
	 * Loopback and public addresses are not site-local and are skipped.
	 */
	private static void getIPField(HashMap<String, Object> deviceStatusInfo) {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress.isSiteLocalAddress()) {
						deviceStatusInfo.put(FIELDTAG_IP, inetAddress.getHostAddress().toString());
					}
				}
			}
		} catch (Exception ex) {
			if (Welvirix_Constants.isDEBUG()) {
				ex.printStackTrace();
			}
		}
		if (!deviceStatusInfo.containsKey(FIELDTAG_IP)) {
			deviceStatusInfo.put(FIELDTAG_IP, "0.0.0.0");
		}
	}

	/**
	 * Only mobile and Wi-Fi are labelled, and any mobile type counts as "3g". Other network types,
	 * or no active network, leave conn absent. Exceptions are swallowed and printed only in debug
	 * mode.
	 */
	private static void getConnectionTypeField(HashMap<String, Object> deviceStatusInfo, Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				int netType = activeNetInfo.getType();
				switch(netType) {
				case ConnectivityManager.TYPE_MOBILE : deviceStatusInfo.put(FIELDTAG_CONNECTIONMODE, "3g");
				break;
				case ConnectivityManager.TYPE_WIFI : deviceStatusInfo.put(FIELDTAG_CONNECTIONMODE, "wifi");
				break;
				default:
					break;
				}
			}
		}
		catch (Exception e) {
			if (Welvirix_Constants.isDEBUG()) {
				e.printStackTrace();
			}
		}
	}
}
