/*
 * Supplies an abstract base activity that gives each subclass the same toolbar, navigation drawer,
 * options menu, progress dialog, interstitial ads, navigation helpers and logout flow. onCreate
 * builds these in a fixed order: the layout first, then the ad and progress dialog, then the
 * session and user details, then the toolbar and the drawer that reads them. It then schedules the
 * background notification service and registers a logout receiver that onDestroy unregisters.
 * Logout works by broadcast, so every open subclass instance finishes together. Subclasses supply
 * only the layout resource and a screen title.
 */
package org.evvonia.risk.riskahead.helper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.core.content.ContextCompat;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import org.evvonia.risk.riskahead.LoginActivity;
import org.evvonia.risk.riskahead.MapsActivity;
import org.evvonia.risk.riskahead.ProfileActivity;
import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.ReportWFActivity;
import org.evvonia.risk.riskahead.SettingsActivity;
import org.evvonia.risk.riskahead.SubscriptionsActivity;
import org.evvonia.risk.riskahead.ViewReportActivity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Subclasses return the screen title; no caller of this method appears in this class.
     */
    protected abstract String getScreenTitle();
    /**
     * Layout inflated by onCreate; it must contain a view with id toolbar, or setSupportActionBar
     * and the drawer get a null toolbar.
     */
    protected abstract int getLayoutResId();
    /**
     * Built at the end of setupNavigationDrawer; it stays null until onCreate has run.
     */
    public Drawer drawer = null;
    public LocationStore session;
    /**
     * Read once in onCreate, before the drawer header is built from its "username" and "email"
     * entries.
     */
    public HashMap<String, String> userDetails;
    public Dialog progressDialog;
    public Toolbar toolbar;
    public InterstitialAd interstitialAd;
    /**
     * 0 before onCreate, 1 on a fresh create, 2 when recreated from saved state, and 3 after the
     * first onStart of a fresh create; onStart picks the transition animation from it.
     */
    int launchState = 0;
    private BroadcastReceiver logoutReceiver;
    /**
     * Starts at 0, so the first back press on the task root always shows the hint toast rather
     * than leaving.
     */
    private long lastBackPressTime;

    /**
     * The listener gets this activity; loading starts at once, so an ad may be ready by the time
     * maybeShowInterstitialAd checks isLoaded.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
        interstitialAd.setAdListener(new AdCloseListener(this));
        loadAdRequest();
    }

    /**
     * Creates the dialog once per activity; showProgress and hideProgress only toggle it, so
     * neither may be called before onCreate.
     */
    private void initProgressDialog() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The window is checked for null before the transparent background is set, so only the
        // progress circle layout is visible.
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            Crashlytics.log(Log.ERROR, TAG, "ProgressDialog Window is null. Could not set BackgroundDrawable.");
        }

        progressDialog.setContentView(R.layout.dialog_progresscircle);
    }

    /**
     * Scans running services and compares each class name with NotificationService's; false is
     * also returned when the ActivityManager is unavailable, which makes onCreate schedule and
     * start the service.
     */
    private boolean isNotificationServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if(manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (NotificationService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } else {
            Crashlytics.log(Log.ERROR, TAG, "Could not retrieve Activity_Service Manager.");
        }
        return false;
    }

    /**
     * Builds a default AdRequest and loads it into interstitialAd; initInterstitialAd must have
     * run first.
     */
    final void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Changes the locale of this activity's resources, then starts a new instance of the same
     * concrete class and finishes this one, so the new screen inflates its text in the new
     * language.
     */
    public void changeLanguage(String lang) {
        Locale newLocale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = newLocale;
        resources.updateConfiguration(config, displayMetrics);
        startActivity(new Intent(this, getClass()));
        finish();
    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Dismisses only if showing, so repeated calls are harmless.
     */
    public void hideProgress() {
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void openMap() {
        Intent i = new Intent(this, MapsActivity.class);
        startActivity(i);
    }

    /**
     * Every map helper below starts MapsActivity with the same message extra key; the MAP_TYPE
     * extra is either "incidentloc" or "notifyloc".
     */
    public void openMapWithMessage(String message) {
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        intent.putExtra("org.evvonia.risk.riskahead.MESSAGE", message);
        startActivity(intent);
    }

    public void openIncidentMapWithMessage(String message) {
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        intent.putExtra("org.evvonia.risk.riskahead.MESSAGE", message);
        intent.putExtra("org.evvonia.risk.riskahead.MESSAGE_MAP_TYPE", "incidentloc");
        startActivity(intent);
    }

    public void openNotifyMapWithMessage(String message) {
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        intent.putExtra("org.evvonia.risk.riskahead.MESSAGE", message);
        intent.putExtra("org.evvonia.risk.riskahead.MESSAGE_MAP_TYPE", "notifyloc");
        startActivity(intent);
    }

    public void openIncidentMap() {
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        intent.putExtra("org.evvonia.risk.riskahead.MESSAGE_MAP_TYPE", "incidentloc");
        startActivity(intent);
    }

    public void openNotifyMap() {
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        intent.putExtra("org.evvonia.risk.riskahead.MESSAGE_MAP_TYPE", "notifyloc");
        startActivity(intent);
    }

    public void openProfile() {
        Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
        startActivity(i);
    }

    public void openProfileWithMessage(String message) {
        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
        intent.putExtra("org.evvonia.risk.riskahead.MESSAGE", message);
        startActivity(intent);
    }

    public void openReportWF() {
        Intent i = new Intent(getApplicationContext(), ReportWFActivity.class);
        startActivity(i);
    }

    /**
     * Here the MESSAGE extra holds an Integer rather than a String, so the receiver must read it
     * as an int-typed extra.
     */
    public void openViewReport(Integer incidentId) {
        Intent intent = new Intent(getApplicationContext(), ViewReportActivity.class);
        intent.putExtra("org.evvonia.risk.riskahead.MESSAGE", incidentId);
        startActivity(intent);
    }

    /**
     * Unlike the other helpers, this one also finishes the current activity, so back does not
     * return to it.
     */
    public void openReportWFAndFinish(String message) {
        Intent intent = new Intent(getApplicationContext(), ReportWFActivity.class);
        intent.putExtra("org.evvonia.risk.riskahead.MESSAGE", message);
        startActivity(intent);
        finish();
    }

    public void openSettings() {
        Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
        startActivity(i);
    }

    public void showCouldNotRetrieveError() {
        showToast(getString(R.string.errormsg_couldnotretrieve));
    }

    @Override
    public void onBackPressed() {
        // On the root of the task a second press within 3000 ms sends the user to the home screen.
        // Example: presses at t and t+2000 give a toast and then home, while a press at t+4000
        // only shows the toast again. Each press resets the window.
        if (isTaskRoot()) {
            if (lastBackPressTime + 3000 > System.currentTimeMillis()) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                showToast(getString(R.string.txt_backpressed_msg));
            }
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only a missing active network triggers the alert. The dialog cannot be cancelled, so its
     * single button, which calls forceLogout, is the only way out.
     */
    public void checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if(connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork == null) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.alert_internetconnection_title))
                        .setMessage(getString(R.string.alert_internetconnection_text))
                        .setCancelable(false)
                        .setNeutralButton(android.R.string.yes, (dialog, which) -> forceLogout())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        } else {
            Crashlytics.log(Log.ERROR, TAG, "Could not retrieve connectivityManager. Network Status can not be checked.");
        }
    }

    public void logout() {
        // Order matters. The stored flag is cleared first, then login is opened and the
        // ACTION_LOGOUT broadcast finishes any activity whose receiver is registered. Every
        // activity has one from onCreate to onDestroy.
        session.setLogin(false);
        // The MESSAGE extra "login" tells LoginActivity why it was opened.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("org.evvonia.risk.riskahead.MESSAGE", "login");
        startActivity(intent);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("org.evvonia.risk.riskahead.ACTION_LOGOUT");
        sendBroadcast(broadcastIntent);
        // The background service is stopped and an interstitial ad may be shown before this
        // activity finishes.
        stopService(new Intent(this, NotificationService.class));
        maybeShowInterstitialAd();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // launchState is 1 for a fresh create; it becomes 2 below when the activity is restored,
        // and onStart relies on that difference.
        launchState = 1;

        if (null == savedInstanceState) {
            // The left slide plays only for a fresh launch; restored activities get the right
            // slide in onStart instead.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            launchState = 2;
        }

        // The layout is set before findViewById so the toolbar exists when the drawer is attached
        // to it.
        setContentView(getLayoutResId());

        initInterstitialAd();
        initProgressDialog();

        // Session and user details must be loaded before setupNavigationDrawer, which reads
        // userDetails for the profile header.
        session = new LocationStore(getApplicationContext());
        userDetails = session.getUserDetails();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupNavigationDrawer(savedInstanceState);

        if(!isNotificationServiceRunning()) {
            Log.d(TAG, "onCreate: NotificationService not running. Starting service...");

            // Request code 0 with the same service intent makes every activity produce a matching
            // PendingIntent, so a new alarm replaces the earlier one rather than adding another.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, NotificationService.class), PendingIntent.FLAG_IMMUTABLE);
            long timestamp = System.currentTimeMillis();
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if(alarmManager != null) {
                // The interval is INTERVAL_FIFTEEN_MINUTES / 5, that is 900000 / 5 = 180000 ms,
                // about three minutes, with an inexact RTC repeat that does not wake the device.
                alarmManager.setInexactRepeating(AlarmManager.RTC, timestamp, AlarmManager.INTERVAL_FIFTEEN_MINUTES / 5, pendingIntent);
            } else {
                Crashlytics.log(Log.ERROR, TAG, "AlarmManager in BaseActivity is null. No AlarmManager found.");
            }

            // Starts the service at once as well, so it need not wait for the first alarm.
            startService(new Intent(this, NotificationService.class));
        } else {
            Log.d(TAG, "onCreate: NotificationService already running. Not starting more services.");
        }

        LaunchHandler.onLaunch(this);
        // Registered last, so a logout broadcast can finish this activity only once setup is
        // complete; onDestroy removes it.
        registerLogoutReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; unregisterLogoutReceiver absorbs any failure.
        unregisterLogoutReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Exit only brings the home screen forward in a new task; it neither finishes this
        // activity nor logs out.
        if (id == R.id.menu_action_exit) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.menu_action_about) {
            showAboutDialog();
        } else if (id == R.id.menu_action_language) {
            showLanguageDialog();
        } else if (id == R.id.menu_action_help) {
            // Opens the contact page in whatever app handles ACTION_VIEW for the web address.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.saferoute.example/contact/"));
            startActivity(intent);
        } else if (id == R.id.menu_action_feedback) {
            showFeedbackDialog();
        }

        // Every branch falls through to the superclass result, so handled items are still passed
        // up.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("InflateParams")
    private void showAboutDialog() {
        LayoutInflater inflater = getLayoutInflater();

        // Inflated with no parent, which is why the InflateParams lint warning is suppressed.
        View view = inflater.inflate(R.layout.dialog_about, null);

        TextView txt_about_homepage = view.findViewById(R.id.txt_about_homepage);
        TextView txt_about_privacy = view.findViewById(R.id.txt_about_privacy);
        TextView txt_about_terms = view.findViewById(R.id.txt_about_terms);

        // LinkMovementMethod makes links in these texts clickable.
        txt_about_homepage.setMovementMethod(LinkMovementMethod.getInstance());
        txt_about_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        txt_about_terms.setMovementMethod(LinkMovementMethod.getInstance());

        try {
            // If the package lookup fails, the exception is logged and the version label keeps its
            // layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView lbl_about_version = view.findViewById(R.id.lbl_about_version);
            lbl_about_version.setText(String.format("Version: %s", pInfo.versionName));
        } catch(PackageManager.NameNotFoundException e) {
            Crashlytics.log(Log.ERROR, TAG, "Exception caught");
            Crashlytics.logException(e);
        }

        // The positive button does nothing beyond the dialog's default dismissal.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {

                }
        );

        builder.setView(view);
        builder.show();
    }

    /**
     * Every JVM system property is joined as "name: value" lines to form device data; this is sent
     * with the feedback text, even when that text is empty.
     */
    private void sendFeedback(String feedback) {
        StringBuilder stringBuilder = new StringBuilder();
        Properties properties = System.getProperties();
        Enumeration<?> propertyNames = properties.propertyNames();
        while (propertyNames.hasMoreElements()) {
            String name = (String) propertyNames.nextElement();
            String value = properties.getProperty(name);
            stringBuilder.append(name).append(": ").append(value).append("\n");
        }

        StringRequest strReq = buildFeedbackRequest(feedback, stringBuilder.toString());

        // Queued under the tag "reqsendfeedback" through the shared AppController queue; the
        // answer arrives asynchronously in the listeners of buildFeedbackRequest.
        AppController.getInstance().addToRequestQueue(strReq, "reqsendfeedback");
    }

    private StringRequest buildFeedbackRequest(String feedback, String deviceData) {
        // The response must be JSON with a boolean "error". Only false produces the thank-you
        // toast; true logs "error_msg", while malformed JSON and network errors are logged only,
        // so the user sees nothing in those cases.
        return new FeedbackRequest(this, Request.Method.POST, "https://api.saferoute.example/api/v1/auth/users/feedback/",
                (Response.Listener<String>) response -> {
            Log.d(TAG, "Send Feedback: " + response);

            try {
                JSONObject jObj = new JSONObject(response);
                boolean error = jObj.getBoolean("error");

                // Check for error node in json
                if (!error) {
                    showToast(getString(R.string.txt_feedback_response));
                } else {
                    String errorMsg = jObj.getString("error_msg");
                    Crashlytics.log(Log.ERROR, TAG, "Error sending feedback (server returned error): " + errorMsg);
                }

            } catch (JSONException e) {
                Crashlytics.log(Log.ERROR, TAG, "Exception caught");
                Crashlytics.logException(e);
            }
        }, error -> Crashlytics.log(Log.ERROR, TAG, "Error sending feedback: " + error.getMessage()), feedback, deviceData);
    }

    private void showLanguageDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.txt_language_title);
        // Position in this array is the index the click handler switches on, so an entry added
        // here needs a case at the same position below.
        String[] langItems = {"ar - \u0627\u0644\u0639\u0631\u0628\u064a\u0629",
                "de - Deutsch",
                "en - English",
                "es - Espa\u00f1ol",
                "et - Eesti keel",
                "fi - Suomi",
                "fr - Fran\u00e7ais",
                "lv - Latvie\u0161u valoda",
                "mn - \u041c\u043e\u043d\u0433\u043e\u043b \u0445\u044d\u043b",
                "nl - Nederlands",
                "pl - Polszczyzna",
                "pt - Portugu\u00eas do Brasil",
                "ru - P\u0443\u0441\u0441\u043a\u0438\u0439",
                "tr - T\u00fcrk\u00e7e"};
        // The dialog is dismissed before changeLanguage, which finishes and restarts the activity.
        dialogBuilder.setItems(langItems, (dialog, which) -> {
            dialog.dismiss();

            // Each index maps to the language code at the start of its entry; for example, index 4
            // is "et - Eesti keel" and calls changeLanguage("et").
            switch(which) {
                case 0:
                    changeLanguage("ar");
                    break;
                case 1:
                    changeLanguage("de");
                    break;
                case 2:
                    changeLanguage("en");
                    break;
                case 3:
                    changeLanguage("es");
                    break;
                case 4:
                    changeLanguage("et");
                    break;
                case 5:
                    changeLanguage("fi");
                    break;
                case 6:
                    changeLanguage("fr");
                    break;
                case 7:
                    changeLanguage("lv");
                    break;
                case 8:
                    changeLanguage("mn");
                    break;
                case 9:
                    changeLanguage("nl");
                    break;
                case 10:
                    changeLanguage("pl");
                    break;
                case 11:
                    changeLanguage("pt");
                    break;
                case 12:
                    changeLanguage("ru");
                    break;
                case 13:
                    changeLanguage("tr");
                    break;
            }
        });
        dialogBuilder.show();
    }

    private void showFeedbackDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.menu_action_feedback);
        dialogBuilder.setMessage(R.string.txt_feedback_message);

        // The EditText is created in code, so the positive-button lambda can read its text when
        // the button is pressed.
        EditText editText = new EditText(this);
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        editText.setLines(4);
        editText.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bootstrap_gray_lightest));
        editText.setGravity(Gravity.TOP);
        editText.setHint(R.string.txt_feedback_hint);

        dialogBuilder.setIcon(R.drawable.logo_380);
        dialogBuilder.setCancelable(true);

        dialogBuilder.setPositiveButton(R.string.txt_feedback_sendbtn, (dialog, id) -> {
            String feedback = editText.getText().toString();
            sendFeedback(feedback);
        });

        dialogBuilder.setNegativeButton(R.string.txt_feedback_cancelbtn, (dialog, id) -> {

        });

        AlertDialog dialog = dialogBuilder.create();

        // setView with spacing is set on the created AlertDialog, leaving 50 px above and 20 px
        // below the input.
        dialog.setView(editText, 0, 50, 0, 20);

        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A restored activity (2) or one already started (3) plays the right slide. A fresh
        // activity's first start moves 1 to 3 with no animation here, since onCreate already set
        // the left slide.
        if(launchState > 1) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else if(launchState == 1) {
            launchState++;
            launchState++;
        }
    }

    public void openSubscriptions() {
        Intent i = new Intent(getApplicationContext(), SubscriptionsActivity.class);
        startActivity(i);
    }

    /**
     * Clears the stored user before logout, so unlike plain logout the stored account data is
     * removed too.
     */
    public void forceLogout() {
        session.removeUser();
        logout();
    }

    public void registerLogoutReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.evvonia.risk.riskahead.ACTION_LOGOUT");
        // Each registration creates a new receiver bound to this instance and replaces the field,
        // so unregisterLogoutReceiver removes only the latest one.
        logoutReceiver = new LogoutReceiver();
        registerReceiver(logoutReceiver, intentFilter);
    }

    public void maybeShowInterstitialAd() {
        // A zero stored time is set to now, so the first call never shows an ad; this starts the
        // two-minute wait.
        if (session.getLastAdShownTime() == 0) {
            session.setLastAdShownTime(System.currentTimeMillis());
        }

        boolean showAdd;

        // 2 * 60 * 1000 = 120000 ms must have passed since the last ad shown. Example: last ad at
        // t, a call at t+90000 shows none, a call at t+130000 may show one.
        if (System.currentTimeMillis() > session.getLastAdShownTime() + (2 * 60 * 1000)) {
            Log.d(TAG, "SHOW ADD!");
            showAdd = true;
        } else {
            showAdd = false;
            Log.d(TAG, "SHOW NO ADD ( TIME NOT OUT ) !");
        }

        // Needs both the elapsed time and a loaded ad. Subscribed or privileged users never see
        // it, and the stored time is updated only when an ad is actually shown.
        if (showAdd && interstitialAd.isLoaded()) {
            Log.d(TAG, "Loading Add...");
            if (!session.hasSubscriptionStatus() && !session.hasPrivilegedStatus()) {
                interstitialAd.show();
                session.setLastAdShownTime(System.currentTimeMillis());
            } else {
                Log.d(TAG, "Add not shown because user has status.");
            }
        }
    }

    private void setupNavigationDrawer(Bundle savedInstanceState) {
        // Identifiers 2 to 7 are what the click handler switches on, so changing an identifier
        // here requires the matching case below.
        PrimaryDrawerItem reportItem = new PrimaryDrawerItem();
        reportItem.withName(R.string.navigation_report);
        reportItem.withIdentifier(2L);
        reportItem.withIcon(GoogleMaterial.Icon.gmd_room);
        PrimaryDrawerItem mapItem = new PrimaryDrawerItem();
        mapItem.withName(R.string.navigation_incident_map);
        mapItem.withIdentifier(3L);
        mapItem.withIcon(GoogleMaterial.Icon.gmd_map);
        PrimaryDrawerItem statsItem = new PrimaryDrawerItem();
        statsItem.withName(R.string.navigation_user_stats);
        statsItem.withIdentifier(4L);
        statsItem.withIcon(GoogleMaterial.Icon.gmd_speaker_notes);
        PrimaryDrawerItem settingsItem = new PrimaryDrawerItem();
        settingsItem.withName(R.string.navigation_acc_settings);
        settingsItem.withIdentifier(5L);
        settingsItem.withIcon(GoogleMaterial.Icon.gmd_settings);
        PrimaryDrawerItem subscriptionsItem = new PrimaryDrawerItem();
        subscriptionsItem.withName(R.string.navigation_subscriptions);
        subscriptionsItem.withIdentifier(6L);
        subscriptionsItem.withIcon(GoogleMaterial.Icon.gmd_star);
        PrimaryDrawerItem logoutItem = new PrimaryDrawerItem();
        logoutItem.withName(R.string.navigation_logout);
        logoutItem.withIdentifier(7L);
        logoutItem.withIcon(GoogleMaterial.Icon.gmd_remove_circle);

        AccountHeaderBuilder headerBuilder = new AccountHeaderBuilder();
        headerBuilder.withActivity(this);
        headerBuilder.withHeaderBackground(R.drawable.header2);
        ProfileDrawerItem profile = new ProfileDrawerItem();
        // Header name and email come from userDetails, loaded in onCreate before this method runs.
        profile.withName(userDetails.get("username"));
        profile.withEmail(userDetails.get("email"));
        profile.withIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.logo_riskahead_header));
        headerBuilder.addProfiles(new IProfile[]{profile});
        AccountHeader headerResult = headerBuilder.build();

        DrawerBuilder drawerBuilder = new DrawerBuilder();
        drawerBuilder.withActivity(this);
        drawerBuilder.withAccountHeader(headerResult);
        drawerBuilder.withActionBarDrawerToggle(true);
        drawerBuilder.withActionBarDrawerToggleAnimated(true);
        drawerBuilder.withToolbar(toolbar);
        drawerBuilder.withOnDrawerListener(new NavigationDrawerListener(this));
        // Passing the saved bundle lets the drawer restore its state after recreation, and -1
        // leaves no item selected at first.
        drawerBuilder.withSavedInstance(savedInstanceState);
        drawerBuilder.withSelectedItem(-1L);
        drawerBuilder.addDrawerItems(reportItem, mapItem, new DividerDrawerItem(), statsItem, settingsItem, new DividerDrawerItem(), subscriptionsItem, logoutItem);
        drawerBuilder.withOnDrawerItemClickListener(
                (view, position, drawerItem) -> {

                    // The long identifier is cast to int for the switch. Returning false means the
                    // click is not consumed, so the drawer handles it with its default behaviour.
                    switch ((int) drawerItem.getIdentifier())
                    {
                        case 2:
                            openReportWF();
                            break;
                        case 3:
                            openMap();
                            return false;
                        case 4:
                            openProfile();
                            return false;
                        case 5:
                            openSettings();
                            return false;
                        case 6:
                            openSubscriptions();
                            return false;
                        // Logout from the drawer uses forceLogout, so the stored user is removed
                        // as well.
                        case 7:
                            forceLogout();
                            break;
                        default:
                            Log.e("Unknown switch page: ", Integer.toString(position));
                            Crashlytics.log(Log.ERROR, TAG, "AlarmManager in BaseActivity is null. No AlarmManager found.");
                    }
                    return false;
                }
        );

        drawer = drawerBuilder.build();
    }

    /**
     * Shows only if not already showing, so paired showProgress and hideProgress calls can overlap
     * without stacking dialogs.
     */
    public void showProgress() {
        if(!progressDialog.isShowing())
            progressDialog.show();
    }

    public void unregisterLogoutReceiver() {
        // unregisterReceiver throws if this receiver is not registered. The exception is logged
        // and swallowed so onDestroy never fails.
        try {
            unregisterReceiver(logoutReceiver);
        } catch(Exception e) {
            Crashlytics.log(Log.ERROR, TAG, "Exception caught");
            Crashlytics.logException(e);
        }
    }

    /**
     * A logged-out session triggers logout, and the network check still runs afterwards in either
     * case.
     */
    public void verifySessionAndNetwork() {
        if(!session.isLoggedIn())
            logout();

        checkInternetConnection();
    }

    /**
     * Inner class, so each receiver finishes the BaseActivity instance that registered it whenever
     * the logout broadcast arrives.
     */
    class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("onReceive", "Logout in progress");
            BaseActivity.this.finish();
        }
    }
}
