/*
 * Drives SettingsActivity and its SettingsFragment through Robolectric against a local REST server
 * with a logged-in user. Helpers click preferences, type into EditTextPreference dialogs and pick
 * ListPreference entries the way a user does, idling the main looper after each step. Tests then
 * check the server's user record, the latest toast, preference summaries and enabled states, and
 * what a separate LocationStore on the same application reads back.
 */
package org.evvonia.risk.riskahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import org.evvonia.risk.riskahead.fragment.SettingsFragment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import riskserver.RestStandIn;

/**
 * Issue 11: the settings screen's jobs against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private RestStandIn server;
    private JSONObject user;
    /**
     * The test's own handle on the stored user details and notification options, used both to
     * prepare them and to check them.
     */
    private LocationStore store;
    private SettingsFragment fragment;
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        user = TestSupport.loginUser(server, "alice", "alice@example.org", "secret123");
        store = new LocationStore(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Finds the fragment by its container id. Tests that change the store call this afterwards so
     * the screen reads the new values.
     */
    private void open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        fragment = (SettingsFragment) controller.get().getFragmentManager().findFragmentById(R.id.settings_content);
    }

    private Preference pref(String key) {
        return fragment.findPreference(key);
    }

    private void click(String key) {
        pref(key).performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the value into the field's dialog and presses OK, as the user does. */
    private void enter(String key, String value) {
        EditTextPreference field = (EditTextPreference) pref(key);
        click(key);
        field.getEditText().setText(value);
        ((AlertDialog) field.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry at the index in the list's dialog, as the user does. */
    private void choose(String key, int index) {
        click(key);
        // Clicking the item in the list dialog picks that index, and the preference handles the
        // change as it would a user's choice.
        shadowOf(((AlertDialog) ((ListPreference) pref(key)).getDialog()).getListView()).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void accountChangeIsSavedOnServerAndShown() throws Exception {
        open();
        assertEquals("alice", pref("usernamePref").getSummary());
        assertEquals("alice@example.org", pref("emailPref").getSummary());

        enter("usernamePref", "alice_new");
        // The save goes to the server asynchronously, so the test polls until the store shows the
        // new username.
        TestSupport.waitFor(() -> "alice_new".equals(store.getUserDetails().get("username")));

        assertEquals(string(R.string.txt_success_changesett), ShadowToast.getTextOfLatestToast());
        assertEquals("alice_new", pref("usernamePref").getSummary());
        JSONObject onServer = TestSupport.post(server, "/api/v1/auth/users/get/", "uid", user.getString("id"),
                "token", user.getString("accesskey"), "userid", user.getString("id")).getJSONObject("user");
        assertEquals("alice_new", onServer.getString("username"));

        // answered after the screen was left: the change is still stored
        synchronized (server) {
            enter("namePref", "Alice");
            controller.pause().stop().destroy();
        }
        TestSupport.waitFor(() -> "Alice".equals(store.getUserDetails().get("name")));
    }

    @Test
    public void invalidUsernameAndEmailAreRefused() {
        open();
        // Each invalid value is refused on the device with its own error toast.
        enter("usernamePref", " abc ");
        assertEquals(string(R.string.error_anytext), ShadowToast.getTextOfLatestToast());
        enter("emailPref", "alice.example.org");
        assertEquals(string(R.string.error_email), ShadowToast.getTextOfLatestToast());

        // Nothing was sent: no request in progress, the fields keep the stored values.
        assertFalse(((SettingsActivity) fragment.getActivity()).progressDialog.isShowing());
        assertEquals("alice", ((EditTextPreference) pref("usernamePref")).getText());
        assertEquals("alice@example.org", ((EditTextPreference) pref("emailPref")).getText());
    }

    @Test
    public void passwordResetMailsTheLink() throws Exception {
        open();
        // Counting the mails first makes the check independent of any mails sent during login.
        int mails = server.mails().size();
        click("resetPassword");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestSupport.waitFor(() -> string(R.string.alert_passwordreset_confirmation).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(mails + 1, server.mails().size());
        assertTrue(server.lastLink().contains("resetpw"));
    }

    @Test
    public void passwordResetIsForLocalAccountsOnly() throws Exception {
        // Stores the same user again with another login provider instead of a local account.
        store.addUser(user.getString("id"), "alice", "", "", "alice@example.org", "1", "facebook", "", "", "",
                user.getString("accesskey"), false, false);
        open();
        assertFalse(pref("resetPassword").isEnabled());
    }

    @Test
    public void notificationOptionsAreKeptInLocationStore() {
        open();
        // Clicking the switch flips the stored flag, which reads false afterwards.
        click("notifyEnable");
        // Radius index 2 is stored as 10 km and frequency index 1 as 15, as the checks below show.
        choose("notifyRadius", 2);
        choose("notifyFrequency", 1);

        // What NotificationService reads.
        LocationStore service = new LocationStore(RuntimeEnvironment.getApplication());
        assertFalse(service.getNotificationEnabled());
        assertEquals(10, service.getNotificationRadius());
        assertEquals("10 km", pref("notifyRadius").getSummary());
        assertEquals(15, service.getNotificationPollFreq());
        // Without premium the GPS position is used and cannot be switched off.
        assertFalse(pref("notifyEnableGPS").isEnabled());
        assertTrue(service.isGPSForNotificationsEnabled());
    }

    @Test
    public void radiusOf25AndMoreIsForPremiumOnly() {
        open();
        // Index 3 is 25 km. Without premium it is refused with a toast and the radius stays at 5.
        choose("notifyRadius", 3);
        assertEquals(string(R.string.txt_premium_only), ShadowToast.getTextOfLatestToast());
        assertEquals(5, store.getNotificationRadius());

        store.setSubsPremium(true);
        // Reopened so that the screen reads the premium flag that was just set.
        open();
        choose("notifyRadius", 4);
        assertEquals(50, store.getNotificationRadius());
    }

    @Test
    public void chooseLocationOpensNotifyMapAtStoredPoint() {
        store.setSubsPremium(true);
        // The location is stored as the raw long bits of each double, and the summary shows it as
        // "48.1 : 11.5".
        store.setNotificationLocation(Double.doubleToRawLongBits(48.1), Double.doubleToRawLongBits(11.5));
        open();
        // With premium the GPS switch is enabled, and a click turns GPS off.
        click("notifyEnableGPS");
        assertFalse(store.isGPSForNotificationsEnabled());
        assertTrue(pref("notifyChooseLocation").getSummary().toString().endsWith("48.1 : 11.5"));

        // Opens MapsActivity in "notifyloc" mode with the stored point as a "lat : lon" extra,
        // spaced unlike the wizard's "lat:lon".
        click("notifyChooseLocation");
        Intent map = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("notifyloc", map.getStringExtra("org.evvonia.risk.riskahead.MESSAGE_MAP_TYPE"));
        assertEquals("48.1 : 11.5", map.getStringExtra("org.evvonia.risk.riskahead.MESSAGE"));
    }
}
