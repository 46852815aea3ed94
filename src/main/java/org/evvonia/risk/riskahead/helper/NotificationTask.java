/*
 * Runs one polling round for incident notifications. When notifications are enabled and the user
 * is logged in, it asks the service for a location and marks the service ready or not ready. When
 * a usable position exists, it queues an incident request covering the time since the last
 * notification. On every path it then reposts the service's positionTask on the service handler
 * after the configured poll interval, which keeps polling going.
 */
package org.evvonia.risk.riskahead.helper;

import android.os.Process;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;

class NotificationTask implements Runnable {

    final NotificationService service;

    NotificationTask(NotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        boolean notificationsEnabled = service.locationStore.getNotificationEnabled();
        int radius = service.locationStore.getNotificationRadius();
        // The setting is in minutes: 5 becomes 1000 * 300 = 300,000 ms. The int product passes
        // Integer.MAX_VALUE above 35,791 minutes, and a setting of 0 reposts with no delay.
        int pollFrequency = 1000 * (service.locationStore.getNotificationPollFreq() * 60);

        Log.d(this.toString(), "Run Notification Task. Notifications enabled = " + notificationsEnabled);

        if (notificationsEnabled && service.locationStore.isLoggedIn()) {

            service.requestLocation();

            // An exact 0 in either coordinate is treated as no position, so no request is sent and
            // the service is flagged as not ready.
            if (service.lastPosition == null || (service.lastPosition.latitude == 0 || service.lastPosition.longitude == 0)) {
                Log.d(NotificationService.logTag, "No position found. No notification send.");
                service.locationStore.setNotificationServiceReady(false);
            } else {
                service.locationStore.setNotificationServiceReady(true);

                String lastNotifyTime = "";

                // get the time of last received notification
                if (service.locationStore.getLastNotification().equals("")) {
                    // Until a notification time is stored, the last login time is sent as the time
                    // parameter.
                    lastNotifyTime = service.preferences.get("lastlogin_at");
                } else {
                    lastNotifyTime = service.locationStore.getLastNotification();
                }

                Log.d(
                        this.toString(),
                        "Lookup location with position: " + String.valueOf(service.lastPosition) + " Radius: " + radius + " PollFrequency: " + pollFrequency +
                                " lastNotifyTime: " + lastNotifyTime + " GPSActivated: " + service.locationStore.isGPSForNotificationsEnabled()
                );

                StringRequest stringRequest = service.buildIncidentRequest(
                        service.lastPosition.latitude,
                        service.lastPosition.longitude,
                        radius,
                        lastNotifyTime
                );
                // The request is queued under the tag "req_incidents", which lets it be looked up
                // or cancelled by that tag.
                AppController.getInstance().addToRequestQueue(stringRequest, "req_incidents");
            }
        }

        // Runs whether or not notifications are enabled, so the loop keeps polling. pollFrequency
        // is read before the checks, so a changed setting takes effect on the next round.
        service.handler.postDelayed(service.positionTask, pollFrequency);
    }

}
