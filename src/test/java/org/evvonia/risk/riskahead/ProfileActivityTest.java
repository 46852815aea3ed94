/*
 * Checks ProfileActivity against the server from TestSupport, both for the signed-in user's own
 * profile and for another user's. setUp logs in a reporter, adds one incident and posts a
 * subscription purchase for that user. open starts the screen and waits until the points text is
 * filled, because the statistics arrive by network. list selects a tab and waits until its page's
 * ListView has an adapter, after which rows are built through the adapter and clicked as a tap
 * would.
 */
package org.evvonia.risk.riskahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.evvonia.risk.riskahead.helper.AppController;
import org.evvonia.risk.riskahead.helper.LocationStore;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import riskserver.RestStandIn;

/**
 * Issue 10: the profile screen (own and another user's) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private static final String EXTRA = "org.evvonia.risk.riskahead.MESSAGE";

    private RestStandIn server;
    private JSONObject reporter;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        reporter = TestSupport.loginUser(server, "reporter", "reporter@example.org", "secret123");
        TestSupport.addIncident(server, reporter, 52.52, 13.40);
        // The purchase is posted with the reporter's id and accesskey as token; the premium badge
        // checks below depend on it.
        TestSupport.post(server, "/api/v1/auth/subscriptions/purchase/", "uid", reporter.getString("id"),
                "token", reporter.getString("accesskey"), "productid", "riskahead_extra_functions", "type", "subs",
                "pricemicros", "990000", "currencycode", "EUR");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ProfileActivity open(String uid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        // With no uid the intent carries no extra, which opens the signed-in user's own profile.
        if (uid != null) {
            intent.putExtra(EXTRA, uid);
        }
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // A non-empty points text shows that the statistics request has been answered.
        TestSupport.waitFor(() -> text(activity, R.id.txt_profile_points).length() > 0);
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Going through the decor view lets one text helper serve both the activity and a single list
     * row.
     */
    private static String text(ProfileActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String[] tabs(ProfileActivity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tab_profile);
        String[] labels = new String[tabLayout.getTabCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = tabLayout.getTabAt(i).getText().toString();
        }
        return labels;
    }

    /** Selects the tab and waits for the list of its page to be filled. */
    private static ListView list(ProfileActivity activity, int tab, int listId) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tab_profile)).getTabAt(tab).select();
        // The page's ListView may not exist yet after the tab is selected, and its adapter comes
        // later, so both are checked before use.
        TestSupport.waitFor(() -> {
            ListView listView = activity.findViewById(listId);
            return listView != null && listView.getAdapter() != null;
        });
        return activity.findViewById(listId);
    }

    @Test
    public void ownProfileShowsTabsStatsAndBadge() throws Exception {
        ProfileActivity activity = open(null);

        // The own profile has three tabs, the second being the top ten.
        assertEquals(3, tabs(activity).length);
        assertEquals(activity.getString(R.string.tab_profile_top10), tabs(activity)[1]);
        assertEquals("10", text(activity, R.id.txt_profile_points));
        // Ranking and number of posts both come from the one incident added in setUp.
        assertEquals("1", text(activity, R.id.txt_profile_ranking));
        assertEquals("1", text(activity, R.id.txt_profile_numberposts));
        assertEquals(reporter.getString("created_at"), text(activity, R.id.txt_profile_membersince));
        assertEquals(activity.getString(R.string.lbl_membershiptype_premium), text(activity, R.id.btn_profile_membershiptype));
        // Viewing one's own premium profile also stores the premium flag in LocationStore.
        assertTrue(new LocationStore(activity).getSubsPremium());

        ViewPager pager = activity.findViewById(R.id.pager_profile);
        ((TabLayout) activity.findViewById(R.id.tab_profile)).getTabAt(2).select();
        // Tabs and pager are linked both ways: selecting a tab moves the pager, and moving the
        // pager selects the tab.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tab_profile)).getSelectedTabPosition());
    }

    @Test
    public void topTenRowsOpenThatUsersProfile() throws Exception {
        TestSupport.loginUser(server, "viewer", "viewer@example.org", "secret123");
        ProfileActivity activity = open(null);

        ListView listView = list(activity, 1, R.id.lv_top10list);
        // getView with a null convert view builds the row fresh; performItemClick runs the list's
        // click listener for position 0.
        View row = listView.getAdapter().getView(0, null, listView);
        listView.performItemClick(row, 0, 0);

        // Both logged-in users appear in the top ten, the reporter first.
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("#1", text(row, R.id.txt_top10_rank));
        assertEquals("reporter", text(row, R.id.txt_top10_name));
        assertEquals("10", text(row, R.id.txt_top10_points));
        assertEquals("1 " + activity.getString(R.string.txt_top10_reportedinc), text(row, R.id.txt_top10_numberOfIncidents));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // The clicked row opens ProfileActivity with that user's id in EXTRA.
        assertEquals(reporter.getString("id"), next.getStringExtra(EXTRA));
    }

    @Test
    public void reportListMarksDeletedAndOpensActiveIncidents() throws Exception {
        // The incident added here is deactivated and is expected as the first row of the report
        // list.
        int deleted = TestSupport.addIncident(server, reporter, 52.50, 13.30).getJSONObject("msg").getInt("id");
        TestSupport.post(server, "/api/v1/auth/incidents/deactivate/", "uid", reporter.getString("id"),
                "token", reporter.getString("accesskey"), "incidentid", Integer.toString(deleted));
        ProfileActivity activity = open(null);

        ListView listView = list(activity, 2, R.id.lv_reportlist_list);
        View deletedRow = listView.getAdapter().getView(0, null, listView);
        View activeRow = listView.getAdapter().getView(1, null, listView);
        listView.performItemClick(deletedRow, 0, 0);
        // Clicking the deleted row starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        listView.performItemClick(activeRow, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();

        assertEquals(activity.getString(R.string.txt_reportlist_deleted), text(deletedRow, R.id.txt_reportlist_lvrow_text));
        assertEquals(View.VISIBLE, activeRow.findViewById(R.id.ic_reportlist_row).getVisibility());
        assertEquals(ViewReportActivity.class.getName(), next.getComponent().getClassName());
        // The active row is the setUp incident, whose id is one less than the one added here, and
        // the report opens with that id.
        assertEquals(deleted - 1, next.getIntExtra(EXTRA, 0));
    }

    @Test
    public void anotherUsersProfileLeavesOwnFlagsAlone() throws Exception {
        TestSupport.loginUser(server, "viewer", "viewer@example.org", "secret123");
        ProfileActivity activity = open(reporter.getString("id"));

        // Another user's profile has two tabs, without the top ten, and uses the labels for
        // someone else.
        assertEquals(2, tabs(activity).length);
        assertEquals(activity.getString(R.string.tab_profile_stats_someone), tabs(activity)[0]);
        assertEquals(activity.getString(R.string.tab_profile_reports_someone), tabs(activity)[1]);
        assertEquals("reporter " + activity.getString(R.string.lbl_profile_points_someone), text(activity, R.id.lbl_profile_points));
        assertEquals(activity.getString(R.string.lbl_membershiptype_premium), text(activity, R.id.btn_profile_membershiptype));
        // The other user's premium badge is shown, but the signed-in user's stored subscription
        // flags stay false.
        assertFalse(new LocationStore(activity).getSubsPremium());
        assertFalse(new LocationStore(activity).getSubsNoAds());
    }

    @Test
    public void statsErrorAnsweredAfterTheScreenWasLeftIsDropped() throws Exception {
        boolean[] answered = {false};
        // The listener marks any request tagged "req_profilestats" that finishes, whether with an
        // answer or an error.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(
                request -> answered[0] |= "req_profilestats".equals(request.getTag()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra(EXTRA, "999");
        // the stand-in answers (the unknown user: an error) only once the screen is gone
        synchronized (server) {
            // Holding the server's monitor means the whole lifecycle through destroy runs before
            // any answer is sent.
            Robolectric.buildActivity(ProfileActivity.class, intent).setup().pause().stop().destroy();
        }
        // waitFor returns only once the error for the unknown user has been delivered to a screen
        // that no longer exists.
        TestSupport.waitFor(() -> answered[0]);
    }
}
