/*
 * Listens for Android location updates and reports them to the server through background calls.
 * init gets the LocationManager from the service context and registers this object with each
 * enabled network or GPS provider. It then runs a location enabled or disabled call and, if a
 * cached fix exists, a position call. onLocationChanged keeps lastKnownLocation and runs a
 * position call only when the coordinates differ. It also runs an enabled call while the
 * location-active flag shared through Welvirix_Constants is false. stop and isConnected use the
 * manager that init stores, so init must run first.
 */
package com.welvirix.listeners;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.welvirix.api.post.Welvirix_PostPositionCall;
import com.welvirix.api.post.event.Welvirix_PostLocationDisabledCall;
import com.welvirix.api.post.event.Welvirix_PostLocationEnabledCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.utils.Welvirix_Constants;

public class Welvirix_LocationListener implements LocationListener {
	
	/* member variable declaration */
	LocationManager locationManager;

	/* Refresh every three minutes */
	static long minTime = 60000*3;
	/**
	 * Minimum distance in metres between updates; it is passed with minTime to both provider
	 * registrations.
	 */
	static float minDistance = 1000;
	/**
	 * Stays null until init finds a cached fix or the first update arrives; onLocationChanged
	 * treats null as a change and always posts.
	 */
	private Location lastKnownLocation = null;

	/**
	 * Registering with both providers means onLocationChanged can receive fixes from either one,
	 * each throttled by minTime and minDistance.
	 */
	public void init()  {
		this.locationManager = (LocationManager) Welvirix_Constants.getServiceContext().getSystemService(Context.LOCATION_SERVICE);

		// get the network status
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// get the GPS status
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		/*
		 * Get current location
		 */

		if (isNetworkEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					minTime , minDistance, this);
		}

		if (isGPSEnabled) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					minTime , minDistance, this);
		}

		// When neither provider is enabled, no event or position call runs and lastKnownLocation
		// keeps its previous value.
		if (isGPSEnabled || isNetworkEnabled) {
			/* Send a post location enabled event */
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(
						Void... params) {
					try {
						// The enabled or disabled choice comes from Welvirix_ListenerManager, not
						// from the provider flags above. The flag stored here is the one that
						// onLocationChanged checks later.
						if (Welvirix_ListenerManager.isLocationServiceEnabled() == true)
						{
							new Welvirix_PostLocationEnabledCall().runCall();
							Welvirix_Constants.setLocationServiceActive(true);
						}
						else {
							new Welvirix_PostLocationDisabledCall().runCall();
							Welvirix_Constants.setLocationServiceActive(false);
						}

					} catch (Welvirix_BadRequestException e) {
						// The active flag is set only after runCall returns, so if any of these
						// three failures occurs the flag keeps its old value; the failure is
						// logged only in debug.
						if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
					} catch (Welvirix_ResponseFormatingErrorException e) {
						if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
					} catch (Welvirix_HostNotReachableException e) {
						if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
					}
					return null;
				}
			}.execute();

			// get the best provider
			Criteria criteria = new Criteria(); 
			// With empty Criteria and enabledOnly false, the chosen provider may be disabled. Its
			// last known location can then be null, and in that case no position call runs.
			String provider = locationManager.getBestProvider(criteria, false); 

			// get the last known location
			lastKnownLocation = locationManager.getLastKnownLocation(provider);
			if (lastKnownLocation != null)
			{
				/* Send a post position event */
				new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(
							Void... params) {
						try {
							new Welvirix_PostPositionCall().runCall();

						} catch (Welvirix_BadRequestException e) {
							if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
						} catch (Welvirix_ResponseFormatingErrorException e) {
							if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
						} catch (Welvirix_HostNotReachableException e) {
							if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
						}
						return null;
					}
				}.execute();
			}
		}
	}

	public void stop() {
		// Removes this listener from every provider that init registered it with.
		this.locationManager.removeUpdates(this);
	}

	public boolean isConnected() {{
		// Queries the providers' current state each time rather than the state init saw.
		return  (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}}

	@Override
	public void onLocationChanged(Location location) {
		if (Welvirix_Constants.isDEBUG() && location != null) Log.d(Welvirix_LocationListener.class.toString(), "Location update: [" + location.getLatitude() + "," + location.getLongitude() + "] ");
		// If init ran the disabled call, or its call failed, the first update runs the enabled
		// call. The flag is set right away on this thread, before the background call finishes, so
		// a failed call is not retried on later updates.
		if (Welvirix_Constants.isLocationServiceActive() == false)
		{
			/* Send a post location enabled event */
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(
						Void... params) {
					try {
						new Welvirix_PostLocationEnabledCall().runCall();
					} catch (Exception e) {
						if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
					}
					return null;
				}
			}.execute();
			Welvirix_Constants.setLocationServiceActive(true);
		}
		// The first update always posts. After that, a call runs only when latitude or longitude
		// differs from the stored fix.
		if (lastKnownLocation == null || hasLocationChanged(location))
		{
			// The new fix is stored before the background call runs.
			lastKnownLocation = location;
			/* Send a post position event */
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(
						Void... params) {
					try {
						new Welvirix_PostPositionCall().runCall();
					} catch (Exception e) {
						if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
					}
					return null;
				}
			}.execute();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// called when the listener is notified that the provider has been disabled

	}

	@Override
	public void onProviderEnabled(String provider) {
		// this is called when the listener is notified that the provider has been enabled

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// this is called when the provider status changed

	}

	/**
	 * Returns the most recent stored fix, which may be null before any fix is known.
	 */
	public Location getLastLocation() {
		return lastKnownLocation;
	}

	/*
	 * Private methods
	 */

	private boolean hasLocationChanged(Location newLocation) {

		// Uses exact double comparison, so any difference at all counts as a change. A null new
		// location returns false.
		if (newLocation != null && lastKnownLocation != null && 
				(newLocation.getLatitude()!=lastKnownLocation.getLatitude() || newLocation.getLongitude() != lastKnownLocation.getLongitude() )) return true;
		return false;
	}
	
}
