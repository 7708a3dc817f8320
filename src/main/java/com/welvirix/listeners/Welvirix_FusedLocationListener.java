package com.welvirix.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

/**
 * Location source backed by Google Play services. It reports location enabled/disabled events and
 * position changes to the backend, using background AsyncTasks.
 */
public class Welvirix_FusedLocationListener implements
GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener
{
	/**
	 * 3 * 60 = 180 s. Multiplied by 1000 this gives 180000 ms for both the normal interval and the
	 * fastest interval.
	 */
	private static final int FASTEST_INTERVAL_IN_SECONDS = 3 * 60;
	public static final int UPDATE_INTERVAL_IN_SECONDS = 3 * 60;
	private static final int MILLISECONDS_PER_SECOND = 1000; 
	private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
	
	private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
	
	// The request used for the periodic location updates
	LocationRequest mLocationRequest;

	// Stores the current instantiation of the location client in this object
	LocationClient mLocationClient;
	
	/**
	 * Request code passed to the resolution activity. An activity result carrying this code
	 * belongs to this request.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	
	private Location lastKnownLocation = null;
	
	public void init()
	{
		Context context = Welvirix_Constants.getServiceContext();
		mLocationClient = new LocationClient(context, this, this);
		mLocationClient.connect();
	}
	
	@Override
	public void onLocationChanged(Location location) 
	{
		if (Welvirix_Constants.isDEBUG())
		{
			if(location != null)
			{
				Log.d(Welvirix_FusedLocationListener.class.toString(), "Location update: [" + location.getLatitude() + "," + location.getLongitude() + "] ");
			}
		}
		
		// On the first fix after the service was flagged inactive, an enabled event is posted. The
		// flag is set right away on this thread, without waiting for the post to succeed, so later
		// fixes do not post it again.
		if(!Welvirix_Constants.isLocationServiceActive())
		{
			new AsyncTask<Void, Void, Void>() 
			{
				protected Void doInBackground(Void... args) 
				{
					try 
					{
						Welvirix_PostLocationEnabledCall enabled = new Welvirix_PostLocationEnabledCall();
						enabled.runCall();
					} 
					catch (Welvirix_BadRequestException e) 
					{
						if (Welvirix_Constants.isDEBUG()) 
						{
						    Log.d(Welvirix_FusedLocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
						}
					} 
					catch (Welvirix_ResponseFormatingErrorException e) 
					{
						if (Welvirix_Constants.isDEBUG()) 
						{
						    Log.d(Welvirix_FusedLocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
						}
					} catch (Welvirix_HostNotReachableException e) 
					{
						if (Welvirix_Constants.isDEBUG()) 
						{
						    Log.d(Welvirix_FusedLocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
						}
					}
					return null;
				}
			}.execute();
			
			Welvirix_Constants.setLocationServiceActive(true);
		}
		
		// The very first fix is always posted. After that, only fixes with different coordinates
		// are posted.
		if(lastKnownLocation == null)
		{
			lastKnownLocation = location;
			
			new AsyncTask<Void, Void, Void>() 
			{
			    protected Void doInBackground(Void... args) 
			    {
			        try 
			        {
						Welvirix_PostPositionCall position = new Welvirix_PostPositionCall();
						position.runCall();
					} 
			        catch (Welvirix_BadRequestException e) 
					{
						if (Welvirix_Constants.isDEBUG()) 
						{
						    Log.d(Welvirix_FusedLocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
						}
					} 
					catch (Welvirix_ResponseFormatingErrorException e) 
					{
						if (Welvirix_Constants.isDEBUG()) 
						{
						    Log.d(Welvirix_FusedLocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
						}
					} catch (Welvirix_HostNotReachableException e) 
					{
						if (Welvirix_Constants.isDEBUG()) 
						{
						    Log.d(Welvirix_FusedLocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
						}
					}
			        
			        return null;
			    }
			}.execute();
		}
		else if(this.hasLocationChanged(location))
		{
			lastKnownLocation = location;
			
			new AsyncTask<Void, Void, Void>() 
			{
				protected Void doInBackground(Void... args) 
				{
					try 
					{
						Welvirix_PostPositionCall position = new Welvirix_PostPositionCall();
						position.runCall();
					} 
					catch (Welvirix_BadRequestException e) 
					{
						if (Welvirix_Constants.isDEBUG()) 
						{
						    Log.d(Welvirix_FusedLocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
						}
					} 
					catch (Welvirix_ResponseFormatingErrorException e) 
					{
						if (Welvirix_Constants.isDEBUG()) 
						{
						    Log.d(Welvirix_FusedLocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
						}
					} catch (Welvirix_HostNotReachableException e) 
					{
						if (Welvirix_Constants.isDEBUG()) 
						{
						    Log.d(Welvirix_FusedLocationListener.class.toString(), "Failure trying to post a position: " + e.getMessage());
						}
					}
			        
			        return null;
			    }
			}.execute();
		}
	}
	
	/**
	 * Needs init() to have run first, because mLocationClient is dereferenced without a null
	 * check.
	 */
	public void stop()
	{
		// If the client is connected
		if (mLocationClient.isConnected()) 
		{
			mLocationClient.removeLocationUpdates(this);
		}
		
		mLocationClient.disconnect();
	}
	
	public Location getLastLocation()
	{
		return lastKnownLocation;
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) 
    {
		 // Errors that have no resolution are ignored, and no fallback listener is started.
		 if( connectionResult.hasResolution() ) {
		     try {
		         // Start an Activity that tries to resolve the error
		    	 Activity activity = Welvirix_Constants.getCurrentActivity();
		    	 connectionResult.startResolutionForResult(activity, CONNECTION_FAILURE_RESOLUTION_REQUEST);
		     } 
		     catch (IntentSender.SendIntentException e) 
		     {
		    	 if (Welvirix_Constants.isDEBUG()) 
		    	 {
		    		 e.printStackTrace();
		    	 }
		     }
		 } 
    }

	@Override
	public void onConnected(Bundle bundle) 
	{
		try
		{
			// If the client is connected, start periodic updates
			if (mLocationClient.isConnected()) 
			{
				mLocationRequest = LocationRequest.create();
				mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				// Both intervals are 180000 ms, so updates arrive at most every 3 minutes.
				mLocationRequest.setInterval(UPDATE_INTERVAL);
				mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
	
				// Request location updates using the request object and a callback
				// listener.
				mLocationClient.requestLocationUpdates(mLocationRequest, this);
				
				//Also, try to get the last location quickly
				lastKnownLocation = mLocationClient.getLastLocation();
				
				new AsyncTask<Void, Void, Void>() 
				{
					protected Void doInBackground(Void... args) 
					{
						try 
						{
							Welvirix_PostLocationEnabledCall enabled = new Welvirix_PostLocationEnabledCall();
							enabled.runCall();
							
							// Set only after the enabled call succeeds. If the post fails, the
							// flag stays unchanged, and onLocationChanged will retry the enabled
							// event.
							Welvirix_Constants.setLocationServiceActive(true);
								
							if(lastKnownLocation != null)
							{
								Welvirix_PostPositionCall position = new Welvirix_PostPositionCall();
								position.runCall();
							}
						} 
						catch (Welvirix_BadRequestException e) 
						{
							if (Welvirix_Constants.isDEBUG()) 
							{
							    Log.d(Welvirix_FusedLocationListener.class.toString(), "Failure trying to post a location manager status: " + e.getMessage());
							}
						} 
						catch (Welvirix_ResponseFormatingErrorException e) 
						{
							if (Welvirix_Constants.isDEBUG()) 
							{
							    Log.d(Welvirix_FusedLocationListener.class.toString(), "Failure trying to post a location manager status: " + e.getMessage());
							}
						} catch (Welvirix_HostNotReachableException e) 
						{
							if (Welvirix_Constants.isDEBUG()) 
							{
							    Log.d(Welvirix_FusedLocationListener.class.toString(), "Failure trying to post a location manager status: " + e.getMessage());
							}
						}
						return null;
					}
				}.execute();
			}
			else
			{
				if(Welvirix_Constants.isDEBUG())
				{
					Log.d(Welvirix_FusedLocationListener.class.toString(),"Location client not connected when onConnected is triggered.");
				}
			}
		}
		catch(Exception e)
		{
			if (Welvirix_Constants.isDEBUG()) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts a disabled event. The active flag is cleared only when that post succeeds.
	 */
	@Override
	public void onDisconnected() 
	{
		new AsyncTask<Void, Void, Void>() 
		{
			protected Void doInBackground(Void... args) 
			{
				try 
				{
					Welvirix_PostLocationDisabledCall disabled = new Welvirix_PostLocationDisabledCall();
					disabled.runCall();
					
					Welvirix_Constants.setLocationServiceActive(false);
				} 
				catch (Welvirix_BadRequestException e) 
				{
					if (Welvirix_Constants.isDEBUG()) 
					{
					    Log.d(Welvirix_FusedLocationListener.class.toString(), "Failure trying to post a location manager status: " + e.getMessage());
					}
				} 
				catch (Welvirix_ResponseFormatingErrorException e) 
				{
					if (Welvirix_Constants.isDEBUG()) 
					{
					    Log.d(Welvirix_FusedLocationListener.class.toString(), "Failure trying to post a location manager status: " + e.getMessage());
					}
				} catch (Welvirix_HostNotReachableException e) 
				{
					if (Welvirix_Constants.isDEBUG()) 
					{
					    Log.d(Welvirix_FusedLocationListener.class.toString(), "Failure trying to post a location manager status: " + e.getMessage());
					}
				}
				
				return null;
			}
		}.execute();
	}
	
	public boolean isConnected()
	{
		return mLocationClient.isConnected();
	}
	
	
	/**
	 * Returns false when either location is null, so a null update never replaces the stored fix.
	 * Comparison is exact equality on latitude and longitude, so any tiny jitter counts as a
	 * change.
	 */
	private boolean hasLocationChanged(Location newLocation)
	{
		boolean result = true;

		if ((newLocation != null) && (lastKnownLocation != null)) 
		{
			if ((newLocation.getLatitude() == lastKnownLocation.getLatitude()) && (newLocation.getLongitude() == lastKnownLocation.getLongitude())) 
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}

		return result;
	}

}
