package com.welvirix.listeners;

import android.location.Location;
import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Chooses one location source: the fused listener when Play services is available, otherwise the
 * platform-based listener. At most one is created per init.
 */
public final class Welvirix_ListenerManager{

  static Welvirix_FusedLocationListener fusedLocationListener = null;
  static Welvirix_LocationListener locationListener = null;
  
  /**
   * Calling this again creates a new listener without stopping the old one. The field keeps only
   * the newest listener.
   */
  public static void init()
  {
    if(Welvirix_ListenerManager.isGooglePlayServicesAvailable())
    {
      if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_ListenerManager.class.toString(), "Google Play services is available.");
      Welvirix_ListenerManager.fusedLocationListener= new Welvirix_FusedLocationListener();
      Welvirix_ListenerManager.fusedLocationListener.init();
    }
    else
    {
      if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_ListenerManager.class.toString(), "Google Play services is not available.");
      Welvirix_ListenerManager.locationListener =  new Welvirix_LocationListener();
      Welvirix_ListenerManager.locationListener.init(); 
    }
  }
  
  /**
   * If the fused listener was ever created, it takes priority, and the other listener is not
   * stopped.
   */
  public static void stop()
  {
    if(Welvirix_ListenerManager.fusedLocationListener != null)
    {
      Welvirix_ListenerManager.fusedLocationListener.stop();
    }
    else if(Welvirix_ListenerManager.locationListener != null)
    {
      Welvirix_ListenerManager.locationListener.stop();
    }
  }
  
  /**
   * Returns null before init and before any fix arrives.
   */
  public static Location getLastKnownLocation()
  {
    Location lastLocation = null;
    
    if(Welvirix_ListenerManager.fusedLocationListener != null)
    {
      lastLocation = Welvirix_ListenerManager.fusedLocationListener.getLastLocation();
    }
    else if(Welvirix_ListenerManager.locationListener != null)
    {
      lastLocation = Welvirix_ListenerManager.locationListener.getLastLocation();
    }
    
    if (Welvirix_Constants.isDEBUG())
    {
      Log.d(Welvirix_ListenerManager.class.toString(), "Asked for last known location: " + (lastLocation != null?"[" + lastLocation.getLatitude() + "," + lastLocation.getLongitude() + "]":"null"));
 
    }
    
    return lastLocation;
  }
  
  /**
   * Availability is checked again here. If Play services availability has changed since init, the
   * other listener (possibly null) is consulted and the result is false.
   */
  public static boolean isLocationServiceEnabled()
  {
    boolean enabled = false;
    
    if(Welvirix_ListenerManager.isGooglePlayServicesAvailable())
    {
      if(Welvirix_ListenerManager.fusedLocationListener != null)
      {
        enabled = Welvirix_ListenerManager.fusedLocationListener.isConnected();
      }
    }
    else
    {

      if(Welvirix_ListenerManager.locationListener != null)
      {
        enabled = Welvirix_ListenerManager.locationListener.isConnected();
      }
    }
    
    return enabled;
  }
  
  private static boolean isGooglePlayServicesAvailable()
  {
    // Needs a non-null service context. Any result other than SUCCESS, including when an update is
    // required, counts as unavailable.
    int value = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Welvirix_Constants.getServiceContext());
    
    return value == ConnectionResult.SUCCESS;
  }
}
