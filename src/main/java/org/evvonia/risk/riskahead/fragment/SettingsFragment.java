/*
 * Shows the signed-in user's account fields and notification options as preferences and keeps them
 * in step with a LocationStore session. Account edits and password-reset requests go to the server
 * through the app's Volley queue. onCreate builds the session, loads the preference XML, binds the
 * listeners, then fills in values; binding must come first because it assigns the fields
 * refreshSummaries writes to. Notification changes are written straight to the session, while
 * account edits go to the server and the session is only rewritten from the server's reply. After
 * every account reply handled while attached, refreshSummaries reloads all fields from the
 * session, so an edit the server refused falls back to the stored value.
 */
package org.evvonia.risk.riskahead.fragment;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.SettingsActivity;
import org.evvonia.risk.riskahead.helper.AppController;
import org.evvonia.risk.riskahead.helper.ValidatedEditTextPreference;
import org.evvonia.risk.riskahead.helper.LocationStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends PreferenceFragment {

    private static final String logTag = SettingsFragment.class.getSimpleName();
    /**
     * Snapshot of the session's user details, re-read in refreshSummaries; its providerType entry
     * decides whether password reset is enabled and is carried into addUser after an update.
     */
    public HashMap<String, String> userData;
    /**
     * Session store created in onCreate; every listener below reads or writes it, so it must exist
     * before any binding runs.
     */
    public LocationStore userSession;

    private ValidatedEditTextPreference usernamePreference;
    private EditTextPreference surnamePreference;
    private EditTextPreference namePreference;
    private ValidatedEditTextPreference emailPreference;

    private SwitchPreference notifyEnabledPreference;
    private ListPreference notifyRadiusPreference;
    private ListPreference notifyFrequencyPreference;
    private SwitchPreference gpsNotifyPreference;
    private Preference chooseLocationPreference;

    /**
     * Looks up the four account preferences and the reset-password entry by key; the casts expect
     * usernamePref and emailPref to be declared as ValidatedEditTextPreference in the XML. One
     * shared change listener forwards every account edit to saveAccountField and returns true, so
     * the field keeps the typed text at once, before the server has answered.
     */
    private void bindAccountPreferences() {
        usernamePreference = (ValidatedEditTextPreference) getPreferenceManager().findPreference("usernamePref");
        surnamePreference = (EditTextPreference) getPreferenceManager().findPreference("surnamePref");
        namePreference = (EditTextPreference) getPreferenceManager().findPreference("namePref");
        emailPreference = (ValidatedEditTextPreference) getPreferenceManager().findPreference("emailPref");
        Preference resetPasswordPref = getPreferenceManager().findPreference("resetPassword");

        Preference.OnPreferenceChangeListener preferenceChangeListener = (Preference preference, Object newValue) -> {
            saveAccountField(preference, newValue.toString());
            return true;
        };

        usernamePreference.setOnPreferenceChangeListener(preferenceChangeListener);
        surnamePreference.setOnPreferenceChangeListener(preferenceChangeListener);
        namePreference.setOnPreferenceChangeListener(preferenceChangeListener);
        emailPreference.setOnPreferenceChangeListener(preferenceChangeListener);
        if (resetPasswordPref != null) {
            resetPasswordPref.setOnPreferenceClickListener((Preference preference) -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.txt_settings_resetpwtitle));
                builder.setMessage(getResources().getString(R.string.txt_settings_resetpwtext));
                // Only the positive button starts the request; the negative button's empty handler
                // just closes the dialog.
                builder.setPositiveButton(android.R.string.yes, (dialog, which) -> requestPasswordReset());

                builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
                });
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
                return true;
            });

            // Password reset is enabled only when the stored providerType is exactly "local";
            // every other provider value disables it.
            if (!userData.get("providerType").equals("local")) {
                resetPasswordPref.setEnabled(false);
            } else {
                resetPasswordPref.setEnabled(true);
            }
        }
    }

    /**
     * Binds the five notification preferences to the session. Each change listener writes the
     * parsed value into LocationStore; a listener returning false, as the radius one can, makes
     * the preference keep its old value.
     */
    private void bindNotificationPreferences() {
        notifyEnabledPreference = (SwitchPreference) getPreferenceManager().findPreference("notifyEnable");
        notifyRadiusPreference = (ListPreference) getPreferenceManager().findPreference("notifyRadius");
        notifyFrequencyPreference = (ListPreference) getPreferenceManager().findPreference("notifyFrequency");
        gpsNotifyPreference = (SwitchPreference) getPreferenceManager().findPreference("notifyEnableGPS");
        chooseLocationPreference = getPreferenceManager().findPreference("notifyChooseLocation");

        notifyEnabledPreference.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
            String stringValue = newValue.toString();
            // Boolean.valueOf yields true only for the text "true", ignoring case, so any other
            // value stores false.
            userSession.setNotificationEnabled(Boolean.valueOf(stringValue));
            return true;
        });

        notifyRadiusPreference.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
            String stringValue = newValue.toString();
            // Radii of 25 and above are only available to premium users
            if (userSession.getSubsPremium() || Integer.valueOf(stringValue) < 25) {
                // Reached for "10" from anyone (10 < 25) or for "50" from a premium user. The
                // value is set by hand because the listener runs before the preference stores it;
                // without that, getEntry below would still return the old label.
                userSession.setNotificationRadius(Integer.valueOf(stringValue));
                ((ListPreference) preference).setValue(newValue.toString());
                preference.setSummary(notifyRadiusPreference.getEntry());
                return true;
            } else {
                ((SettingsActivity) getActivity()).showToast(getString(R.string.txt_premium_only));
                // Returning false rejects the change, so the list keeps showing the previous
                // radius.
                return false;
            }
        });

        notifyFrequencyPreference.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
            String stringValue = newValue.toString();
            // Same pattern as the radius but with no premium check: the value is stored, then set
            // explicitly so getEntry yields the new label for the summary.
            userSession.setNotificationPollFreq(Integer.valueOf(stringValue));
            ((ListPreference) preference).setValue(newValue.toString());
            preference.setSummary(notifyFrequencyPreference.getEntry());
            return true;
        });

        gpsNotifyPreference.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
            String stringValue = newValue.toString();
            userSession.setGPSForNotificationsEnabled(Boolean.valueOf(stringValue));
            // refreshSummaries makes the location chooser's enabled state follow the new GPS
            // setting at once.
            refreshSummaries();
            return true;
        });

        // The picker opens at the saved notification location when both its coordinates are
        // non-zero, otherwise at the session's current location under the same test, otherwise
        // with no position. A point with a zero coordinate, e.g. (0, 12.5), counts as unset and
        // falls through. The position is passed as "lat : lon", e.g. "48.1 : 11.5".
        chooseLocationPreference.setOnPreferenceClickListener((Preference preference) -> {
            if (userSession.getNotificationLocation().longitude != 0 && userSession.getNotificationLocation().latitude != 0) {
                ((SettingsActivity) getActivity()).openLocationPicker(Double.toString(userSession.getNotificationLocation().latitude) + " : " + Double.toString(userSession.getNotificationLocation().longitude));
            } else if (userSession.getLocation().longitude != 0 && userSession.getLocation().latitude != 0) {
                ((SettingsActivity) getActivity()).openLocationPicker(Double.toString(userSession.getLocation().latitude) + " : " + Double.toString(userSession.getLocation().longitude));
            } else {
                ((SettingsActivity) getActivity()).openLocationPickerWithoutPosition();
            }
            return true;
        });

        // For non-premium users both location preferences are disabled, GPS for notifications is
        // forced on in the session, and the premium-only label is appended to each title. This
        // runs once per onCreate, so the suffix is added once per created fragment.
        if (!userSession.getSubsPremium()) {
            gpsNotifyPreference.setEnabled(false);
            chooseLocationPreference.setEnabled(false);
            userSession.setGPSForNotificationsEnabled(true);
            gpsNotifyPreference.setTitle(gpsNotifyPreference.getTitle() + " " + getResources().getString(R.string.txt_premium_only));
            chooseLocationPreference.setTitle(chooseLocationPreference.getTitle() + " " + getResources().getString(R.string.txt_premium_only));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = new LocationStore(getActivity().getApplicationContext());
        userData = userSession.getUserDetails();

        // Preferences must be inflated before the bind methods look them up by key.
        addPreferencesFromResource(R.xml.settings);
        bindAccountPreferences();
        bindNotificationPreferences();
        refreshSummaries();
    }

    /**
     * Pushes the session's current state into every preference and overwrites any typed text. It
     * is called at startup, after GPS toggles and after account update replies. userData is
     * re-read first so that values saved by addUser appear.
     */
    private void refreshSummaries() {
        userData = userSession.getUserDetails();

        usernamePreference.setText(userData.get("username"));
        surnamePreference.setText(userData.get("surname"));
        namePreference.setText(userData.get("name"));
        emailPreference.setText(userData.get("email"));

        usernamePreference.setSummary(userData.get("username"));
        surnamePreference.setSummary(userData.get("surname"));
        namePreference.setSummary(userData.get("name"));
        emailPreference.setSummary(userData.get("email"));

        notifyEnabledPreference.setChecked(userSession.getNotificationEnabled());

        notifyFrequencyPreference.setValue(Integer.toString(userSession.getNotificationPollFreq()));
        notifyFrequencyPreference.setSummary(notifyFrequencyPreference.getEntry());

        notifyRadiusPreference.setValue(Integer.toString(userSession.getNotificationRadius()));
        notifyRadiusPreference.setSummary(notifyRadiusPreference.getEntry());

        gpsNotifyPreference.setChecked(userSession.isGPSForNotificationsEnabled());

        // The summary always shows the stored notification location, even 0.0 : 0.0 when none was
        // chosen.
        chooseLocationPreference.setSummary(getResources().getString(R.string.txt_settings_gps_loca_sum) + ":\n" + Double.toString(userSession.getNotificationLocation().latitude) + " : " + Double.toString(userSession.getNotificationLocation().longitude));

        // Only premium users get this toggle: the chooser is enabled when GPS is off and disabled
        // when GPS drives notifications. Non-premium users keep the disabled state set in
        // bindNotificationPreferences.
        if (userSession.getSubsPremium()) {
            if (userSession.isGPSForNotificationsEnabled()) {
                chooseLocationPreference.setEnabled(false);
            } else {
                chooseLocationPreference.setEnabled(true);
            }
        }
    }

    /**
     * Runs after the user confirms the dialog. The reset uses the email stored in userData, not
     * the text currently in the email field.
     */
    private void requestPasswordReset() {
        ((SettingsActivity) getActivity()).showProgress();
        StringRequest passwordResetRequest = createPasswordResetRequest(userData.get("email"));
        AppController.getInstance().addToRequestQueue(passwordResetRequest, "requestpwreset");
    }

    private StringRequest createPasswordResetRequest(String email) {
        ((SettingsActivity) getActivity()).showProgress();
        // The email is passed as the last argument. The success listener hides the progress only
        // while attached, then reads the boolean error flag: false shows the confirmation toast,
        // and true logs error_msg to Crashlytics and shows a generic failure text.
        return new PasswordResetRequest(SettingsFragment.this, Request.Method.POST, "https://www.service-host.example/api/v1/public/users/sendpwreset/",
                (String response) -> {
                    Log.d(logTag, "Resend E-Mail Response: " + response);
                    // Once the screen is left (detached), there is nothing to show.
                    if (!isAdded()) return;
                    ((SettingsActivity) getActivity()).hideProgress();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // A reply without a boolean error field throws JSONException, which is
                        // only logged; the progress is already hidden, but no toast appears.
                        boolean error = jObj.getBoolean("error");

                        if (!error) {
                            ((SettingsActivity) getActivity()).showToast(getString(R.string.alert_passwordreset_confirmation));
                        } else {
                            String errorMsg = jObj.getString("error_msg");
                            Crashlytics.log(Log.ERROR, logTag, "Error request email reset (Server returned error): " + errorMsg);
                            ((SettingsActivity) getActivity()).showToast(getResources().getString(R.string.txt_errormsg_resetpw));
                        }

                    } catch (JSONException e) {
                        Crashlytics.log(Log.ERROR, logTag, "JSONException caught");
                        Crashlytics.logException(e);
                    }
                },
                (VolleyError error) -> {
                    // Network or HTTP failures are logged even after detach; the toast and the
                    // progress reset happen only while attached.
                    Crashlytics.log(Log.ERROR, logTag, "Error request email reset: " + error.getMessage());
                    if (!isAdded()) return;
                    ((SettingsActivity) getActivity()).showToast(getString(R.string.errormsg_couldnotretrieve));
                    ((SettingsActivity) getActivity()).hideProgress();
                },
                email);
    }

    /**
     * OnPreferenceChangeListener fires before the new value is stored, so getText still returns
     * the old texts. The switch swaps in the new value for the edited key so the server receives
     * the full updated set of four fields. Example: editing namePref to "Ann" sends the stored
     * username, surname and email together with name "Ann".
     */
    private void saveAccountField(Preference preference, String value) {

        ((SettingsActivity) getActivity()).showProgress();

        String username = usernamePreference.getText();
        String name = namePreference.getText();
        String surname = surnamePreference.getText();
        String email = emailPreference.getText();

        // A key outside these four leaves every value unchanged, and that unchanged set is still
        // sent.
        switch (preference.getKey()) {
            case "usernamePref":
                username = value;
                break;
            case "namePref":
                name = value;
                break;
            case "surnamePref":
                surname = value;
                break;
            case "emailPref":
                email = value;
                break;
        }

        StringRequest stringRequest = createUpdateUserRequest(username, name, surname, email);
        AppController.getInstance().addToRequestQueue(stringRequest, "updateuser");
    }

    /**
     * Sends all four account fields. On a success reply the session is rebuilt from the returned
     * user object; on an error reply nothing is stored. In every JSON outcome the finally block
     * reloads the preferences, which puts back the stored values when the server refused or the
     * reply was unreadable.
     */
    private StringRequest createUpdateUserRequest(String username, String name, String surname, String email) {
        return new UserDetailsRequest(SettingsFragment.this, Request.Method.POST, "https://www.service-host.example/api/v1/auth/users/update/",
                (String response) -> {
                    Log.d(logTag, "Change user settings: response received");
                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");

                        // Once the screen is left (detached), only the session is updated.
                        if (!error) {
                            if (isAdded()) ((SettingsActivity) getActivity()).showToast(getResources().getString(R.string.txt_success_changesett));
                            // Jetzte die neuen Daten speichern
                            JSONObject jUserObj = jObj.getJSONObject("user");
                            // Subscription flags start false and are set by scanning each subs
                            // entry's productId as a substring: "extra_functions" marks premium
                            // and "no_ads" marks ad-free. Example: productIds ["a.no_ads"] give
                            // premium false and ads true; one id containing both words sets both.
                            boolean premium = false;
                            boolean ads = false;
                            JSONArray jSubsArray = jUserObj.getJSONArray("subs");
                            if (jSubsArray.length() > 0) {
                                for (int i = 0; i < jSubsArray.length(); i++) {
                                    if (jSubsArray.getJSONObject(i).getString("productId").contains("extra_functions")) {
                                        premium = true;
                                    }
                                    if (jSubsArray.getJSONObject(i).getString("productId").contains("no_ads")) {
                                        ads = true;
                                    }
                                }
                            }
                            // providerType comes from the local userData, not from the reply, so
                            // the login provider survives the update. Any missing field in
                            // jUserObj throws before addUser runs, and nothing is stored.
                            userSession.addUser(jUserObj.getString("id"), jUserObj.getString("username"), jUserObj.getString("name"), jUserObj.getString("surname"), jUserObj.getString("email"), jUserObj.getString("status"), userData.get("providerType"), jUserObj.getString("created_at"), jUserObj.getString("updated_at"), jUserObj.getString("lastlogin_at"), jUserObj.getString("accesskey"), premium, ads);

                        } else {
                            String errorMsg = jObj.getString("error_msg");
                            Crashlytics.log(Log.ERROR, logTag, "Error getting user settings (Server returned error): " + errorMsg);
                            if (isAdded()) ((SettingsActivity) getActivity()).showToast(getResources().getString(R.string.txt_errormsg_changesettings));
                        }

                    } catch (JSONException e) {
                        Crashlytics.log(Log.ERROR, logTag, "JSONException caught");
                        Crashlytics.logException(e);
                    } finally {
                        // Runs after success, server error and JSONException alike, so while
                        // attached the fields always show the session's values afterwards.
                        if (isAdded()) refreshSummaries();
                    }
                    if (isAdded()) ((SettingsActivity) getActivity()).hideProgress();
                },
                (VolleyError error) -> {
                    Crashlytics.log(Log.ERROR, logTag, "Error getting user settings: " + error.getMessage());
                    if (!isAdded()) return;
                    ((SettingsActivity) getActivity()).showToast(getString(R.string.errormsg_couldnotretrieve));
                    ((SettingsActivity) getActivity()).hideProgress();
                    // After a network failure the session was not changed, so this puts back the
                    // values shown before the edit.
                    refreshSummaries();
                },
                username, name, surname, email);
    }
}
