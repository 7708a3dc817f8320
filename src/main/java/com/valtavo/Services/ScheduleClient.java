package com.valtavo.Services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Calendar;

/**
 * This client class helps communicate with {@link ScheduleService} 
 */
public class ScheduleClient {

    /**
     * Null until the connection is made, and again after a disconnect. Calls made meanwhile are
     * stored or dropped.
     */
    private ScheduleService mBoundService;
    private Context mContext;
    private boolean mIsBound;
    private Calendar date;
    private String msg;
    private String tipo;




    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((ScheduleService.ServiceBinder) service).getService();
            // Replays the last request stored before the bind finished. The type may be null if
            // none was stored.
            if (date!=null && msg!=null)
                mBoundService.setAlarm(tipo, date, msg);
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    public ScheduleClient(Context context){
        mContext = context;
    }
    
    public void doBindService() {
        // Establish a connection with the service. We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process (and thus won't be
        // supporting component replacement by other applications).
        mIsBound = mContext.bindService(new Intent(mContext, ScheduleService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only the most recent request is kept. Several calls made before connecting deliver just the
     * last one.
     */
    public void setAlarmForNotification(String tipo, Calendar calendar, String message){
        // Store the date for now, it will be used when the service is connected
        this.tipo = tipo;
        this.date = calendar;
        this.msg = message;
    	// When the service is connected this will be used, otherwise ignored, a little hacky but it will do
        if (mBoundService != null)
            mBoundService.setAlarm(tipo, date, msg);
    }
    
    /**
     * Unlike setting an alarm, a cancel is not stored, so it is lost if the service is not yet
     * bound.
     */
    public void cancelAlarm(String tipo){
    	if (mBoundService != null)
            mBoundService.cancelAlarm(tipo);
    }

    public void doUnbindService() {
        // Guards against unbinding twice or unbinding a connection that never bound, which would
        // throw.
        if (mIsBound) {
            // Detach our existing connection.
            mContext.unbindService(mConnection);
            mIsBound = false;
        }
    }
}
