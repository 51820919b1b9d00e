/*
 * Each time this receiver gets a broadcast, it schedules the same repeating AlarmaReceiver
 * broadcast as ProgramaPrincipal, with the same intent, request code 0 and FLAG_CANCEL_CURRENT.
 */
package com.lorlavio.falces;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ReceiverBoot extends BroadcastReceiver
{	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
				
		Calendar hoy = GregorianCalendar.getInstance();
        Intent intentAlarma = new Intent(context, AlarmaReceiver.class);
        PendingIntent alarmaRecurrente = PendingIntent.getBroadcast(context, 0, intentAlarma, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // First trigger is now, then every 7,200,000 ms (two hours).
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, hoy.getTime().getTime(), 2 * 60 * 60 * 1000, alarmaRecurrente );
	}

}
