package com.valtavo.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valtavo.BeALegendFootball.util.LogTrace;

import java.util.Calendar;

/**
 * Builds one alarm request for a notification type and, when run, either schedules it or cancels
 * it. Every request for the same type maps to the same PendingIntent, so a new one replaces the
 * old.
 */
public class AlarmTask implements Runnable{
     // The date selected for the alarm
    private final Calendar date;
     // The android system alarm manager
    private final AlarmManager am;
     // Your context to retrieve the alarm manager from
    private final Context context;

    private final String msg;
    
    private final String tipo;
    
    private boolean cancel;
    
    public AlarmTask(Context context, String tipo) {
    	// Cancel-only task. The date and message are placeholders that are never scheduled,
    	// because the cancel flag set below skips am.set.
    	this(context, tipo, Calendar.getInstance(), "Cancelacion");
    	this.cancel = true;
    }

    public AlarmTask(Context context, String tipo, Calendar date, String msg) {
        this.context = context;
        this.am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.msg = msg;
        this.date=date;
        this.tipo=tipo;
        this.cancel = false;
    }

    @Override
    public void run() {
        // Request to start are service when the alarm date is upon us
        // We don't start an activity as we just want to pop up a notification into the system bar not a full activity
        Intent intent = new Intent(context, NotifyService.class);
        intent.putExtra(NotifyService.INTENT_NOTIFY, true);
        // The type is added as a category, and intent equality counts categories. That keeps each
        // type's PendingIntent apart even though the request code is always 0.
        intent.addCategory(tipo);
        intent.putExtra("message", msg);
        // An existing matching PendingIntent is reused; FLAG_UPDATE_CURRENT refreshes its message extra.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        // Sets an alarm - note this alarm will be lost if the phone is turned off and on again
        am.cancel(pendingIntent);
        if(!cancel){
	        am.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent);
	        LogTrace.d("Ajustado mensaje push local tipo = '" + tipo + "' msg='" + msg + "'");
        }else{
        	LogTrace.d("El mensaje push local tipo = '" + tipo + "' ha quedado cancelado");
        }
    }
}
