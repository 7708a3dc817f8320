// Stand-in for Google Play services' com.google.android.gms.location.LocationClient (old API): the
// members the plug-in calls, handed on to the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.Map;

public class LocationClient
{
	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
	private final LocationManager manager;
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connected;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener)
	{
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void connect()
	{
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (status != ConnectionResult.SUCCESS)
		{
			failedListener.onConnectionFailed(new ConnectionResult(status, null));
			return;
		}
		connected = true;
		// Play services calls onConnected later, once the connection is made; this stub calls it
		// before connect() returns.
		callbacks.onConnected(null);
	}

	public boolean isConnected()
	{
		return connected;
	}

	public void disconnect()
	{
		if (!connected)
			return;
		for (android.location.LocationListener l : listeners.values())
			manager.removeUpdates(l);
		listeners.clear();
		connected = false;
		callbacks.onDisconnected();
	}

	public void requestLocationUpdates(LocationRequest request, LocationListener listener)
	{
		// Play services throws IllegalStateException here when the client is not connected; this
		// stub has no such check and registers the listener anyway.
		android.location.LocationListener platform = listener::onLocationChanged;
		listeners.put(listener, platform);
		String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		manager.requestLocationUpdates(provider, request.interval, 0, platform, Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener)
	{
		android.location.LocationListener platform = listeners.remove(listener);
		if (platform != null)
			manager.removeUpdates(platform);
	}

	/** The newer of the providers' last fixes. */
	public Location getLastLocation()
	{
		Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (gps == null || (network != null && network.getTime() > gps.getTime()))
			return network;
		return gps;
	}
}
