/*
 * Tests ViewReportActivity, which shows one incident, against a RestStandIn server. setUp logs in
 * "reporter" and has it report an incident at 52.52, 13.40. Tests that call loginUser again for
 * "viewer" act as that other user; the rest act as the reporter. The screen is opened with the
 * incident id in the MESSAGE extra, and the tests wait on text fields that fill only once the
 * server has answered.
 */
package org.evvonia.risk.riskahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import riskserver.RestStandIn;

/**
 * Issue 8: viewing one incident against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewReportActivityTest {
    private static final String EXTRA = "org.evvonia.risk.riskahead.MESSAGE";

    private RestStandIn server;
    private JSONObject reporter;
    /**
     * Id of the incident created in setUp, read from the add answer's msg.id.
     */
    private int incidentId;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        reporter = TestSupport.loginUser(server, "reporter", "reporter@example.org", "secret123");
        incidentId = TestSupport.addIncident(server, reporter, 52.52, 13.40).getJSONObject("msg").getInt("id");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() returns before the server answers, so this waits until the reporter name shows,
     * which the tests treat as the sign that the incident has loaded.
     */
    private ViewReportActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewReportActivity.class).putExtra(EXTRA, incidentId);
        ViewReportActivity activity = Robolectric.buildActivity(ViewReportActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> text(activity, R.id.txt_viewreport_reportedfrom).length() > 0);
        return activity;
    }

    private static String text(ViewReportActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits on the shown score rather than on the click, since the points are set from the
     * server's answer.
     */
    private void clickAndWait(ViewReportActivity activity, int id, String score) throws Exception {
        activity.findViewById(id).performClick();
        TestSupport.waitFor(() -> text(activity, R.id.txt_viewreport_points).equals(score));
    }

    /** The geocoder answers every position with one address, and notes the thread that asked. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Overwritten on every geocoder call; it is true when the latest call ran on the main
         * thread.
         */
        static boolean askedOnMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            askedOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Alexanderplatz 1");
            address.setCountryName("Germany");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void showsTheFieldsOfTheIncident() throws Exception {
        TestSupport.loginUser(server, "viewer", "viewer@example.org", "secret123");

        ViewReportActivity activity = open();

        // The incident was added with fid_incident 1, and for that the screen must show the first
        // entry of the main category array.
        assertEquals(activity.getResources().getStringArray(R.array.cat_situation_main)[0], text(activity, R.id.txt_viewreport_incidentcategory));
        assertEquals("reporter", text(activity, R.id.txt_viewreport_reportedfrom));
        // The position text arrives after the other fields because the address lookup runs off the
        // main thread; its two address lines are joined by a newline.
        TestSupport.waitFor(() -> text(activity, R.id.txt_viewreport_position).equals("Alexanderplatz 1\nGermany"));
        // the geocoder may go to the network: never on the main thread
        assertFalse(OneAddressGeocoder.askedOnMainThread);
        assertEquals("0", text(activity, R.id.txt_viewreport_points));
        assertEquals(activity.getString(R.string.txt_viewreport_noinput), text(activity, R.id.txt_viewreport_etcetc));
        // The footer, which the reporter sees in reporterDeletesTheIncident, is hidden for the
        // viewer.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutFooter).getVisibility());
    }

    @Test
    public void votesFollowTheServerPoints() throws Exception {
        TestSupport.loginUser(server, "viewer", "viewer@example.org", "secret123");
        ViewReportActivity activity = open();

        // A second upvote by the same user withdraws it (1 to 0). A downvote then gives -1, and an
        // upvote after that switches the score to 1.
        clickAndWait(activity, R.id.btn_viewreport_upvote, "1");
        clickAndWait(activity, R.id.btn_viewreport_upvote, "0");
        clickAndWait(activity, R.id.btn_viewreport_downvote, "-1");
        clickAndWait(activity, R.id.btn_viewreport_upvote, "1");
        // Checked as the reporter: after the switch from down to up, the server must hold exactly
        // one upvote.
        assertEquals(1, TestSupport.post(server, "/api/v1/auth/incidents/get/incidentid/", "uid", reporter.getString("id"),
                "token", reporter.getString("accesskey"), "incidentid", Integer.toString(incidentId))
                .getJSONObject("msg").getInt("upvoted"));
    }

    @Test
    public void votingOnOwnIncidentShowsAnError() throws Exception {
        // There is no second login here, so the stored user is the reporter, and the vote is
        // refused with a toast.
        ViewReportActivity activity = open();

        activity.findViewById(R.id.btn_viewreport_upvote).performClick();

        assertEquals(activity.getString(R.string.txt_errormsg_cannotvoteowninc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voteTappedBeforeTheIncidentLoadedSendsNothing() throws Exception {
        TestSupport.loginUser(server, "viewer", "viewer@example.org", "secret123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewReportActivity.class).putExtra(EXTRA, incidentId);
        // Only create() runs and nothing is idled, so the incident's data has not arrived when the
        // button is tapped.
        ViewReportActivity activity = Robolectric.buildActivity(ViewReportActivity.class, intent).create().get();

        activity.findViewById(R.id.btn_viewreport_upvote).performClick();
        TestSupport.waitFor(() -> text(activity, R.id.txt_viewreport_reportedfrom).length() > 0);

        // The early tap must neither show a message nor send a vote, so the score is still 0 once
        // the incident has loaded.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(activity, R.id.txt_viewreport_points));
    }

    @Test
    public void reporterDeletesTheIncident() throws Exception {
        ViewReportActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutFooter).getVisibility());

        activity.findViewById(R.id.btn_viewreport_delete).performClick();
        // Confirms the delete dialog; the request's answer then arrives on the main looper, which
        // waitFor drives until a toast appears.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.txt_success_incidentdel), ShadowToast.getTextOfLatestToast());
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The server keeps the incident but with status 0. A bounds query from 52,13 to 53,14,
        // which contains the incident's position, no longer lists it as active.
        assertEquals(0, TestSupport.post(server, "/api/v1/auth/incidents/get/incidentid/", "uid", reporter.getString("id"),
                "token", reporter.getString("accesskey"), "incidentid", Integer.toString(incidentId))
                .getJSONObject("msg").getInt("status"));
        assertEquals(0, TestSupport.post(server, "/api/v1/auth/incidents/get/activefrombound/", "uid", reporter.getString("id"),
                "token", reporter.getString("accesskey"), "nelat", "53", "nelng", "14", "swlat", "52", "swlng", "13")
                .getJSONArray("msg").length());
    }

    @Test
    public void reporterAndPositionButtonsOpenProfileAndMap() throws Exception {
        TestSupport.loginUser(server, "viewer", "viewer@example.org", "secret123");
        ViewReportActivity activity = open();

        activity.findViewById(R.id.btn_viewreport_user).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.btn_viewreport_position).performClick();
        // Each click starts one activity, so the intents are taken in click order.
        Intent map = shadowOf(activity).getNextStartedActivity();

        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(reporter.getString("id"), profile.getStringExtra(EXTRA));
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map gets "latitude:longitude", with 13.40 written as 13.4, the form Double.toString
        // gives.
        assertEquals("52.52:13.4", map.getStringExtra(EXTRA));
    }
}
