package com.valtavo.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.valtavo.BeALegendFootball.util.LogTrace;

import java.util.Calendar;

/**
 * A bound service that turns scheduling calls into AlarmTask runs on the caller's thread.
 */
public class ScheduleService extends Service {

	private final IBinder mBinder = new ServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class ServiceBinder extends Binder {
		ScheduleService getService() {
			return ScheduleService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { // This will be called whenever calling startService
		LogTrace.d("ScheduleService: Received start id " + startId + ": " + intent);

		// A restart after the process is killed comes with a null intent. This method only logs
		// it.
		return START_STICKY; // Run until explicitly stopped.
	}

	public void setAlarm(String tipo, Calendar c, String msg) {
		// Runs synchronously; AlarmTask is used as a plain object, not on a thread.
		new AlarmTask(ScheduleService.this, tipo, c, msg).run();
	}
	
	public void cancelAlarm(String tipo){
		// Cancels by type alone. The date and message do not take part in matching.
		new AlarmTask(ScheduleService.this, tipo).run();
	}
}
