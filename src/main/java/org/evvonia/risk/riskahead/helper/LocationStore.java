/*
 * Persists the app's login flag, notification settings, stored map positions, ad timing,
 * subscription flags and user profile in two SharedPreferences files. One file, the status file,
 * holds flags, settings and positions. The other holds the user profile. The constructor opens
 * both files and creates one long-lived editor for each, which every setter reuses and applies
 * immediately, so each write is visible to later reads on this instance. Positions are stored as
 * the raw bit pattern of each double in a long. They are decoded when read back as a LatLng.
 */
package org.evvonia.risk.riskahead.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class LocationStore {
    private static final String PREF_NAME = "AndroidLogin";
    private static final String USERDATA_NAME = "AndroidLoginUser";
    private static String TAG = LocationStore.class.getSimpleName();
    public static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    public static final String KEY_ONBACKPRESSED = "onbackpressed";
    public static final String KEY_NOTIFY_ENABLED = "notifyEnabled";
    public static final String KEY_NOTIFY_GPS = "notifyGPSEnabled";
    public static final String KEY_NOTIFY_RADIUS = "notifyRadius";
    public static final String KEY_NOTIFY_POLLINGFREQ = "notifyPollingfreq";
    public static final String KEY_LOCATION_LAT = "location_latitude";
    public static final String KEY_LOCATION_LNG = "location_longitude";
    public static final String KEY_NOTIFY_READY = "notifyReady";
    public static final String KEY_LAST_NOTIFICATION = "lastNotificationTime";
    public static final String KEY_NOTIFY_LOCATION_LAT = "notify_location_latitude";
    public static final String KEY_NOTIFY_LOCATION_LNG = "notify_location_longitude";
    public static final String KEY_LAST_AD_SHOWN = "lastAdShownTime";

    public static final String KEY_SUBS_NOADS = "subs_noads";
    public static final String KEY_SUBS_PREMIUM = "subs_premium";

    public static final String KEY_STATUS = "status";
    public static final String KEY_UID = "uid";

    public static final String KEY_USERNAME = "username";
    public static final String KEY_NAME = "name";
    public static final String KEY_SURNAME = "surname";
    public static final String KEY_EMAIL = "email";

    public static final String PROVIDER_TYPE = "providerType";
    public static final String TOKEN = "accesskey";

    public static final String KEY_CREATED_AT = "created_at";
    public static final String KEY_UPDATED_AT = "updated_at";
    public static final String KEY_LASTLOGIN_AT = "lastlogin_at";

    /**
     * Zero is the value of Context.MODE_PRIVATE, so both files stay private to the app.
     */
    int PRIVATE_MODE = 0;

    Context _context;

    /**
     * Shared by all status setters, so an apply from any setter also commits any puts still
     * pending on this editor.
     */
    SharedPreferences.Editor statusEditor;
    SharedPreferences.Editor userDataEditor;

    SharedPreferences status;
    public SharedPreferences userdata;

    /**
     * Both files and editors are set up here, so the getters and setters can be called straight
     * after construction.
     */
    public LocationStore(Context context){
        this._context = context;
        status = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        userdata = _context.getSharedPreferences(USERDATA_NAME, PRIVATE_MODE);
        statusEditor = status.edit();
        userDataEditor =  userdata.edit();
    }

    public void setLogin(boolean isLoggedIn){
        statusEditor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        statusEditor.apply();
    }

    public boolean isLoggedIn(){
        return status.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    public Long getOnBackPressed(){
        return status.getLong(KEY_ONBACKPRESSED, 0);
    }

    public void setOnBackPressed(Long onbackpressed){
        statusEditor.putLong(KEY_ONBACKPRESSED, onbackpressed);
        statusEditor.apply();
    }

    /**
     * Callers must pass Double.doubleToRawLongBits (or doubleToLongBits) of each coordinate,
     * because getLocation decodes with longBitsToDouble. Passing a plain cast such as (long) 52.5
     * would read back as a tiny denormal number, not 52.5. A null Long fails on unboxing.
     */
    public void setLocation(Long latitude, Long longitude){
        statusEditor.putLong(KEY_LOCATION_LAT, latitude);
        statusEditor.putLong(KEY_LOCATION_LNG, longitude);
        statusEditor.apply();
    }

    public LatLng getLocation(){
        // A missing key yields 0L, whose bit pattern decodes to 0.0, so an unset location reads as
        // (0, 0).
        return new LatLng(Double.longBitsToDouble(status.getLong(KEY_LOCATION_LAT, 0)), Double.longBitsToDouble(status.getLong(KEY_LOCATION_LNG, 0)));
    }

    /**
     * The notification location chosen on the map; raw bits of each double, like setLocation.
     */
    public void setNotificationLocation(Long latitude, Long longitude){
        statusEditor.putLong(KEY_NOTIFY_LOCATION_LAT, latitude);
        statusEditor.putLong(KEY_NOTIFY_LOCATION_LNG, longitude);
        statusEditor.apply();
    }

    /**
     * Reads as (0, 0) until a notification location has been chosen.
     */
    public LatLng getNotificationLocation(){
        return new LatLng(Double.longBitsToDouble(status.getLong(KEY_NOTIFY_LOCATION_LAT, 0)), Double.longBitsToDouble(status.getLong(KEY_NOTIFY_LOCATION_LNG, 0)));
    }

    /**
     * The position the service polls with when the GPS switch is off: the chosen notification
     * location, else the last stored position. Never null; (0, 0) when neither exists.
     */
    public LatLng getLastKnownPosition(){
        // Only the latitude key is checked. This holds because setNotificationLocation always
        // writes both keys in one apply.
        return status.contains(KEY_NOTIFY_LOCATION_LAT) ? getNotificationLocation() : getLocation();
    }

    public void setLastAdShownTime(long time){
        statusEditor.putLong(KEY_LAST_AD_SHOWN, time);
        statusEditor.apply();
    }

    public long getLastAdShownTime(){
        return status.getLong(KEY_LAST_AD_SHOWN, 0);
    }

    /**
     * Backed by the no-ads flag alone.
     */
    public boolean hasSubscriptionStatus(){
        return getSubsNoAds();
    }

    /**
     * Backed by the premium flag alone.
     */
    public boolean hasPrivilegedStatus(){
        return getSubsPremium();
    }

    public void setGPSForNotificationsEnabled(boolean isEnabled) {
        statusEditor.putBoolean(KEY_NOTIFY_GPS, isEnabled);
        statusEditor.apply();
    }
    /**
     * Defaults to true, so the GPS is used for notifications until it is explicitly switched off.
     */
    public boolean isGPSForNotificationsEnabled(){return status.getBoolean(KEY_NOTIFY_GPS, true);}

    public void setLastNotification(String time){
        statusEditor.putString(KEY_LAST_NOTIFICATION, time);
        statusEditor.apply();
    }
    /**
     * Stored as an opaque string; this class does not parse or compare it.
     */
    public String getLastNotification(){return status.getString(KEY_LAST_NOTIFICATION, "");}

    public void setNotificationRadius(int radius) {
        statusEditor.putInt(KEY_NOTIFY_RADIUS, radius);
        statusEditor.apply();
    }

    public void setNotificationServiceReady(boolean isReady){
        statusEditor.putBoolean(KEY_NOTIFY_READY, isReady);
        statusEditor.apply();
    }

    public boolean getNotificationServiceReady(){
        return status.getBoolean(KEY_NOTIFY_READY, false);
    }

    public void setNotificationPollFreq(int pollingFreqInMinutes) {
        statusEditor.putInt(KEY_NOTIFY_POLLINGFREQ, pollingFreqInMinutes);
        statusEditor.apply();
    }

    public void setNotificationEnabled(boolean isEnabled){
        statusEditor.putBoolean(KEY_NOTIFY_ENABLED, isEnabled);
        statusEditor.apply();
    }

    public Boolean getNotificationEnabled(){
        // Notifications count as enabled until set otherwise.
        return status.getBoolean(KEY_NOTIFY_ENABLED, true);
    }

    public void setSubsNoAds(boolean isEnabled){
        statusEditor.putBoolean(KEY_SUBS_NOADS, isEnabled);
        statusEditor.apply();
    }

    public Boolean getSubsNoAds(){
        return status.getBoolean(KEY_SUBS_NOADS, false);
    }

    public void setSubsPremium(boolean isEnabled){
        statusEditor.putBoolean(KEY_SUBS_PREMIUM, isEnabled);
        statusEditor.apply();
    }

    public Boolean getSubsPremium(){
        return status.getBoolean(KEY_SUBS_PREMIUM, false);
    }

    public int getNotificationRadius() {
        // Falls back to 5 until setNotificationRadius has been called.
        return status.getInt(KEY_NOTIFY_RADIUS, 5);
    }

    public int getNotificationPollFreq() {
        // Falls back to 5 minutes until a polling frequency has been stored.
        return status.getInt(KEY_NOTIFY_POLLINGFREQ, 5);
    }

    /**
     * Inside this method the String parameter named status hides the SharedPreferences field, so
     * the KEY_STATUS put below writes the string into the user-data file. The two subscription
     * flags go to the status file instead.
     */
    public void addUser(String uid,
                        String username,
                        String name,
                        String surname,
                        String email,
                        String status,
                        String provider_type,
                        String created_at,
                        String updated_at,
                        String lastlogin_at,
                        String token,
                        boolean premium,
                        boolean addfree){

        //Store new user details
        userDataEditor.putString(KEY_UID, uid);
        userDataEditor.putString(KEY_USERNAME, username);
        userDataEditor.putString(KEY_NAME, name);
        userDataEditor.putString(KEY_SURNAME, surname);
        userDataEditor.putString(KEY_EMAIL, email);

        userDataEditor.putString(KEY_STATUS, status);
        userDataEditor.putString(PROVIDER_TYPE, provider_type);

        userDataEditor.putString(KEY_CREATED_AT, created_at);
        userDataEditor.putString(KEY_UPDATED_AT, updated_at);
        userDataEditor.putString(KEY_LASTLOGIN_AT, lastlogin_at);

        userDataEditor.putString(TOKEN, token);

        // These setters apply the status editor on their own. The flags are therefore committed
        // before the profile fields, in a separate file.
        setSubsNoAds(addfree);
        setSubsPremium(premium);
        // The profile fields above are committed only here. Returning early before this line would
        // leave them pending on the shared editor.
        userDataEditor.apply();

        Log.d(TAG, "New user written to sharedPreferences: " + uid);
    }

    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<>();
        // The map keys use the same literal strings as the stored keys. A field that was never
        // stored maps to null rather than being absent.
        user.put("uid", userdata.getString(KEY_UID, null));
        user.put("username", userdata.getString(KEY_USERNAME, null));
        user.put("name", userdata.getString(KEY_NAME, null));
        user.put("surname", userdata.getString(KEY_SURNAME, null));
        user.put("email", userdata.getString(KEY_EMAIL, null));

        user.put("status", userdata.getString(KEY_STATUS, null));
        user.put("providerType", userdata.getString(PROVIDER_TYPE, null));

        user.put("created_at", userdata.getString(KEY_CREATED_AT, null));
        user.put("updated_at", userdata.getString(KEY_UPDATED_AT, null));
        user.put("lastlogin_at", userdata.getString(KEY_LASTLOGIN_AT, null));

        user.put("accesskey", userdata.getString(TOKEN, null));

        // The access key is left out of the log
        Log.d(TAG, "Fetching user from sharedPrefs: " + user.get("uid"));
        return user;
    }

    public void removeUser(){
        // Clears only the user-data file, using a fresh editor. The login flag, subscription
        // flags, settings and positions in the status file survive, so callers must reset them
        // separately, for example with setLogin(false).
        userdata.edit().clear().apply();
    }
}
