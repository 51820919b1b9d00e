package com.lorlavio.murchante;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Re-arms the same 2-hour alarm as ProgramaPrincipal. The same request code and intent replace any
 * existing one, so it does not duplicate.
 */
public class ReceiverBoot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cogemos esta información para la apertura del servicio del checkeo de actividades de 24 horas y 2 horas respectivamente de cada actividad.
        Calendar hoy = GregorianCalendar.getInstance();
        Intent intentAlarma = new Intent(context, AlarmaReceiver.class);
        PendingIntent alarmaRecurrente = PendingIntent.getBroadcast(context, 0, intentAlarma, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, hoy.getTime().getTime(), 2 * 60 * 60 * 1000, alarmaRecurrente);
    }
}
