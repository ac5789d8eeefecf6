/*
 * Exercises the reminder alarm receiver and the package receiver by sending real broadcasts and
 * idling the main looper. setUp gives the active network Wi-Fi capabilities, and send records the
 * time just before each broadcast. assertNextAlarm then measures the next scheduled alarm from
 * that time and checks that it targets the reminder receiver. The tests cover a shown reminder, a
 * postponed one and the one-minute alarm after a package is added or removed.
 */
package com.sylevik.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The reminder alarm and the package receiver, run through broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    static final long MINUTE = 60 * 1000L;
    /**
     * MINUTE is 60,000 ms and HOUR 3,600,000 ms.
     */
    static final long HOUR = 60 * MINUTE;
    Application app;
    ConnectivityManager connectivity;
    long sent;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Gives the active network Wi-Fi transport, so the receiver sees a working network unless
        // a test clears it.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
    }

    void send(Intent intent) {
        // Taken before sending, so alarm delays are measured from just before the receiver ran.
        sent = System.currentTimeMillis();
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void alarm() {
        send(new Intent(app, NotificationAlarmReciever.class));
    }

    Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10001);
    }

    /** The next alarm goes off `after` from when the broadcast was sent, and reaches the reminder. */
    void assertNextAlarm(long after) {
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        long delay = next.getTriggerAtMs() - sent;
        // The delay may exceed the expected one by under 5 seconds: with after at 2 hours,
        // 7,200,000 ms, a trigger 7,200,800 ms after sending passes.
        assertTrue("alarm " + delay + " ms on", delay >= after && delay < after + 5000);
        assertEquals(NotificationAlarmReciever.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reminderShowsAfterSixteenHoursWithANetwork() {
        alarm();
        Notification shown = notification();
        assertEquals("Captions for Photos, Profile and Pics", shown.extras.getString(Notification.EXTRA_TITLE));
        int day = new GregorianCalendar().get(GregorianCalendar.DAY_OF_YEAR);
        // The text is picked by day of year modulo 5, so on day 42 it is captionArray[2].
        assertEquals(new NotificationAlarmReciever().captionArray[day % 5], shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the reminder opens SplashActivity.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // After a shown reminder the next alarm is set 40 hours on.
        assertNextAlarm(40 * HOUR);
    }

    @Test
    public void reminderWaitsWhileTheAppWasOpenedRecentlyOrTheNetworkIsDown() {
        // Storing the current time makes the app look opened just now.
        app.getSharedPreferences("FAVORITEMESSAGES", 0).edit()
                .putLong("PREVIOUSSTOREDTIME", System.currentTimeMillis()).commit();
        alarm();
        assertNull(notification());
        // No reminder is shown, and it is retried in 2 hours.
        assertNextAlarm(2 * HOUR);

        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), null);
        alarm();
        // With no network capabilities the retry comes after 30 minutes.
        assertNextAlarm(30 * MINUTE);
    }

    @Test
    public void packageAddedOrRemovedSchedulesTheReminderInAMinute() {
        for (String action : new String[] {Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED}) {
            // As the system does: resolve the manifest's receivers, then deliver to each.
            Intent intent = new Intent(action, Uri.parse("package:com.example.jokes"));
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
            // The manifest must declare exactly one receiver for each action,
            // PackageRemovedReceiver.
            assertEquals(1, receivers.size());
            assertEquals(PackageRemovedReceiver.class.getName(), receivers.get(0).activityInfo.name);
            // The intent is sent explicitly to the resolved class, so that receiver gets it
            // directly.
            send(intent.setClassName(app, receivers.get(0).activityInfo.name));
            // Either action schedules the reminder one minute on.
            assertNextAlarm(MINUTE);
        }
    }
}
