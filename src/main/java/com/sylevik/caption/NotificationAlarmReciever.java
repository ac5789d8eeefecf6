/*
 * Alarm receiver that may post a daily caption tip and always schedules its own next run, so the
 * alarms form a chain. On each broadcast, if the device has Wi-Fi, cellular or VPN transport and
 * more than 16 hours separate now from the stored time, it shows the notification and sets the
 * next alarm 40 hours out. If online but within 16 hours, it checks again in 2 hours. If offline,
 * it retries in 30 minutes, and after any exception in 1 hour. showNotification reads mContext,
 * which onReceive sets first.
 */
package com.sylevik.caption;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.GregorianCalendar;

public class NotificationAlarmReciever extends BroadcastReceiver {
    SharedPreferences localSharedPreferences;
    SharedPreferences.Editor editor;


    Context mContext;


    /**
     * The tip is chosen by day of year modulo 5, so the array needs at least five entries.
     */
    String[] captionArray = {"A Good caption make your Pic appealing.","Add Caption in your Pics to make it adorable.","Caption are the beat way to express your feelings.","Don,t forget to add a good caption in your photo.","Make your Photos alive with Captions."};

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored so that showNotification and the scheduling code can use it.
        mContext = context;
        localSharedPreferences = context.getSharedPreferences("FAVORITEMESSAGES", Context.MODE_PRIVATE);
        editor = localSharedPreferences.edit();

        long myTime = System.currentTimeMillis();
        // Defaults to 0 when the key is absent, which makes the elapsed time exceed 16 hours.
        long storedLastTime = localSharedPreferences.getLong("PREVIOUSSTOREDTIME", 0);
        try {
            GregorianCalendar mCalendar = new GregorianCalendar();

            //Showing the notification if more than 16 hours have passed since the stored time...
            if(isInternetConnected(mContext)) {
                long timeOfAlarm;
                // 16 hours is 57,600,000 ms, and the 40-hour step is 144,000,000 ms; both fit in
                // int arithmetic.
                if ((myTime - storedLastTime) > (1000 * 60 * 60 * 16)) {
                    timeOfAlarm = mCalendar.getTimeInMillis() + (1000*60*60*40);
                    showNotification();
                    Log.i("APPTAG3", "Notification shown in Captions");
                } else {
                    timeOfAlarm = mCalendar.getTimeInMillis() + (1000*60*60*2);
                    Log.i("APPTAG3", "Notification Alarm Recevier in Captions Time Not completed.");
                }
                //Setting the Pending Intent
                Intent in = new Intent(mContext, NotificationAlarmReciever.class);
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                // The same target intent, request code 1 and FLAG_UPDATE_CURRENT give the same
                // PendingIntent, so set replaces any pending alarm instead of adding one;
                // PackageRemovedReceiver uses the same pair. RTC_WAKEUP fires at wall-clock time
                // even if the device sleeps.
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeOfAlarm, PendingIntent.getBroadcast(mContext, 1, in, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            else{
                //If internet not connected then alarm after half an hour...
                Log.i("APPTAG3","Notification Alarm Recevier in Captions internet not connected ");
                // The offline retry comes 30 minutes later, which is 1,800,000 ms.
                long timeOfAlarm = mCalendar.getTimeInMillis() + (1000 * 60 * 30);
                Intent in = new Intent(mContext, NotificationAlarmReciever.class);
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeOfAlarm, PendingIntent.getBroadcast(mContext, 1, in, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
        catch (Exception e)
        {
            Log.i("APPTAG3","Captions Admob ALARM Receiver  Exception "+e.getMessage());
            // After any failure in the branches above, a retry in one hour keeps the alarm chain
            // going.
            long timeOfAlarm = new GregorianCalendar().getTimeInMillis()  + (1000 * 60 * 60);
            Intent in = new Intent(mContext, NotificationAlarmReciever.class);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP,timeOfAlarm,PendingIntent.getBroadcast(mContext,1,in,PendingIntent.FLAG_UPDATE_CURRENT));

        }
    }




    /**
     * True only for Wi-Fi, cellular or VPN transport on the active network, and false when there
     * is no active network or only another transport. It checks which transport exists, not
     * whether the network reaches the internet.
     */
    public boolean isInternetConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivity != null) {
                NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        return true;
                    }
                }
            }
        }
        else {
            if (connectivity != null)
            {
                // Before Android M the older NetworkInfo type constants are compared instead.
                NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                    else if (activeNetwork.getType() == ConnectivityManager.TYPE_VPN) {
                        return true;
                    }
                }
            }
        }
        return false;
    }



    void showNotification(){
        // For example, day 37 gives index 2, the third tip, and the same tip is used all that day.
        int day = new GregorianCalendar().get(GregorianCalendar.DAY_OF_YEAR);
        int index = day%5;
        String content = captionArray[index];
        try
        {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            {
                // On Android O and later a notification must name an existing channel, so the
                // channel is created before posting; creating it again with the same id does not
                // duplicate it.
                NotificationChannel channel=new NotificationChannel("0000000123","channel", NotificationManager.IMPORTANCE_HIGH);
                NotificationCompat.Builder builder=new NotificationCompat.Builder(mContext,"0000000123")
                        .setContentTitle("Captions for Photos, Profile and Pics")
                        .setContentText(content)
                        .setContentIntent(PendingIntent.getActivity(mContext,0,new Intent(mContext,SplashActivity.class),0))
                        .setSmallIcon(R.drawable.icon)
                        .setAutoCancel(false)
                        .setOngoing(true);
                NotificationManager manager= (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);
                // The fixed id 10001 makes each new tip replace the previous notification rather
                // than stack.
                manager.notify(10001,builder.build());
            }
            else
            {
                //Creating the Notification Builder for devices below Android O
                NotificationCompat.Builder builder=new NotificationCompat.Builder(mContext)
                        .setContentTitle("Captions for Photos, Profile and Pics")
                        .setContentText(content)
                        .setContentIntent(PendingIntent.getActivity(mContext,0,new Intent(mContext,SplashActivity.class),0))
                        .setSmallIcon(R.drawable.icon)
                        .setAutoCancel(false)
                        .setOngoing(true);
                NotificationManager manager=(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(10001,builder.build());

            }
        }
        catch (Exception e)
        {
            // Failures are only logged; the exception does not reach onReceive, which still
            // schedules the next alarm.
            Log.i("APPTAG3","Ecxeption in ShowNotification"+e.getMessage());
        }
    }



}
