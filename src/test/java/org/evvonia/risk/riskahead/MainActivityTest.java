/*
 * Checks that the home screen shows the number of incidents the server reports, asks again every
 * AppConfig.UPDATE_COUNT_INTERVAL milliseconds while resumed, stops asking once paused, and
 * formats large totals with a thousands separator. Network answers arrive on another thread, so
 * the test polls with TestSupport.waitFor and drives the scheduled refresh by advancing the paused
 * main looper.
 */
package org.evvonia.risk.riskahead;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.evvonia.risk.riskahead.helper.AppConfig;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import riskserver.RestStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private RestStandIn server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homeShowsIncidentCountAndRefreshesOnlyWhileResumed() throws Exception {
        server = TestSupport.startServer();
        JSONObject user = TestSupport.loginUser(server, "anna", "anna@example.org", "secret123");
        TestSupport.addIncident(server, user, 52.52, 13.40);

        // setup() runs create, start and resume, so the first count request and the periodic
        // refresh are both already under way.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView count = controller.get().findViewById(R.id.txt_main_incidents);
        TestSupport.waitFor(() -> "1".equals(count.getText().toString()));

        TestSupport.addIncident(server, user, 52.52, 13.40);
        // Advancing the main looper clock by exactly one interval fires the scheduled refresh,
        // which finds the second incident.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.UPDATE_COUNT_INTERVAL));
        TestSupport.waitFor(() -> "2".equals(count.getText().toString()));

        controller.pause();
        TestSupport.addIncident(server, user, 52.52, 13.40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.UPDATE_COUNT_INTERVAL));
        // After pause, the interval passes again; the sleep and the final idle give a request that
        // was started anyway time to answer and be posted, so a count of 3 would show up here.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", count.getText().toString());

        // Calling showIncidentTotal with a hand-made body checks the formatting alone: 12345 is
        // shown as "12,345".
        controller.get().showIncidentTotal(new JSONObject("{\"total\":12345}"));
        assertEquals("12,345", count.getText().toString());
    }
}
