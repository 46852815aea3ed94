/*
 * Drives ReportWFActivity through Robolectric against a local REST server that TestSupport starts,
 * with a freshly logged-in user for each test. Each test launches the wizard, with or without a
 * position extra, and works spinners, fields, dialogs and menu items. The main looper is idled
 * after every step so that listeners and posted work have run. It then checks the page counter,
 * button states, the visibility of "other" text fields, the draft kept in the "ReportWFActivity"
 * shared preferences, the intents started next and the incidents stored on the server. The
 * TestGeocoder shadow, whose static fields setUp resets, decides whether a position turns into an
 * address or fails with an IOException.
 */
package org.evvonia.risk.riskahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import riskserver.RestStandIn;

/**
 * Issue 9: the nine-page report wizard against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportWFActivityTest.TestGeocoder.class)
public class ReportWFActivityTest {
    /** A geocoder that finds the given addresses, or fails as one without a service does. */
    @Implements(Geocoder.class)
    public static class TestGeocoder {
        /**
         * Addresses returned by every reverse lookup. The field is static because Robolectric
         * creates the shadow instances itself, so a test sets it before launching and setUp resets
         * it to an empty list.
         */
        static List<Address> found = Collections.emptyList();
        /**
         * When true, each lookup throws instead of returning found, which makes the wizard show
         * raw coordinates.
         */
        static boolean fails;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (fails) throw new IOException("Service not available");
            return found;
        }
    }

    /**
     * Extra that carries a position as "latitude:longitude", for example "52.52:13.4".
     */
    private static final String EXTRA = "org.evvonia.risk.riskahead.MESSAGE";
    /**
     * Extra that tells MapsActivity which mode to open in, such as "incidentloc".
     */
    private static final String EXTRA_TYPE = "org.evvonia.risk.riskahead.MESSAGE_MAP_TYPE";

    private RestStandIn server;
    private JSONObject user;
    private ActivityController<ReportWFActivity> controller;
    private ReportWFActivity activity;

    @Before
    public void setUp() throws Exception {
        TestGeocoder.found = Collections.emptyList();
        TestGeocoder.fails = false;
        // A new server for each test, so incidentsOnServer sees only the reports of the running
        // test.
        server = TestSupport.startServer();
        // The returned JSON holds the id and accesskey that incidentsOnServer later sends to query
        // the server.
        user = TestSupport.loginUser(server, "wizard", "wizard@example.org", "secret123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the activity and runs it to resumed, replacing the controller and activity that the
     * other helpers use. A null message starts it with no position extra, as a plain relaunch
     * does.
     */
    private ReportWFActivity launch(String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportWFActivity.class);
        if (message != null) intent.putExtra(EXTRA, message);
        controller = Robolectric.buildActivity(ReportWFActivity.class, intent).setup();
        activity = controller.get();
        // Lets work posted during creation run before the caller asserts anything.
        idle();
        return activity;
    }

    /**
     * Robolectric's paused main looper holds posted messages until it is idled, so every UI helper
     * ends with this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Idling afterwards lets the spinner's selection listener and whatever it posts run before the
     * next check.
     */
    private void select(int spinnerId, int position) {
        ((Spinner) view(spinnerId)).setSelection(position);
        idle();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * The page counter reads "page/8", for example "3/8" on the third page.
     */
    private String counter() {
        return ((TextView) view(R.id.lbl_reportwf_site)).getText().toString();
    }

    /**
     * The activity keeps its draft here. Tests check the "incident" key to tell a kept draft from
     * a cleared one.
     */
    private SharedPreferences draft() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ReportWFActivity", Context.MODE_PRIVATE);
    }

    /**
     * Returns the most recently started activity intent and removes it from Robolectric's list, so
     * two calls read the starts newest first. It returns null when none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Page 1 with a position from the map, category 1 and sub-category 1; ends on page 2. */
    private void fillFirstPage() {
        // The position extra means page 1 only needs both categories to be complete.
        launch("52.52:13.4");
        select(R.id.dd_reportwf_1_cat_main, 1);
        select(R.id.dd_reportwf_1_cat_sub, 1);
        click(R.id.btn_reportwf_next);
    }

    /** Page 2 as a range from 2026-01-05 09:05 to 2026-01-07 10:30, as the pickers write it. */
    private void fillTimeRange() {
        // Position 4 is the range mode. The fields are written directly rather than through the
        // pickers, and their watchers re-run the page check.
        select(R.id.dd_reportwf_2_time_main, 4);
        ((EditText) view(R.id.input_report_from_date)).setText("2026-01-05");
        ((EditText) view(R.id.input_report_from_time)).setText("09:05");
        ((EditText) view(R.id.input_report_to_date)).setText("2026-01-07");
        ((EditText) view(R.id.input_report_to_time)).setText("10:30");
    }

    /**
     * The dialog's click listener does its work on the looper, hence the idle.
     */
    private static void clickDialogButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void pagesFollowInOrderWithTheirRulesAndOtherTexts() {
        launch("52.52:13.4");
        // With no category chosen on page 1, neither Next nor Report now is enabled.
        assertEquals("1/8", counter());
        assertFalse(view(R.id.btn_reportwf_next).isEnabled());
        assertFalse(view(R.id.btn_reportwf_reportnow).isEnabled());
        // A main category alone does not complete page 1; a sub-category must also be chosen.
        select(R.id.dd_reportwf_1_cat_main, 4);
        assertFalse(view(R.id.btn_reportwf_next).isEnabled());
        // Sub-position 5 is "other" for main category 4 and reveals its text. Report now stays off
        // on page 1 even when the page is complete.
        select(R.id.dd_reportwf_1_cat_sub, 5);
        assertEquals(View.VISIBLE, view(R.id.txt_reportwf_1_cat_etc).getVisibility());
        assertTrue(view(R.id.btn_reportwf_next).isEnabled());
        assertFalse(view(R.id.btn_reportwf_reportnow).isEnabled());
        click(R.id.btn_reportwf_next);

        assertEquals("2/8", counter());
        assertFalse(view(R.id.btn_reportwf_next).isEnabled());
        assertFalse(view(R.id.btn_reportwf_reportnow).isEnabled());
        // Time mode 1, "now", completes page 2 and is the first point at which Report now turns
        // on.
        select(R.id.dd_reportwf_2_time_main, 1);
        assertTrue(view(R.id.btn_reportwf_next).isEnabled());
        assertTrue(view(R.id.btn_reportwf_reportnow).isEnabled());
        click(R.id.btn_reportwf_next);

        // page 3: "other" at 8, the location sub list at 4 to 6; later pages never hold Next
        assertEquals("3/8", counter());
        assertTrue(view(R.id.btn_reportwf_next).isEnabled());
        select(R.id.dd_reportwf_3_suspect, 8);
        assertEquals(View.VISIBLE, view(R.id.txt_reportwf_3_suspect_etc).getVisibility());
        select(R.id.dd_reportwf_3_suspect, 5);
        assertEquals(View.INVISIBLE, view(R.id.txt_reportwf_3_suspect_etc).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.dd_reportwf_3_suspect_sub).getVisibility());
        // pages 4 to 8: spinner, its last position ("other", shows the text), the text, a position hiding it
        int[][] pages = {
                {R.id.dd_reportwf_4_weapon, 6, R.id.txt_reportwf_4_weapon_etc, 5},
                {R.id.dd_reportwf_5_count, 5, R.id.txt_reportwf_5_count_etc, 1},
                {R.id.dd_reportwf_6_victim, 5, 0, 0},
                {R.id.dd_reportwf_7_victimorigin, 5, R.id.txt_reportwf_7_victimorigin_etc, 1},
                {R.id.dd_reportwf_8_suspectvehicle, 7, R.id.txt_reportwf_8_suspectvehicle, 1},
                {R.id.dd_reportwf_8_victimaff, 7, R.id.txt_reportwf_8_victimaff, 1},
                {R.id.dd_reportwf_8_recon, 5, R.id.txt_reportwf_8_recon, 1}};
        // Each row holds the spinner id, its expected last index, the "other" text id (0 when the
        // page has none) and a position that hides the text again. Next is clicked only when the
        // row's spinner isn't on screen, because page 8 holds three rows. For example, the weapon
        // spinner has 7 entries, so its last index is 6.
        for (int[] page : pages) {
            if (view(page[0]) == null) click(R.id.btn_reportwf_next);
            // The last adapter position must be the "other" entry that the row names.
            assertEquals(page[1], ((Spinner) view(page[0])).getAdapter().getCount() - 1);
            if (page[2] != 0) {
                assertEquals(View.INVISIBLE, view(page[2]).getVisibility());
                select(page[0], page[1]);
                assertEquals(View.VISIBLE, view(page[2]).getVisibility());
                select(page[0], page[3]);
                assertEquals(View.INVISIBLE, view(page[2]).getVisibility());
            }
        }
        assertEquals("8/8", counter());
        // Next on page 8 opens the summary: the counter hides, Next turns off and the send button
        // shows.
        click(R.id.btn_reportwf_next);
        assertEquals(View.INVISIBLE, view(R.id.lbl_reportwf_site).getVisibility());
        assertFalse(view(R.id.btn_reportwf_next).isEnabled());
        assertTrue(view(R.id.btn_reportwf_finish_send).isShown());

        // Back from the summary returns to page 8.
        activity.onBackPressed();
        idle();
        assertEquals("8/8", counter());
    }

    @Test
    public void timePageModesPickersAndWatchers() {
        fillFirstPage();
        // point in time: the "from" fields show, filled with now; the picker writes the field and
        // the field's watcher re-runs the check
        select(R.id.dd_reportwf_2_time_main, 3);
        assertTrue(view(R.id.input_report_from_date).isShown());
        assertFalse(view(R.id.input_report_to_date).isShown());
        assertTrue(view(R.id.btn_reportwf_next).isEnabled());
        // Tapping the date field opens a DatePickerDialog, which getLatestDialog then returns.
        click(R.id.input_report_from_date);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        ((EditText) view(R.id.input_report_from_date)).setText("");
        assertFalse(view(R.id.btn_reportwf_next).isEnabled());
        // Months are zero-based, so 0 is January and the field gets "2026-01-05".
        datePicker.updateDate(2026, 0, 5);
        clickDialogButton(datePicker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2026-01-05", ((EditText) view(R.id.input_report_from_date)).getText().toString());
        assertTrue(view(R.id.btn_reportwf_next).isEnabled());
        click(R.id.input_report_from_time);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 5);
        clickDialogButton(timePicker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("09:05", ((EditText) view(R.id.input_report_from_time)).getText().toString());

        // range: invalid until the "to" date is picked, which starts no earlier than the "from" date
        select(R.id.dd_reportwf_2_time_main, 4);
        assertTrue(view(R.id.input_report_to_date).isShown());
        assertFalse(view(R.id.btn_reportwf_next).isEnabled());
        click(R.id.input_report_to_date);
        datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The "to" picker's minimum is the "from" date at midnight in the default time zone.
        assertEquals(new java.util.GregorianCalendar(2026, 0, 5).getTimeInMillis(), datePicker.getDatePicker().getMinDate());
        datePicker.updateDate(2026, 0, 7);
        clickDialogButton(datePicker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2026-01-07", ((EditText) view(R.id.input_report_to_date)).getText().toString());
        assertTrue(view(R.id.btn_reportwf_next).isEnabled());

        // periodic: the sub list shows and must be chosen
        select(R.id.dd_reportwf_2_time_main, 2);
        assertTrue(view(R.id.dd_reportwf_2_time_sub).isShown());
        assertFalse(view(R.id.btn_reportwf_next).isEnabled());
        select(R.id.dd_reportwf_2_time_sub, 1);
        assertTrue(view(R.id.btn_reportwf_next).isEnabled());

        // now: today's date and time are filled in, nothing else to choose
        select(R.id.dd_reportwf_2_time_main, 1);
        assertFalse(view(R.id.input_report_from_date).isShown());
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date()),
                ((EditText) view(R.id.input_report_from_date)).getText().toString());
        assertTrue(view(R.id.btn_reportwf_next).isEnabled());
    }

    @Test
    public void toDateTappedWithoutFromDateLeavesTheFromPickerUnbounded() {
        fillFirstPage();
        select(R.id.dd_reportwf_2_time_main, 4);
        // the user empties the "from" date (filled with today) and taps the "to" date first
        ((EditText) view(R.id.input_report_from_date)).setText("");
        // The "to" picker is opened with an empty "from" date and cancelled, and only then is a
        // "from" date picked.
        click(R.id.input_report_to_date);
        clickDialogButton((DatePickerDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        click(R.id.input_report_from_date);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2026, 0, 5);
        clickDialogButton(datePicker, DialogInterface.BUTTON_POSITIVE);

        // Reopening the "from" picker shows its minimum is earlier than the chosen date, so the
        // earlier "to" tap set no lower bound on it.
        click(R.id.input_report_from_date);
        datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(datePicker.getDatePicker().getMinDate() < new java.util.GregorianCalendar(2026, 0, 5).getTimeInMillis());
    }

    @Test
    public void positionMarkedOnTheMapComesBackAsANewWizard() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Main Street 1, 10115 Berlin, Germany");
        // The single address line is comma-separated. The wizard shows each ", "-separated part on
        // its own line, as asserted below.
        TestGeocoder.found = Collections.singletonList(address);
        launch(null);
        // The map button opens MapsActivity in "incidentloc" mode and finishes the wizard.
        click(R.id.fab_reportwf_map);
        Intent mapIntent = nextStarted();
        assertEquals(MapsActivity.class.getName(), mapIntent.getComponent().getClassName());
        assertEquals("incidentloc", mapIntent.getStringExtra(EXTRA_TYPE));
        assertTrue(activity.isFinishing());
        // Ends the finished wizard's lifecycle before MapsActivity is built and the wizard is
        // launched again.
        controller.pause().stop().destroy();

        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, mapIntent).setup().get();
        idle();
        // A one-element array lets the lambda hand the map out. getMapAsync delivers it only after
        // the looper is idled.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) maps.getFragmentManager().findFragmentById(R.id.frag_maps_map)).getMapAsync(m -> map[0] = m);
        idle();
        // A map click marks the point, and the button with the same id in MapsActivity's layout
        // starts a new wizard carrying that position.
        map[0].performMapClick(new LatLng(52.51, 13.41));
        maps.findViewById(R.id.fab_reportwf_map).performClick();
        Intent wizard = nextStarted();
        assertEquals(ReportWFActivity.class.getName(), wizard.getComponent().getClassName());

        // Relaunches with the extra that MapsActivity put into its intent.
        launch(wizard.getStringExtra(EXTRA));
        assertEquals(View.VISIBLE, view(R.id.ll_pos).getVisibility());
        assertEquals("Main Street 1\n10115 Berlin\nGermany",
                ((TextView) view(R.id.lbl_reportwf_position_detail)).getText().toString());
        select(R.id.dd_reportwf_1_cat_main, 2);
        select(R.id.dd_reportwf_1_cat_sub, 1);
        assertTrue(view(R.id.btn_reportwf_next).isEnabled());
    }

    @Test
    public void withoutGeocoderThePositionShowsLatitudeAndLongitude() {
        // The shadow's IOException makes the wizard fall back to two "Latitude:" and "Longitude:"
        // lines.
        TestGeocoder.fails = true;
        launch("52.51:13.41");
        assertEquals("Latitude: 52.51\nLongitude: 13.41",
                ((TextView) view(R.id.lbl_reportwf_position_detail)).getText().toString());
    }

    @Test
    public void draftAndPageSurviveStopAndComeBackOnResume() {
        fillFirstPage();
        select(R.id.dd_reportwf_2_time_main, 1);
        click(R.id.btn_reportwf_next);
        select(R.id.dd_reportwf_3_suspect, 2);
        click(R.id.btn_reportwf_next);
        select(R.id.dd_reportwf_4_weapon, 1);
        ((EditText) view(R.id.txt_reportwf_4_weapon_etc)).setText("glass bottle");
        click(R.id.btn_reportwf_next);
        // The draft and the current page must survive the activity being destroyed.
        controller.pause().stop().destroy();

        // A launch without an extra restores the draft and lands on page 5, the page that was
        // left.
        launch(null);
        assertEquals("5/8", counter());
        activity.onBackPressed();
        idle();
        // issue 20: the weapon text comes back with its choice
        assertEquals(1, ((Spinner) view(R.id.dd_reportwf_4_weapon)).getSelectedItemPosition());
        assertEquals("glass bottle", ((EditText) view(R.id.txt_reportwf_4_weapon_etc)).getText().toString());
        activity.onBackPressed();
        idle();
        assertEquals(2, ((Spinner) view(R.id.dd_reportwf_3_suspect)).getSelectedItemPosition());
        // Two more Back presses go from page 3 to page 1.
        for (int page = 3; page > 1; page--) {
            activity.onBackPressed();
            idle();
        }
        assertEquals(1, ((Spinner) view(R.id.dd_reportwf_1_cat_main)).getSelectedItemPosition());
        assertTrue(view(R.id.btn_reportwf_next).isEnabled());
        // another main category gets its own sub list, without the sub-category kept for the first
        select(R.id.dd_reportwf_1_cat_main, 2);
        assertEquals(0, ((Spinner) view(R.id.dd_reportwf_1_cat_sub)).getSelectedItemPosition());
        assertFalse(view(R.id.btn_reportwf_next).isEnabled());
    }

    /**
     * Asks the server for the user's incidents using their id and access key. The "msg" array
     * lists them, and on a fresh server index 0 is the only entry.
     */
    private JSONArray incidentsOnServer() throws Exception {
        return TestSupport.post(server, "/api/v1/auth/incidents/get/userid/", "uid", user.getString("id"),
                "token", user.getString("accesskey"), "userincidentid", user.getString("id")).getJSONArray("msg");
    }

    /**
     * The send finishes off the main thread. waitFor polls until the success toast shows, and by
     * then the share question is the latest alert dialog.
     */
    private AlertDialog sendAndWaitForShareDialog(int sendButton) throws Exception {
        click(sendButton);
        TestSupport.waitFor(() -> activity.getString(R.string.txt_success_addreport).equals(ShadowToast.getTextOfLatestToast()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void sendStoresTheIncidentAndNoResetsTheDraftAndOpensTheMap() throws Exception {
        fillFirstPage();
        fillTimeRange();
        // Six Next clicks go from page 2 to page 8, leaving pages 3 to 7 at their defaults.
        for (int page = 2; page < 8; page++) click(R.id.btn_reportwf_next);
        // Position 5 is "other" for the recon spinner, which shows the text field that is filled
        // next.
        select(R.id.dd_reportwf_8_recon, 5);
        ((EditText) view(R.id.txt_reportwf_8_recon)).setText("red cap");
        click(R.id.btn_reportwf_next);

        AlertDialog share = sendAndWaitForShareDialog(R.id.btn_reportwf_finish_send);
        JSONObject stored = incidentsOnServer().getJSONObject(0);
        assertEquals(52.52, stored.getDouble("latitude"), 1e-9);
        // The server stores the choices as strings: category position 1 becomes "1", time mode 4
        // becomes "4" and recon position 5 becomes fid_suspectcharacteristics "5".
        assertEquals("1", stored.getString("fid_incident"));
        assertEquals("4", stored.getString("fid_time"));
        // substring(0, 16) keeps only the date, hours and minutes, so any seconds the server adds
        // are ignored.
        assertEquals("2026-01-07 10:30", stored.getString("happened_to_datetime").substring(0, 16));
        assertEquals("5", stored.getString("fid_suspectcharacteristics"));
        assertEquals("red cap", stored.getString("etc_suspectcharacteristics"));

        // "No" on the share question opens the map at the incident, with the position in the same
        // "lat:lon" form as the launch extra.
        clickDialogButton(share, DialogInterface.BUTTON_NEGATIVE);
        Intent map = nextStarted();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("52.52:13.4", map.getStringExtra(EXTRA));
        // A successful send clears the draft, so there is no "incident" key once the activity is
        // stopped.
        controller.pause().stop();
        assertFalse(draft().contains("incident"));

        // back on this wizard, a new draft is kept again
        controller.restart().resume();
        idle();
        assertEquals("1/8", counter());
        select(R.id.dd_reportwf_1_cat_main, 3);
        controller.pause().stop();
        assertTrue(draft().getString("incident", "").contains("\"categoryId\":3"));
    }

    @Test
    public void reportNowThenYesAsksStorageAndSharesTextAndImage() throws Exception {
        fillFirstPage();
        fillTimeRange();
        // Report now on page 2 sends the report even though pages 3 to 8 were never visited.
        AlertDialog share = sendAndWaitForShareDialog(R.id.btn_reportwf_reportnow);
        assertEquals(1, incidentsOnServer().length());

        clickDialogButton(share, DialogInterface.BUTTON_POSITIVE);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button of the next dialog asks for storage permission.
        clickDialogButton(ask, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted before the result is delivered, so the activity's handler
        // finds it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the media store is the test's: its first insert gets id 1 and writes into imageBytes
        Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(image, imageBytes);
        // The result is delivered by hand because the shadow does not answer permission requests
        // itself.
        activity.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        // started last: the chooser, before it the map at the incident
        Intent chooser = nextStarted();
        assertEquals(MapsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String[] categories = activity.getResources().getStringArray(R.array.cat_situation_main);
        String[] subcategories = activity.getResources().getStringArray(R.array.cat_situation_sub_threat);
        // Spinner position 1 maps to index 0 of each string array, so the share text holds the
        // first category and sub-category names joined by " - ".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(categories[0] + " - " + subcategories[0]));
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A non-empty stream shows that the image was actually written to the media store entry.
        assertTrue(imageBytes.size() > 0);
        assertFalse(draft().contains("incident"));
    }

    @Test
    public void serverErrorShowsTheCreateIncidentError() throws Exception {
        fillFirstPage();
        select(R.id.dd_reportwf_2_time_main, 1);
        // A wrong access key in the activity's in-memory user details makes the server refuse the
        // report, so nothing is stored.
        activity.userDetails.put("accesskey", "wrong");
        click(R.id.btn_reportwf_reportnow);
        TestSupport.waitFor(() -> activity.getString(R.string.txt_errormsg_createincident).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, incidentsOnServer().length());
    }

    @Test
    public void startNewIncidentResetsTheDraftIntoOneNewWizard() {
        fillFirstPage();
        // This menu item asks for confirmation. "Yes" clears the draft, starts a new wizard and
        // finishes this one.
        shadowOf(activity).clickMenuItem(R.id.menu_btn_gotostart);
        idle();
        clickDialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent next = nextStarted();
        assertEquals(ReportWFActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(draft().contains("incident"));

        // The new wizard starts blank, on page 1, with Next off.
        launch(null);
        assertEquals("1/8", counter());
        assertEquals(0, ((Spinner) view(R.id.dd_reportwf_1_cat_main)).getSelectedItemPosition());
        assertFalse(view(R.id.btn_reportwf_next).isEnabled());
    }
}
