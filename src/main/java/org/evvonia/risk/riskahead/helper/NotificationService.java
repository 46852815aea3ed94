/*
 * Runs a background service that reports nearby incidents as a system notification. On creation it
 * sets up a notification channel, opens a LocationStore, reads the user details into preferences
 * and runs positionTask once. requestLocation fills lastPosition, either from a live GPS or
 * network fix written into the store or from the saved position. buildIncidentRequest builds a
 * POST request whose success handler parses the JSON reply and calls showIncidentNotification.
 * That method posts one notification that opens MapsActivity and records when it did so.
 * locationManager and locationListener are shared between requestLocation, the inner listener,
 * stopLocationUpdates and onDestroy.
 */
package org.evvonia.risk.riskahead.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.evvonia.risk.riskahead.MapsActivity;
import org.evvonia.risk.riskahead.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nachrichtenservice, prüft alle xx Minuten, ob Gefahren in der Nähe ein anderer User
 * gemeldet hat.
 */
public class NotificationService extends Service {
    /**
     * Tag used for every Logcat and Crashlytics entry from this service and its inner listener.
     */
    static final String logTag = NotificationService.class.getSimpleName();

    /**
     * Set in onCreate; showIncidentNotification relies on it, so it must exist before any
     * notification is posted.
     */
    NotificationManager notificationManager;
    /**
     * Created in onCreate from the application context; it holds the stored location, the ready
     * flag and the last-notification time.
     */
    public LocationStore locationStore;
    /**
     * User details read from the LocationStore in onCreate.
     */
    public HashMap<String, String> preferences;

    /** Standort */
    private static int locationUpdates = 0;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Set by requestLocation, either from the store after a fresh fix or from the saved last known
     * position.
     */
    LatLng lastPosition;

    /** Handler bietet eine Möglichkeit zum Ausführen und verarbeiten von Runnables */
    Handler handler = new Handler();
    /**
     * Runnable zur Ausführung unserer Tasks
     */
    Runnable positionTask = new NotificationTask(this);

