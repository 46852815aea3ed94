/*
 * Robolectric tests that check how NotificationService is scheduled and what its polls post,
 * against a RestStandIn server started fresh for each test. MainActivity setup and the boot
 * broadcast must each register a repeating alarm that starts the service. A poll at the device's
 * last GPS fix or at a stored chosen location must post a notification that counts nearby
 * incidents and opens MapsActivity. Incidents are added over HTTP, and the service's answer
 * arrives asynchronously, so the tests wait for it with TestSupport.waitFor and advance the main
 * looper clock to trigger repeat polls.
 */
package org.evvonia.risk.riskahead.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;

import org.evvonia.risk.riskahead.MainActivity;
import org.evvonia.risk.riskahead.MapsActivity;
import org.evvonia.risk.riskahead.TestSupport;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import riskserver.RestStandIn;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private RestStandIn server;
    private Application app;
    private JSONObject user;
    private LocationStore store;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    /**
     * Runs before each test, so every test has its own in-memory server and a logged-in user whose
     * uid and token can add incidents.
     */
    @Before
    public void logIn() throws Exception {
        server = TestSupport.startServer();
        user = TestSupport.loginUser(server, "anna", "anna@example.org", "secret123");
        app = RuntimeEnvironment.getApplication();
        store = new LocationStore(app);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Checks that the alarm repeats at the given interval in milliseconds and that its
     * PendingIntent starts NotificationService as a service.
     */
    private static void assertServiceAlarm(ShadowAlarmManager.ScheduledAlarm alarm, long interval) {
        assertEquals(interval, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(NotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void screenAndBootScheduleTheService() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Robolectric.buildActivity(MainActivity.class).setup();
        // 3 * 60 * 1000 = 180000 ms is the interval scheduled from MainActivity; the boot
        // broadcast below schedules 2 * 60 * 1000 = 120000 ms.
        assertServiceAlarm(alarms.getNextScheduledAlarm(), 3 * 60 * 1000);
        // Besides the alarm, MainActivity setup also starts the service at once.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        new RABroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertServiceAlarm(alarms.getNextScheduledAlarm(), 2 * 60 * 1000);
    }

    @Test
    public void pollAtDevicePositionPostsNotificationOpeningTheMap() throws Exception {
        Thread.sleep(1100); // incidents must be newer than the login (second resolution)
        TestSupport.addIncident(server, user, 52.520, 13.400);
        TestSupport.addIncident(server, user, 52.521, 13.401);
        // Without these permissions the service could not read the last known location set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5201);
        location.setLongitude(13.4001);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        Robolectric.buildService(NotificationService.class).create();
        // The poll's network answer comes in asynchronously, so the test waits rather than
        // asserting straight away.
        TestSupport.waitFor(() -> notifications.size() == 1);

        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Incidents nearby", notification.extras.getString(Notification.EXTRA_TITLE));
        // Both incidents count as near the fix at 52.5201, 13.4001, so the title and text take the
        // plural form.
        assertEquals("2 incidents reported near you", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MapsActivity.class.getName(), open.getComponent().getClassName());
        // The extra carries lat:lng of the last-added incident, which MapsActivity receives.
        assertEquals("52.521:13.401", open.getStringExtra(AppConfig.EXTRA_MESSAGE));
        // The service records a notification time after posting, which later polls compare
        // incidents against.
        assertFalse(store.getLastNotification().isEmpty());
    }

    @Test
    public void pollAtChosenLocationRepeatsAndStaysSilentWithoutNewIncidents() throws Exception {
        // With GPS turned off, the poll uses the chosen location, stored as the raw long bits of
        // each double.
        store.setGPSForNotificationsEnabled(false);
        store.setNotificationLocation(Double.doubleToLongBits(48.137), Double.doubleToLongBits(11.575));
        // A time far in the past makes both incidents newer than the last notification, so only
        // distance filters them.
        store.setLastNotification("2000-01-01 00:00:00");
        TestSupport.addIncident(server, user, 48.137, 11.575);
        TestSupport.addIncident(server, user, 52.520, 13.400);

        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        TestSupport.waitFor(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Incident nearby", notification.extras.getString(Notification.EXTRA_TITLE));
        // Only the incident at 48.137, 11.575 is counted; the Berlin one is far outside the
        // radius, which gives the singular text.
        assertEquals("1 incident reported near you", notification.extras.getString(Notification.EXTRA_TEXT));

        // Clearing the notifications lets each later size check count only what the next poll
        // posts.
        manager.cancelAll();
        Thread.sleep(1100); // the next incident must be newer than the stored notification time
        // Five minutes of looper time reaches the next repeat poll; the sleep and idle then let
        // its answer arrive before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());

        // A fresh incident, newer than the stored notification time, must make the following poll
        // post again.
        TestSupport.addIncident(server, user, 48.137, 11.575);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        TestSupport.waitFor(() -> notifications.size() == 1);

        manager.cancelAll();
        // After destroy no further polls may run, so the same steps as above must post nothing.
        service.destroy();
        Thread.sleep(1100);
        TestSupport.addIncident(server, user, 48.137, 11.575);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }
}
