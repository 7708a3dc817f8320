/*
 * Checks that starting the service through Unity begins location listening, and that a simulated
 * GPS fix is reported to WelvirixServer. The track() helper records the log length, starts the
 * service, and feeds one fix through Robolectric's LocationManager shadow. It then returns only
 * the log entries added since, without session starts. One test runs without Google Play services
 * and expects the platform listener. The other installs that package and expects the fused
 * listener, plus a disabled event at stop.
 */
package com.welvirix.listeners;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.util.List;

import com.welvirix.WelvirixTestSupport;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.welvirix.WelvirixServer;

/** W12: the init starts location listening, which posts location events and positions. */
@RunWith(RobolectricTestRunner.class)
public class WelvirixLocationTest extends WelvirixTestSupport
{
	@After
	public void forgetListeners()
	{
		// The listener fields are static and outlive a test. Clearing them keeps one test's
		// listener from being seen by the next.
		Welvirix_ListenerManager.fusedLocationListener = null;
		Welvirix_ListenerManager.locationListener = null;
	}

	@Test
	public void w12_platformListenerWithoutPlayServices()
	{
		List<String> events = track();
		assertNotNull(Welvirix_ListenerManager.locationListener);
		assertNull(Welvirix_ListenerManager.fusedLocationListener);
		// The position entry gives latitude then longitude, as track() set them.
		assertEquals("[LOCATION_ENABLED, POSITION 40.4,-3.7]", events.toString());
	}

	@Test
	public void w12_fusedListenerWithPlayServicesAlsoPostsDisabledAtStop()
	{
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// With a package of this name installed in the shadow package manager, the fused listener
		// is the one chosen.
		shadowOf(host.getPackageManager()).installPackage(playServices);
		List<String> events = track();
		assertNotNull(Welvirix_ListenerManager.fusedLocationListener);
		invoke("stopService");
		reply("onServiceStopped");
		settle();
		List<String> log = WelvirixServer.log();
		// Only the last two log entries are appended: the ones written by the stop.
		events.addAll(log.subList(log.size() - 2, log.size()));
		assertEquals("[LOCATION_ENABLED, POSITION 40.4,-3.7, LOCATION_DISABLED, SESSION_END]", events.toString());
	}

	/** Starts the service, moves the device, and returns the location events and positions posted. */
	private static List<String> track()
	{
		// The log length before the init, so that earlier entries are cut off below.
		int before = WelvirixServer.log().size();
		initUnity();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.4);
		fix.setLongitude(-3.7);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		// The fix carries the current wall-clock and elapsed-realtime times.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		settle();
		// The fix must also be what getLastKnownLocation reports.
		assertEquals(40.4, Welvirix_ListenerManager.getLastKnownLocation().getLatitude(), 0);
		List<String> events = WelvirixServer.log().subList(before, WelvirixServer.log().size());
		// Session start entries are dropped, leaving only location events and positions to
		// compare.
		events.removeIf(e -> e.contains("SESSION_START"));
		return events;
	}
}
