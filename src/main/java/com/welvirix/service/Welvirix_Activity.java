/*
 * Base activity that wires the service to the activity lifecycle. On start it records itself as
 * the shared context and current activity, then posts service initialization to the main looper.
 * On pause it erases the call stack while the service is active, and on stop it ends the service.
 */
package com.welvirix.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

public class Welvirix_Activity extends Activity{
	protected void onStart()
	{
		 super.onStart();

		if (Welvirix_Constants.isDEBUG())
		{
			Log.d(Welvirix_Activity.class.toString(), "onCreate");
		}
		
		// Set before the posted init runs, since showLeaderboard builds its Intent from the
		// current activity.
		Welvirix_Constants.setContext(this);
		Welvirix_Constants.setCurrentActivity(this);
			
		Handler mHandler = new Handler(Looper.getMainLooper());
		
		
		Runnable myRunnable = new Runnable() {
			public void run() 
			{
				Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE);
			}
		};
		
		mHandler.post(myRunnable);
		
		
	}
	
	protected void onPause()
	{
		super.onPause();
		if (Welvirix_Constants.isDEBUG())
		{
			Log.d(Welvirix_Activity.class.toString(),"onPause");
		}
		if (Welvirix_ServiceController.isServiceActive())
		{
			Welvirix_Constants.eraseStackCall();
		}
	}
	
	protected void onStop()
	{
		super.onStop();
		if (Welvirix_Constants.isDEBUG())
		{
			Log.d(Welvirix_Activity.class.toString(),"onStop");
		}
		// stopService does nothing while the call stack is non-empty; Android runs onPause before
		// onStop, so the erase there comes first.
		if (Welvirix_ServiceController.isServiceActive())
			Welvirix_ServiceController.stopService();

	}
}
