// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (old API): the
// members the plug-in calls.
package com.google.android.gms.location;

public final class LocationRequest
{
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	int priority;
	long interval = 60 * 60 * 1000;

	public static LocationRequest create()
	{
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority)
	{
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis)
	{
		interval = millis;
		return this;
	}

	/** The platform location manager has no fastest rate: updates come at the interval. */
	public LocationRequest setFastestInterval(long millis)
	{
		interval = Math.min(interval, millis);
		return this;
	}
}
