/*
 * Drives MapsActivity on the Robolectric map against the server from TestSupport. Incidents become
 * markers at zoom ten and above and a heat map below it; clicking a marker opens an info window
 * that leads to the report; a tapped point goes to the report wizard or is saved as the
 * notification location, depending on the map type in the intent; place search runs through the
 * PlaceProvider; and location permission decides whether the camera goes to the last known
 * location or to a city for the locale. setUp starts a server and logs in one user for each test,
 * and launch captures the GoogleMap so tests can move the camera and click directly.
 */
package org.evvonia.risk.riskahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.heatmaps.HeatmapTileProvider;

import org.evvonia.risk.riskahead.helper.LocationStore;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import riskserver.RestStandIn;

/**
 * Issue 7: the incident map on the map stand-in against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * EXTRA carries either an incident id or a point as "lat:lng" text; EXTRA_TYPE tells the
     * activity what a tapped point is for.
     */
    private static final String EXTRA = "org.evvonia.risk.riskahead.MESSAGE";
    private static final String EXTRA_TYPE = "org.evvonia.risk.riskahead.MESSAGE_MAP_TYPE";
    private static final LatLng BERLIN = new LatLng(52.52, 13.40);

    private RestStandIn server;
    private JSONObject user;
    private ActivityController<MapsActivity> controller;
    /**
     * Filled by the getMapAsync callback in launch; it stays null until the main looper has been
     * idled.
     */
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        user = TestSupport.loginUser(server, "mapper", "mapper@example.org", "secret123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The first idle lets the map fragment finish its setup, the second runs the getMapAsync
     * callback that stores map. Each launch replaces controller, so later calls on it act on the
     * newest activity.
     */
    private MapsActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MapsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MapFragment fragment = (MapFragment) controller.get().getFragmentManager().findFragmentById(R.id.frag_maps_map);
        fragment.getMapAsync(googleMap -> map = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Intent mapIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class);
    }

    /** Moves the camera as a user's gesture does and waits until every request it caused is answered. */
    private void moveAndSettle(MapsActivity activity, LatLng target, float zoom) throws InterruptedException {
        // moveCamera makes the map fire its camera listeners as a gesture would; idling the looper
        // delivers them before the wait begins.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting on the activity's own progress bar, not a fixed delay, keeps the test in step
        // with the requests the move started.
        TestSupport.waitFor(() -> activity.findViewById(R.id.pb_map_progress).getVisibility() == View.GONE);
    }

    private Intent nextStarted() {
        // Robolectric queues started activities on the application; each call takes the oldest one
        // not yet read, so the checks read starts in the order they happened.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void incidentsBecomeMarkersFromZoomTenAndAreClearedBelow() throws Exception {
        // Two incidents near BERLIN and one far away, so a count of 2 shows that only the visible
        // area is loaded.
        TestSupport.addIncident(server, user, 52.52, 13.40);
        TestSupport.addIncident(server, user, 52.53, 13.41);
        TestSupport.addIncident(server, user, 48.13, 11.58);
        MapsActivity activity = launch(mapIntent());

        moveAndSettle(activity, BERLIN, 12);
        assertEquals(2, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        String[] categories = activity.getResources().getStringArray(R.array.cat_situation_main);
        String[] subcategories = activity.getResources().getStringArray(R.array.cat_situation_sub_threat);
        // Title and snippet are the first entries of the main and threat arrays, the category pair
        // the incidents added through TestSupport carry.
        assertEquals(categories[0], marker.getTitle());
        assertEquals(subcategories[0], marker.getSnippet());
        // reported for 2026-01-01: older than two weeks, so faded, with the plain category icon
        assertEquals(0.5f, marker.getAlpha(), 0f);
        assertEquals(R.drawable.icon_general, marker.getIconResourceId());

        // Dropping to zoom 9 removes every marker.
        moveAndSettle(activity, BERLIN, 9);
        assertTrue(map.getMarkers().isEmpty());

        // issue 17: below zoom 10 without leaving the saved area
        moveAndSettle(activity, BERLIN, 12);
        // The camera target never changes here, so markers coming back at 10.2 and going at 9.8
        // show that the zoom threshold alone decides, with no new area loaded.
        moveAndSettle(activity, BERLIN, 10.2f);
        assertEquals(2, map.getMarkers().size());
        moveAndSettle(activity, BERLIN, 9.8f);
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void heatMapShowsTheReducedPointsAndAnEmptyAreaIsNoCrash() throws Exception {
        TestSupport.addIncident(server, user, 52.52, 13.40);
        TestSupport.addIncident(server, user, 52.60, 13.20);
        MapsActivity activity = launch(mapIntent());

        // An area with no incidents at zoom 9 adds no tile overlay and does not throw.
        moveAndSettle(activity, new LatLng(10, 10), 9);
        assertTrue(map.getTileOverlays().isEmpty());

        moveAndSettle(activity, BERLIN, 9);
        // Over the two incidents at zoom 9 there is one heat-map overlay holding both points as
        // weighted data, and no markers.
        assertEquals(1, map.getTileOverlays().size());
        HeatmapTileProvider heatMap = (HeatmapTileProvider) map.getTileOverlays().get(0).getTileProvider();
        assertEquals(2, heatMap.getWeightedData().size());
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void infoWindowShowsTheIncidentAndOpensItsReport() throws Exception {
        // The add response carries the new incident id under msg.id; it is checked later in the
        // report intent.
        int id = TestSupport.addIncident(server, user, 52.52, 13.40).getJSONObject("msg").getInt("id");
        MapsActivity activity = launch(mapIntent());
        moveAndSettle(activity, BERLIN, 12);

        map.performMarkerClick(map.getMarkers().get(0));
        View window = map.getInfoWindowView();
        assertNotNull(window);
        // The info window's colour strip takes a fixed colour for the incident's category.
        assertEquals(Color.parseColor("#3ac1e2"), ((ColorDrawable) window.findViewById(R.id.lay_infowindow_color).getBackground()).getColor());
        assertEquals(activity.getResources().getStringArray(R.array.cat_situation_main)[0],
                ((TextView) window.findViewById(R.id.txt_infowindow_category)).getText().toString());
        assertTrue(((TextView) window.findViewById(R.id.txt_infowindow_subject)).getText().toString()
                .startsWith(activity.getString(R.string.lbl_mapsinfowindow_suspect)));
        // The time view holds the label followed by the time; removing the label and trimming
        // leaves only the value.
        assertEquals("2026-01-01 10:00", ((TextView) window.findViewById(R.id.txt_infowindow_time)).getText().toString()
                .replace(activity.getString(R.string.lbl_mapsinfowindow_time), "").trim());

        TextView author = window.findViewById(R.id.txt_infowindow_fromuser);
        // The author's name is filled by a separate request after the window opens, so the test
        // waits for it.
        TestSupport.waitFor(() -> author.getText().toString().endsWith("mapper"));
        // no votes yet: score 0 is half a star
        assertEquals(0.5f, ((RatingBar) window.findViewById(R.id.rb_infowindow_rating)).getRating(), 0f);

        // Clicking the open info window starts ViewReportActivity with the incident id in EXTRA.
        map.performInfoWindowClick();
        Intent report = nextStarted();
        assertEquals(ViewReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(id, report.getIntExtra(EXTRA, -1));
    }

    @Test
    public void markedPointGoesToTheWizardOrBecomesTheNotificationLocation() throws Exception {
        MapsActivity activity = launch(mapIntent());
        View fab = activity.findViewById(R.id.fab_reportwf_map);
        // The button stays invisible until a point has been marked.
        assertEquals(View.INVISIBLE, fab.getVisibility());
        map.performMapClick(new LatLng(52.0, 13.0));
        map.performMapClick(new LatLng(52.5, 13.4));
        // Two taps leave one marker: each tap replaces the earlier mark.
        assertEquals(1, map.getMarkers().size());
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        Intent wizard = nextStarted();
        assertEquals(ReportWFActivity.class.getName(), wizard.getComponent().getClassName());
        // The chosen point is handed on as "lat:lng" text, and the map activity finishes itself.
        assertEquals("52.5:13.4", wizard.getStringExtra(EXTRA));
        assertTrue(activity.isFinishing());

        // With map type "incidentloc" and a point already passed in EXTRA, a new tap replaces that
        // point in what is handed back.
        activity = launch(mapIntent().putExtra(EXTRA, "52.5:13.4").putExtra(EXTRA_TYPE, "incidentloc"));
        map.performMapClick(new LatLng(52.51, 13.41));
        activity.findViewById(R.id.fab_reportwf_map).performClick();
        assertEquals("52.51:13.41", nextStarted().getStringExtra(EXTRA));

        // issue 18: the map type stays after a place search
        activity = launch(mapIntent().putExtra(EXTRA_TYPE, "notifyloc"));
        // newIntent delivers the search to the running activity; after the camera reaches the
        // found place, a tap is still stored as the notification location, so the map type
        // survived the search.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "vienna"));
        // Coordinates are doubles, so they are compared within 1e-6 rather than exactly.
        TestSupport.waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - 48.208176) < 1e-6);
        map.performMapClick(new LatLng(48.2, 16.37));
        activity.findViewById(R.id.fab_reportwf_map).performClick();
        // For "notifyloc" the point goes into LocationStore and SettingsActivity opens, in place
        // of the report wizard.
        assertEquals(new LatLng(48.2, 16.37), new LocationStore(activity).getNotificationLocation());
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void placeSearchGoesThroughThePlaceProvider() throws Exception {
        MapsActivity activity = launch(mapIntent());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's search item carries an appcompat SearchView as its action view.
        assertTrue(toolbar.getMenu().findItem(R.id.location_search).getActionView() instanceof SearchView);

        // the suggestions the SearchView asks for (xml/searchable.xml)
        Cursor suggestions = activity.getContentResolver().query(
                Uri.parse("content://org.evvonia.risk.riskahead.helper.PlaceProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, " ?", new String[]{"hamburg"}, null);
        // The query has the shape the SearchView sends: selection " ?" with the typed text as its
        // argument. The first row holds the display text, and a reference in the intent-extra
        // column.
        assertTrue(suggestions.moveToFirst());
        assertEquals("Hamburg, Germany", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // The reference is kept to pick the same place later through ACTION_VIEW.
        String reference = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));

        // submitting the text
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "hamburg"));
        // Submitting text moves the camera to the found place and adds a marker titled with its
        // name as the last marker.
        TestSupport.waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - 53.551086) < 1e-6);
        assertEquals("Hamburg", map.getMarkers().get(map.getMarkers().size() - 1).getTitle());

        // picking a suggestion
        controller.newIntent(new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.EXTRA_DATA_KEY, "munich-germany"));
        // A chosen suggestion arrives as ACTION_VIEW with its key in EXTRA_DATA_KEY; a plain key
        // and the reference read from the cursor both move the camera.
        TestSupport.waitFor(() -> Math.abs(map.getCameraPosition().target.longitude - 11.581981) < 1e-6);
        controller.newIntent(new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.EXTRA_DATA_KEY, reference));
        TestSupport.waitFor(() -> Math.abs(map.getCameraPosition().target.longitude - 9.993682) < 1e-6);
    }

    @Test
    public void locationIsStoredWithPermissionAndFallsBackToTheLocaleCityWithout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled with a known last location, so the granted path below has a position to
        // go to.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(50.1);
        last.setLongitude(8.7);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);

        // refused: the camera goes to the city of the locale
        MapsActivity activity = launch(mapIntent());
        // The activity asks for location permission with request code 12; the test passes the same
        // code back with its own results.
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // With both permissions refused, the camera goes to a point chosen from the default
        // locale, which is US here.
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, refused);
        assertEquals(new LatLng(51.507351, -0.127758), map.getCameraPosition().target);
        Locale.setDefault(Locale.GERMANY);
        // The locale is put back in finally so a failing call cannot leak GERMANY into later tests
        // in the same JVM.
        try {
            activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, refused);
        } finally {
            Locale.setDefault(Locale.US);
        }
        assertEquals(new LatLng(52.518594, 13.376188), map.getCameraPosition().target);

        // granted: the camera goes to the last fix and new fixes are stored
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow application grants the permission first, so the activity's own check agrees
        // with the result passed in; the camera then goes to the last known location and the
        // my-location layer turns on.
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(new LatLng(50.1, 8.7), map.getCameraPosition().target);
        assertTrue(map.isMyLocationEnabled());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.2);
        fix.setLongitude(8.8);
        // simulateLocation hands the new position to the listeners the activity registered, and
        // idle runs them; the store then holds it and reports the notification service ready.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        LocationStore store = new LocationStore(app);
        assertEquals(new LatLng(50.2, 8.8), store.getLocation());
        assertTrue(store.getNotificationServiceReady());
    }

    @Test
    public void myLocationPressesWithTheNetworkProviderLeaveNoUpdatesAfterPause() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is enabled, so location requests must go to it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        launch(mapIntent());

        map.performMyLocationButtonClick();
        map.performMyLocationButtonClick();
        // Two presses leave one network request, so a second press does not register another
        // listener.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        controller.pause();
        // Pausing removes the request the button presses left behind.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }
}