    /**
     * The lint warning is suppressed because the fine and coarse permissions are checked by hand
     * just below, before any location call.
     */
    @SuppressLint("MissingPermission")
    final void requestLocation() {
        // Logs whether location for notifications is enabled before any provider is used.
        Log.d(logTag, "Trying to get a position. GPS enabled: " + locationStore.isGPSForNotificationsEnabled());

        // When location for notifications is off, no provider is touched and the stored position
        // is used instead.
        if (locationStore.isGPSForNotificationsEnabled()) {
            // Both fine and coarse permission must be granted; if either is missing nothing
            // happens and lastPosition keeps its old value.
            if (ContextCompat.checkSelfPermission(NotificationService.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(NotificationService.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // The manager and a new listener are created on each call, because
                // stopLocationUpdates sets both fields to null.
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

                // create listener for location updates
                locationListener = new LocationUpdateListener();

                // GPS is preferred; the network provider is tried only when GPS is disabled.
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // Nothing is requested when both providers are disabled, so lastPosition stays
                // unchanged.
                if (isGPSEnabled) {
                    // Logs that the GPS provider was found.
                    Log.d(logTag, "Locationservice enabled - GPS Provider Found");

                    // Asks for updates at most every 60000 ms (one minute) and only after a move
                    // of at least 10 m.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 60000, 10, locationListener);

                    // Logs that GPS updates were requested.
                    Log.d(logTag, "GPS Provider enabled");

                    // Guards the last-known lookup on the manager created above.
                    if (locationManager != null) {
                        // Reads the provider's cached fix, which may be null when the device has
                        // no recent one.
                        Location lastKnownGpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        // With no cached fix, the listener stays registered and the position
                        // arrives later through onLocationChanged.
                        if (lastKnownGpsLocation != null) {
                            // Logs that a cached GPS fix was found.
                            Log.d(logTag, "Last known position found from GPS Provider");
                            // A cached fix is enough, so the listener registered just above is
                            // removed at once and the manager reference is cleared.
                            stopLocationUpdates();

                            // Latitude and longitude are handed to the store as the raw IEEE 754
                            // bit patterns of the doubles, held in longs.
                            locationStore.setLocation(
                                    Double.doubleToRawLongBits(lastKnownGpsLocation.getLatitude()),
                                    Double.doubleToRawLongBits(lastKnownGpsLocation.getLongitude()));

                            // lastPosition is read back from the store rather than built from the
                            // Location object.
                            this.lastPosition = locationStore.getLocation();
                            // The ready flag is set only when a real fix has been stored.
                            locationStore.setNotificationServiceReady(true);
                        }
                    }
                } else {
                    // Network fallback; it follows the same steps as the GPS branch.
                    boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (isNetworkEnabled) {
                        // Logs that the network provider was found.
                        Log.d(logTag, "Locationservice enabled - Network Provider Found");
                        // Requests network updates with the same interval and distance limits as
                        // the GPS branch.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER, 60000, 10, locationListener);
                        // Logs that network updates were requested.
                        Log.d(logTag, "Network Provider enabled");

                        // Guards the last-known lookup on the manager created above.
                        if (locationManager != null) {
                            // Reads the network provider's cached fix, which may be null.
                            Location lastKnownLocation =
                                    locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            // With no cached fix, the network listener stays registered and
                            // onLocationChanged stores the next fix.
                            if (lastKnownLocation != null) {
                                // Logs that a cached network fix was found.
                                Log.d(logTag, "Last known position found from Network Provider");
                                // A cached fix is enough, so the network listener is removed at
                                // once and both references are cleared.
                                stopLocationUpdates();

                                // Stores the network fix as raw bit patterns, the same way as the
                                // GPS branch.
                                locationStore.setLocation(
                                        Double.doubleToRawLongBits(lastKnownLocation.getLatitude()),
                                        Double.doubleToRawLongBits(lastKnownLocation.getLongitude()));

                                // lastPosition is read back from the store, as in the GPS branch.
                                this.lastPosition = locationStore.getLocation();
                                // Marks the service ready now that a network fix is stored.
                                locationStore.setNotificationServiceReady(true);
                            }
                        }
                    }
                }
            }
        } else {
            // get last known position from saved position
            this.lastPosition = locationStore.getLastKnownPosition();
        }
    }

    /**
     * Stop location updates to not drain battery.
     */
    private void stopLocationUpdates() {
        // Clearing both fields makes a second call a no-op; onDestroy then finds nothing left to
        // remove.
        if (locationManager != null && locationListener != null) {
            // Remove the listener you previously added
            locationManager.removeUpdates(locationListener);
            // Clearing the listener means any later registration has to build a new one.
            locationListener = null;
            // Clearing the manager as well makes requestLocation fetch it again on its next call.
            locationManager = null;
        }
    }

    /**
     * Runs once when the service is created.
     */
    @Override
    public void onCreate() {
        // Fetches the system notification manager before the channel is created and before any
        // notification is posted.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Since Android 8 a notification is shown only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel id must match the one passed to the builder in
            // showIncidentNotification, or the notification has no channel.
            notificationManager.createNotificationChannel(new NotificationChannel("MyChannelId_01",
                    getString(R.string.txt_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The store and preferences are set up before the task runs, because the task may use them
        // at once.
        locationStore = new LocationStore(getApplicationContext());
        // User details are read once here and kept in preferences.
        preferences = locationStore.getUserDetails();

        // Logs that the service is created and the task is about to start.
        Log.d(logTag, "NotificationService created. Starting notification task...");

        // Runs the first cycle directly, on the main thread, inside onCreate.
        this.positionTask.run();
    }

    /**
     * Binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Called when the service stops.
     */
    @Override
    public void onDestroy() {
        // The task re-posts itself; a stopped service must not poll on.
        handler.removeCallbacks(positionTask);
        // Location updates that are still registered, for example while no fix has arrived yet,
        // are removed here.
        if (this.locationManager != null) {
            // Removal is attempted only when a listener is still set.
            if (this.locationListener != null) {
                //noinspection MissingPermission
                this.locationManager.removeUpdates(this.locationListener);
            }
        }
        // The parent's cleanup runs after the callbacks and location updates are removed.
        super.onDestroy();
        // Logs that the service was destroyed.
        Log.d(logTag, "Destroy NotificationService");
    }

    /**
     * Sending a volley request to the central server and retrieving the response
     * dedicated for critical incidents
     *
     * @param latitude
     * @param longitude
     * @param radius
     * @param time
     */
    final StringRequest buildIncidentRequest(Double latitude, Double longitude, int radius, String time) {
        // The coordinates, radius and time are passed to IncidentRequest, which uses them to build
        // the POST body.
        return new IncidentRequest(this,
                Request.Method.POST,
                "https://www.riskahead.de/api/v1/auth/incidents/get/boundandtime/",
                // listener
                response -> {
                    // Logs the raw response text.
                    Log.d(logTag, "Incident notifications: " + response);
                    // A malformed reply lands in the catch below, and no notification is shown.
                    try {
                        // Volley delivers the body as a String; it must be one JSON object with a
                        // boolean "error" field.
                        JSONObject responseJson = new JSONObject((String) response);
                        // On success, "msg" must be an array of incident objects.
                        if (!responseJson.getBoolean("error")) {
                            JSONArray incidentsJson = responseJson.getJSONArray("msg");
                            // anzahl gefahren anzeigen
                            showIncidentNotification(incidentsJson);
                        } else {
                            // On failure, the server's text is in "error_msg".
                            String error = responseJson.getString("error_msg");
                            // A reply that no incidents were found is an expected result, so it is
                            // logged at INFO; any other server error is logged at ERROR.
                            if (error.contains("No incidents found in given area and from time")) {
                                // Records the expected "no incidents" reply at INFO level.
                                Crashlytics.log(Log.INFO, logTag,
                                        "Error getting incident notification (server returned error): " + error);
                            } else {
                                // Records any other server error at ERROR level.
                                Crashlytics.log(Log.ERROR, logTag,
                                        "Error getting incident notification (server returned error): " + error);
                            }
                        }
                    } catch (JSONException e) {
                        // A missing field or a body that is not JSON is only logged; the service
                        // keeps running.
                        Crashlytics.log(Log.ERROR, logTag, "JSONException caught");
                        // Sends the exception to Crashlytics as well.
                        Crashlytics.logException(e);
                    }
                },
                // error
                error -> Crashlytics.log(Log.ERROR, logTag,
                        "Error getting incident notification: " + error.getMessage()),
                latitude,
                longitude,
                radius,
                time
        );
    }

    /**
     * Show incident notification
     *
     * @param incidentArray the incidents as JSON
     */
    private void showIncidentNotification(JSONArray incidentArray) {
        // Holds the notification title, chosen by the incident count.
        String title;
        // Holds the notification body text.
        String context;

        // Exactly one incident uses the singular strings; zero or several use the plural ones.
        if (incidentArray.length() == 1) {
            // Singular title for a single incident.
            title = this.getString(R.string.txt_notification_title);
            // The count is put before the text, so three incidents give "3 " followed by the
            // plural text.
            context = incidentArray.length() + " " + this.getString(R.string.txt_notification_context);
        } else {
            // Plural title for zero or several incidents.
            title = this.getString(R.string.txt_notification_title_multi);
            // Plural body text with the count in front.
            context = incidentArray.length() + " " + this.getString(R.string.txt_notification_context_multi);
        }

        // Uses the same channel id as the one created in onCreate.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "MyChannelId_01");
        // Sets the small icon shown in the status bar.
        mBuilder.setSmallIcon(R.drawable.logo_380);
        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);
        // Sets the title chosen above.
        mBuilder.setContentTitle(title);
        // Sets the body text chosen above.
        mBuilder.setContentText(context);

        // Open App upon click
        Intent resultIntent = new Intent(this, MapsActivity.class);

        // If the coordinates can't be read, the notification is still posted, just without the
        // extra.
        try {
            // Passes the last incident in the array as "latitude:longitude"; for example, 52.5 and
            // 13.4 give "52.5:13.4".
            resultIntent.putExtra("org.evvonia.risk.riskahead.MESSAGE",
                    incidentArray.getJSONObject(incidentArray.length()-1).getDouble("latitude") +
                            ":" + incidentArray.getJSONObject(incidentArray.length()-1).getDouble("longitude"));
        } catch (JSONException e) {
            // An empty array makes index -1 invalid, so the lookup throws and ends up here.
            Crashlytics.log(Log.ERROR, logTag, "JSONException caught");
            // Sends the exception to Crashlytics.
            Crashlytics.logException(e);
        }

        // This ensures that navigating backward from the Activity leads out of
        // your app to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds MapsActivity's declared parent activities beneath it in the back stack.
        stackBuilder.addParentStack(MapsActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 is fixed; FLAG_UPDATE_CURRENT puts the new extra into any existing
        // PendingIntent, and FLAG_IMMUTABLE stops others from changing it.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Tapping the notification fires this PendingIntent.
        mBuilder.setContentIntent(resultPendingIntent);
        // The id is always 1, so each new notification replaces the one before it.
        notificationManager.notify(1, mBuilder.build());

        // Set lastNotified to current date time
        Calendar c = Calendar.getInstance();
        // Locale.US keeps the digits ASCII whatever the device locale, giving text in the form
        // yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Formats the current time with that pattern.
        String lastNotified = df.format(c.getTime());

        // The time is stored only after notify has been called.
        locationStore.setLastNotification(lastNotified);
    }

    /**
     * Inheritance of LocationListener to listen to etwaige Änderungen des User Kurses
     */
    private class LocationUpdateListener implements LocationListener {

        /**
         * Called for each fix that passes the interval and distance limits.
         */
        @Override
        public void onLocationChanged(Location location) {
            // Logs the count before it is incremented.
            Log.d(logTag, "onLocationChanged: " + locationUpdates);
            // Each fix overwrites the stored location, again as raw bit patterns.
            locationStore.setLocation(
                    Double.doubleToRawLongBits(location.getLatitude()),
                    Double.doubleToRawLongBits(location.getLongitude())
            );
            // Sets the ready flag on every fix.
            locationStore.setNotificationServiceReady(true);

            // Around 3 retries
            if (locationUpdates > 3) {
                // Removes the updates and clears both fields.
                stopLocationUpdates();
            }
            // The counter is static, so a later listener starts above 3 and stops after its first
            // fix.
            locationUpdates++;
        }

        /**
         * Left empty; disabling a provider does not change the stored location.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }

        /**
         * Left empty; enabling a provider does not start new updates.
         */
        @Override
        public void onProviderEnabled(String provider) {
        }

        /**
         * Left empty; status changes are ignored.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
