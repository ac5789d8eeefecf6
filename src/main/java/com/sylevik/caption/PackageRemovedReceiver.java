/*
 * On any broadcast it receives, schedules NotificationAlarmReciever to fire one minute later. It
 * logs the event first.
 */
package com.sylevik.caption;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.GregorianCalendar;

public class PackageRemovedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("APPTAG","Package removed or Added in Captions");
        long timeOfAlarm = new GregorianCalendar().getTimeInMillis()  + (1000 * 60 );
        Intent in = new Intent(context, NotificationAlarmReciever.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The intent and request code 1 match the receiver's own alarms, so this replaces any
        // pending alarm in that chain.
        alarmManager.set(AlarmManager.RTC_WAKEUP,timeOfAlarm,PendingIntent.getBroadcast(context,1,in,PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
