package org.evvonia.risk.riskahead.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * BroadcastReceiver, welcher Intent-Broadcasts empfängt und den Alarm mit NotificationService als PendingIntent
 * startet.
 */
public class RABroadcastReceiver extends BroadcastReceiver {
    private static final String logTag = RABroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // check intent
        if (intent.getAction() != null) {
            String action = intent.getAction();

            // if this is called by BOOT_COMPLETED intent, give the notification service a kick again
            if(action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                Log.d(logTag, "BroadcastReceiver received intent");

                // create pending intent with the same intent from the service
                Intent service = new Intent(context, NotificationService.class);
                PendingIntent pending = PendingIntent.getService(context,
                        0, service, PendingIntent.FLAG_IMMUTABLE);

                // create alarm manager
                // start in 2 mins again, then repeat inexactly every 2 mins
                long time = System.currentTimeMillis() + 2 * 60 * 1000;
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                if (alarm != null) {
                    // RTC does not wake a sleeping device, and inexact repeating lets the system
                    // batch and shift each two-minute start.
                    alarm.setInexactRepeating(AlarmManager.RTC, time,
                            2 * 60 * 1000, pending);
                } else {
                    Crashlytics.log(Log.ERROR, logTag, "Could not get AlarmManager");
                }

                Log.v(logTag, "AlarmManager gesetzt");
            }
        }
    }
}
