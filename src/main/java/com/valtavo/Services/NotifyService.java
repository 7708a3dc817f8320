/*
 * Shows a status-bar notification for each start request that asks for one, then stops itself.
 * AlarmTask in this document schedules such requests, with INTENT_NOTIFY set to true, the alarm
 * type as an intent category and the text in the "message" extra. onStartCommand reads the text
 * and category into fields that showNotification then uses. No notification is posted while
 * Functions.isAppRunning reports true. Tapping the notification opens UnityPlayerProxyActivity.
 */
package com.valtavo.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.valtavo.BeALegendFootball.R;
import com.valtavo.BeALegendFootball.util.Functions;
import com.valtavo.BeALegendFootball.util.LogTrace;
import com.prime31.UnityPlayerProxyActivity;

import java.util.Iterator;
import java.util.Set;

public class NotifyService extends Service {
    private NotificationManager mNM;
    /**
     * Notification key; it stays "id" until an intent with a category arrives, and keeps the last
     * category seen for later starts of this same instance that carry none.
     */
    private String notificationid = "id";
    private String msg;
    public static final String INTENT_NOTIFY = "com.blundell.tut.service.INTENT_NOTIFY";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("NotifyService", "onCreate()");
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) { // This will be called whenever calling startService
        // The intent must carry extras or getExtras() returns null and this line throws; a missing
        // "message" just leaves msg null.
        msg = intent.getExtras().getString("message");
        LogTrace.d("NotifyService", "Received start id " + startId + ": " + intent + " msg: " + msg);
        // Display a notification in the systembar
        
        Set<String> set = intent.getCategories();
		if (set != null) {
			Iterator<String> iterator = set.iterator();
			if (iterator.hasNext()) {
				// Only the first category is used; category sets have no fixed order, so one
				// category per intent keeps the id predictable.
				notificationid = iterator.next();
			}
		}
        if (intent.getBooleanExtra(INTENT_NOTIFY, false))
            {
        	// Nothing is posted while the app is running.
        	if(Functions.isAppRunning(getApplicationContext()))
        		LogTrace.d("NotifyService", "No apilamos mensaje porque la aplicacion esta en ejecucion");
        	else
        		showNotification();
            }
        stopSelf();
        return START_NOT_STICKY;
    }

    private final IBinder mBinder = new ServiceBinder();
    /**
     * Class for clients to access. Because we know this service always runs in
     * the same process as its clients, we don't need to deal with IPC.
     */
    public class ServiceBinder extends Binder {
    	NotifyService getService() {
            return NotifyService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    private void showNotification() {
    	// the pending intent is what will be executed when the notification is selected
    	// here we are starting the activity
    	Intent resultIntent;
    	PendingIntent contentIntent;
    	CharSequence title = "BeALegendFootball";
    	int icon = R.drawable.app_icon;
        CharSequence text = (msg==null)?"":msg;
        LogTrace.d("NotifyService", "Preparando notificacion: " + text);

    	// Reached only when the one-argument check said the app is not running; this two-argument
    	// check then picks between bringing an existing task forward and starting a fresh one.
    	if(Functions.isAppRunning(getApplicationContext(), false)){
    		Intent mIntent = new Intent(this, UnityPlayerProxyActivity.class);
    		mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    		// Request code 0 with no flags means a matching existing PendingIntent is reused as it
    		// is.
    		contentIntent = PendingIntent.getActivity(this, 0, mIntent, 0);
    		LogTrace.d("NotifyService", "Aplicacion en segundo plano, la pasamos a primer plano.");
    	}else{
    		resultIntent = new Intent(this, UnityPlayerProxyActivity.class);
    		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    		stackBuilder.addParentStack(UnityPlayerProxyActivity.class);
    		stackBuilder.addNextIntent(resultIntent);
    		// The back stack lets the Back key go through the activity's declared parents instead
    		// of leaving the app.
    		contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    		LogTrace.d("NotifyService", "Aplicacion cerrada, la abrimos.");
    	}
        
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(icon).setContentTitle(title)
				.setContentText(text).setContentIntent(contentIntent).setAutoCancel(true);
		Notification notification = mBuilder.build();

        // The id is the category's hash, so two alarms of the same type, e.g. both "daily", share
        // one id and the newer notification replaces the older one.
        mNM.notify(notificationid.hashCode(), notification);
        stopSelf();
    }

}
