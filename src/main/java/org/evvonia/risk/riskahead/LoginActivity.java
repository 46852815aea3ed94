package org.evvonia.risk.riskahead;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;

import org.evvonia.risk.riskahead.fragment.FacebookButtonFragment;
import org.evvonia.risk.riskahead.fragment.GooglePlusButtonFragment;
import org.evvonia.risk.riskahead.fragment.TwitterButtonFragment;
import org.evvonia.risk.riskahead.helper.AppController;
import org.evvonia.risk.riskahead.helper.LocationStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the login callbacks of the three social button fragments that addSocialButtons places
 * into this activity's layout.
 */
@SuppressWarnings("ALL")
public class LoginActivity extends AppCompatActivity implements FacebookButtonFragment.FacebookLoginCallback,
        GooglePlusButtonFragment.GooglePlusLoginCallback,
        TwitterButtonFragment.TwitterLoginCallback {
    /**
     * Shared prefix for both Logcat output and the Crashlytics log calls below.
     */
    static final String TAG = "LoginActivity";
    /**
     * Set true in onStart and false in onStop. It is per instance: gotoLogin and gotoRegister create
     * further instances, and the one left behind is stopped after the new one has started. The
     * register success dialog is only built while it is true.
     */
    boolean isActive;
    /**
     * Only assigned by showLoginScreen, so it stays null while the register screen is shown;
     * onRequestNewPasswordClick reads it and is only wired on the login screen.
     */
    private TextInputLayout inputLayoutEmail;
    /**
     * Assigned only by showLoginScreen; its error state is one of the two conditions the login
     * button checks.
     */
    private TextInputLayout inputLayoutPassword;
    /**
     * Only assigned on the register screen; the login screen never touches it.
     */
    private TextView nameField;
    /**
     * Reassigned by whichever screen is shown, since both layouts use the same view id; the
     * password reset and resend-activation requests read its text at click time.
     */
    private TextView emailField;
    /**
     * Reassigned by whichever screen is shown, from the shared password view id.
     */
    private TextView passwordField;
    /**
     * Created once in onCreate before routing; showProgress and hideProgress dereference it
     * without a null check, so it must be built before either runs.
     */
    private ProgressDialog pDialog;
    /**
     * Created in onCreate and shared by the login, social login and socialLogin paths to write or
     * clear the stored user.
     */
    private LocationStore session;
    /**
     * Reached only from the register privacy dialog's positive button; the three strings go to
     * buildRegisterRequest in the order received and the request is queued under the tag
     * "req_register".
     */
    private void performRegister(String name, String email, String password) {
        StringRequest strReq = buildRegisterRequest(name, email, password);
        AppController.getInstance().addToRequestQueue(strReq, "req_register");
    }

    /**
     * Forwards its four strings in the same order to buildSocialLoginRequest. It is called
     * directly when the social account already exists, or after privacy consent otherwise. No
     * progress dialog is shown for this request.
     */
    private void performSocialLogin(String id, String name, String surname, String email) {
        StringRequest strReq = buildSocialLoginRequest(id, name, surname, email);
        AppController.getInstance().addToRequestQueue(strReq, "sociallogin");
    }

    /**
     * Runs on every onResume; the outcome can only produce a toast and never blocks the screen.
     */
    private void checkMaintenance() {
        StringRequest strReq = buildMaintenanceRequest();
        AppController.getInstance().addToRequestQueue(strReq, "req_checkformaintenance");
    }

    /**
     * Runs only once, from onCreate; it is queued under the same tag string as the maintenance
     * check.
     */
    private void checkAppVersion() {
        StringRequest strReq = buildVersionRequest();
        AppController.getInstance().addToRequestQueue(strReq, "req_checkformaintenance");
    }

    /**
     * The maintenance check only acts when "error" is false and "maintenancemode" is true, showing
     * the server's "maintenancemsg" as a toast. Its error listener is empty, so a network failure
     * shows nothing and does not touch the progress dialog.
     */
    private StringRequest buildMaintenanceRequest() {
        return new MaintenanceRequest(this, Request.Method.POST, "https://www.backend.example/api/v1/public/validations/maintenance/",
                response -> {
                    Log.d(TAG, "Check for Maintenance Response: " + response);
                    hideProgress();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // A body without "error", or with "maintenancemode" missing, throws
                        // JSONException and lands in the catch, which logs and shows nothing.
                        boolean error = jObj.getBoolean("error");
                        if (!error) {
                            if (jObj.getBoolean("maintenancemode")) {
                                showToast(jObj.getString("maintenancemsg"));
                            }
                        }
                    } catch (JSONException e) {
                        Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
                        Crashlytics.logException(e);
                    }

                }, error -> {
        });
    }

    /**
     * Decides between the two update dialogs. For example, supported=false shows the unsupported
     * dialog without reading "recommended"; supported=true with recommended=false shows the
     * recommended-update dialog; both true shows nothing. As with the maintenance check, a network
     * error is ignored.
     */
    private StringRequest buildVersionRequest() {
        return new LoginVersionRequest(this, Request.Method.POST, "https://www.backend.example/api/v1/public/validations/version/",
                response -> {
                    Log.d(TAG, "Check Version Response: " + response);
                    hideProgress();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");
                        // Check for error node in json
                        if (!error) {
                            boolean supported = jObj.getBoolean("supported");
                            if (!supported) {
                                showUnsupportedDialog();
                            } else {
                                // Read only on the supported branch, so a body that omits
                                // "recommended" for unsupported versions still parses without an
                                // exception.
                                boolean recommended = jObj.getBoolean("recommended");
                                if (!recommended) {
                                    showUpdateRecommendedDialog();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
                        Crashlytics.logException(e);
                    }

                }, error -> {
        });
    }

    /**
     * Picks the layout from the intent's MESSAGE extra: "login" shows the login screen, while a
     * missing extra or "register" shows the register screen. Any other value matches neither
     * branch, so no content view is set here.
     */
    private void routeByIntent() {
        Intent intent = getIntent();
        String message = intent.getStringExtra("org.evvonia.risk.riskahead.MESSAGE");
        if (message != null && message.equals("login")) {
            showLoginScreen();
        } else if (message == null || message.equals("register")) {
            showRegisterScreen();
        }

    }

    /**
     * Does nothing when the dialog is already hidden, so repeated calls are harmless; the login
     * success path calls it twice.
     */
    private void hideProgress() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Builds the social login call. On success it reads the full user object, derives the two
     * subscription flags, stores everything with the server's "providerType", marks the session
     * logged in and replaces this activity with MapsActivity. Server errors and network errors
     * both show the generic login message plus the suffix string.
     */
    private StringRequest buildSocialLoginRequest(String id, String username, String name, String email) {
        return new SocialLoginRequest(this, Request.Method.POST, "https://www.backend.example/api/v1/public/socialmedias/login/",
                response -> {
                    Log.d(TAG, "Social Media Login Response: " + response);
                    hideProgress();

                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");

                        // Check for error node in json
                        if (!error) {
                            // Now store the user in the session
                            JSONObject user = jObj.getJSONObject("user");
                            String uid = user.getString("id");
                            String accountUsername = user.getString("username");
                            String accountName = user.getString("name");
                            String surname = user.getString("surname");
                            String accountEmail = user.getString("email");
                            String status = user.getString("status");
                            String created_at = user.getString("created_at");
                            String updated_at = user.getString("updated_at");
                            String lastlogin_at = user.getString("lastlogin_at");
                            String providertype = user.getString("providerType");
                            String access_key = user.getString("accesskey");
                            // Every key read above uses getString/getJSONArray, so a single
                            // missing field aborts the whole login through the JSONException
                            // catch, leaving the session untouched.
                            JSONArray subs = user.getJSONArray("subs");
                            boolean hasextrafunctions = false;
                            boolean hasnoads = false;
                            // Flags are set by substring match on each productId, so one entry can
                            // set both flags. For example, a productId of "x_extra_functions_y"
                            // sets hasextrafunctions, and an empty array leaves both flags false.
                            if (subs.length() > 0) {
                                for (int i = 0; i < subs.length(); i++) {
                                    if (subs.getJSONObject(i).getString("productId").contains("extra_functions")) {
                                        hasextrafunctions = true;
                                    }
                                    if (subs.getJSONObject(i).getString("productId").contains("no_ads")) {
                                        hasnoads = true;
                                    }
                                }
                            }

                            // The session is written and marked logged in before MapsActivity is
                            // started, and finish() removes this activity so Back does not return
                            // to the login form.
                            session.addUser(uid, accountUsername, accountName, surname, accountEmail, status, providertype, created_at, updated_at, lastlogin_at,
                                    access_key, hasextrafunctions, hasnoads);
                            session.setLogin(true);

                            Intent intent = new Intent(LoginActivity.this,
                                    MapsActivity.class);
                            // Tags the MapsActivity launch as coming from a social login; the
                            // password login path starts it without any extra.
                            intent.putExtra("org.evvonia.risk.riskahead.MESSAGE", "socialmedialogin");
                            startActivity(intent);

                            finish();

                        } else {
                            // Server returned an error. Get the error
                            // message
                            String errorMsg = jObj.getString("error_msg");
                            // The server's error text goes only to Crashlytics; the user sees the
                            // fixed resource strings.
                            Crashlytics.log(Log.ERROR, TAG, "Error at social media login (Server returned error): " + errorMsg);
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.txt_errormsg_login) + getResources().getString(R.string.txt_errormsg_suffix), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
                        Crashlytics.logException(e);
                    }
                }, error -> {
            // Network or HTTP failures end here; the progress dialog is hidden last, after the
            // toast.
            Crashlytics.log(Log.ERROR, TAG, "Social Media Login Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.txt_errormsg_login) + getResources().getString(R.string.txt_errormsg_suffix), Toast.LENGTH_LONG).show();
            hideProgress();
        }, id, username, name, email);
    }

    /**
     * Sends the reset request for the given address. On success it shows the confirmation toast;
     * on a server error it logs error_msg and shows the generic reset failure, as it does on a
     * network error.
     */
    private StringRequest buildPasswordResetRequest(String email) {
        return new PasswordResetRequest(this, Request.Method.POST, "https://www.backend.example/api/v1/public/users/sendpwreset/",
                response -> {
                    Log.d(TAG, "Resend E-Mail Response: " + response);
                    hideProgress();

                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");

                        // Check for error node in json
                        if (!error) {
                            showToast(getString(R.string.alert_passwordreset_confirmation));
                        } else {
                            // Server returned an error. Get the error
                            // message
                            String errorMsg = jObj.getString("error_msg");
                            Crashlytics.log(Log.ERROR, TAG, "Reset PW returned error value: " + errorMsg);
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.txt_errormsg_getpwreset), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
                        Crashlytics.logException(e);
                    }
                }, error -> {
            Crashlytics.log(Log.ERROR, TAG, "E-Mail pw resend Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.txt_errormsg_getpwreset), Toast.LENGTH_LONG).show();
            hideProgress();
        }, email);
    }

    /**
     * Public so that code holding this activity can reuse it; it uses the activity context rather
     * than the application context used by the other toasts.
     */
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Queued from the login button once both input layouts show no validation error.
     */
    private void performLogin(String username, String password) {
        StringRequest strReq = buildLoginRequest(username, password);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Asks the exists endpoint about the email only. An "exists" of 1 aborts with a toast. Any
     * other integer, such as 0, opens the privacy dialog carrying all three strings forward. The
     * server-error and network-error paths both show the generic register message.
     */
    private StringRequest buildUserExistsRequest(String name, String email, String password) {
        return new UserExistsRequest(this, Request.Method.POST, "https://www.backend.example/api/v1/public/users/exists/",
                response -> {
                    Log.d(TAG, "Check User Exists Response: " + response);
                    hideProgress();

                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");

                        // Check for error node in json
                        if (!error) {
                            int exists = jObj.getInt("exists");
                            // Only exactly 1 counts as taken; a missing "exists" key throws and is
                            // caught below without any message to the user.
                            if (exists == 1) {
                                showToast("Registration failed. Username and/or E-Mail already taken");
                            } else {
                                showRegisterPrivacyDialog(name, email, password);
                            }
                        } else {
                            // Error occurred in registration. Get the error
                            // message
                            String errorMsg = jObj.getString("error_msg");
                            Crashlytics.log(Log.ERROR, TAG, "Error occured: " + errorMsg);
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.txt_errormsg_register), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Crashlytics.log(Log.ERROR, TAG, "Exception caught");
                        Crashlytics.logException(e);
                    }
                }, error -> {
            Crashlytics.log(Log.ERROR, TAG, "Registration Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.txt_errormsg_register), Toast.LENGTH_LONG).show();
            hideProgress();
        }, email);
    }

    /**
     * Builds a consent dialog in code: a linked privacy text above a checkbox. The positive button
     * stays disabled until the box is ticked. Confirming calls performSocialLogin with the four
     * strings in the order this method received them; declining does nothing.
     */
    private void showSocialPrivacyDialog(final String id, final String username, final String email, final String name) {
        TextView tv = new TextView(this);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setText(R.string.txt_register_privacy);
        // LinkMovementMethod makes links inside the privacy text clickable.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setPadding(5, 10, 5, 10);
        final CheckBox checkBox = new CheckBox(getApplicationContext());
        checkBox.setText(R.string.txt_register_privacy_text);
        checkBox.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.md_black_1000));
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 10 dp to pixels with rounding, e.g. density 2.0 gives 20.5, truncated to 20;
        // density 1.5 gives 15.5, giving 15.
        final int leftPaddingInPixels = (int) (10 * scale + 0.5f);
        checkBox.setPadding(checkBox.getPaddingLeft() + leftPaddingInPixels, checkBox.getPaddingTop() + 5, checkBox.getPaddingRight(), checkBox.getPaddingBottom());
        // Looks up the platform's holo checkbox drawable by name at runtime, since it is not
        // referenced through android.R here.
        final int checkBoxResId = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
        checkBox.setButtonDrawable(checkBoxResId);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(tv);
        layout.addView(checkBox);
        // create() rather than show() so the checkbox listener below can capture this dialog
        // before it appears.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.txt_register_privacy_title)
                .setPositiveButton(android.R.string.yes, (d, whichButton) -> performSocialLogin(id, username, email, name))
                .setNegativeButton(android.R.string.no, (d, whichButton) -> {
                })
                .setIcon(R.drawable.logo_380).create();
        // The positive button is only enabled while the privacy checkbox is ticked
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            } else {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        // The custom layout is attached with 30 px spacing on each side after the dialog is
        // created.
        dialog.setView(layout, 30, 30, 30, 30);
        dialog.show();
        // The button exists only once show() has built the dialog, so it is disabled after that
        // call; from then on only the checkbox listener can enable it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Entry point of registration: the progress dialog is already showing when this queues the
     * exists check.
     */
    private void checkRegistration(String name, String email, String password) {
        StringRequest strReq = buildUserExistsRequest(name, email, password);
        AppController.getInstance().addToRequestQueue(strReq, "req_checkregister");
    }

    /**
     * Resends the activation mail. Its success listener only reacts to an error, appending ":" and
     * the server's error_msg to the toast. A success produces no message here because the caller
     * already showed its confirmation toast when queuing.
     */
    private StringRequest buildResendActivationRequest(String email) {
        return new ResendActivationRequest(this, Request.Method.POST, "https://www.backend.example/api/v1/public/users/sendactivation/",
                response -> {
                    Log.d(TAG, "Resend E-Mail Response: " + response);
                    hideProgress();

                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");

                        // Check for error node in json
                        if (error) {
                            // Server returned an error. Get the error
                            // message
                            String errorMsg = jObj.getString("error_msg");
                            Crashlytics.log(Log.ERROR, TAG, "Resend E-Mail returned error value: " + errorMsg);
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.txt_errormsg_getactivationlink) + ":" + errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
                        Crashlytics.logException(e);
                    }
                }, error -> {
            Crashlytics.log(Log.ERROR, TAG, "E-Mail pw resend error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.txt_errormsg_getactivationlink), Toast.LENGTH_LONG).show();
            hideProgress();
        }, email);
    }

    /**
     * Public entry for a social sign-in with the provider's id and profile strings. If the session
     * is already logged in it goes straight to MapsActivity. Otherwise it clears any stored user,
     * shows progress and asks the exists endpoint, keyed by the id, whether the account is known.
     */
    @SuppressWarnings("UnusedParameters")
    public void socialLogin(String id, String username, String email, String name) {
        if (session.isLoggedIn()) {
            // User is already logged in. Take him to main activity
            Intent intent = new Intent(LoginActivity.this,
                    MapsActivity.class);
            intent.putExtra("org.evvonia.risk.riskahead.MESSAGE", "socialmedialogin");
            startActivity(intent);
            finish();
            return;
        }
        // Clears leftover user data before the new account is looked up, so a failed attempt never
        // leaves an older user in the session.
        session.removeUser();
        showProgress();

        StringRequest strReq = buildSocialUserExistsRequest(id, username, email, name);
        AppController.getInstance().addToRequestQueue(strReq, "socialloginrequest");
    }

    /**
     * Password login. On success it reads the user and subscription flags; what happens next
     * depends on the status field. Server errors show a fixed message, and network errors hide the
     * dialog after showing it.
     */
    private StringRequest buildLoginRequest(String username, String password) {
        return new LoginRequest(this, Request.Method.POST, "https://www.backend.example/api/v1/public/users/login/",
                response -> {
                    Log.d(TAG, "Login Response: " + response);
                    hideProgress();

                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");

                        // Check for error node in json
                        if (!error) {
                            // Now store the user in the session
                            JSONObject user = jObj.getJSONObject("user");
                            String uid = user.getString("id");
                            String accountUsername = user.getString("username");
                            String name = user.getString("name");
                            String surname = user.getString("surname");
                            String email = user.getString("email");
                            String status = user.getString("status");
                            String created_at = user.getString("created_at");
                            String updated_at = user.getString("updated_at");
                            String lastlogin_at = user.getString("lastlogin_at");
                            String access_key = user.getString("accesskey");
                            JSONArray subs = user.getJSONArray("subs");
                            boolean hasextrafunctions = false;
                            boolean hasnoads = false;
                            if (subs.length() > 0) {
                                for (int i = 0; i < subs.length(); i++) {
                                    if (subs.getJSONObject(i).getString("productId").contains("extra_functions")) {
                                        hasextrafunctions = true;
                                    }
                                    if (subs.getJSONObject(i).getString("productId").contains("no_ads")) {
                                        hasnoads = true;
                                    }
                                }
                            }

                            // A status of "0" keeps the user out of the session entirely and
                            // instead offers to resend the activation mail; any other status
                            // string logs the user in.
                            if (status.equals("0")) {
                                new AlertDialog.Builder(LoginActivity.this)
                                        .setTitle(getString(R.string.alert_accactivation_title))
                                        .setMessage(getString(R.string.alert_accactivation_text))
                                        .setPositiveButton(android.R.string.yes, (d, which) -> {
                                            // Uses the text currently in the email field at click
                                            // time, not the username passed to this request.
                                            StringRequest strReq = buildResendActivationRequest(emailField.getText().toString());
                                            AppController.getInstance().addToRequestQueue(strReq, "resendactivationusermail");
                                            showToast(getString(R.string.alert_accactivation_confirmation));
                                        })
                                        .setNegativeButton(android.R.string.no, (d, which) -> {
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();

                            } else {
                                // Password logins are stored with the provider type "local", where
                                // social logins store the server's "providerType".
                                session.addUser(uid, accountUsername, name, surname, email, status, "local", created_at, updated_at, lastlogin_at,
                                        access_key, hasextrafunctions, hasnoads);
                                session.setLogin(true);
                                // A second hide after the one at the start of the listener; it
                                // finds the dialog hidden and does nothing.
                                hideProgress();

                                // Launch main activity
                                Intent intent = new Intent(LoginActivity.this,
                                        MapsActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // Server returned an error. Get the error
                            // message
                            String errorMsg = jObj.getString("error_msg");
                            Crashlytics.log(Log.ERROR, TAG, "Error at login (Server returned error): " + errorMsg);
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.txt_errormsg_login), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // JSON error
                        Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
                        Crashlytics.logException(e);
                    }

                }, error -> {
            Crashlytics.log(Log.ERROR, TAG, "Login Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.txt_errormsg_login), Toast.LENGTH_LONG).show();
            hideProgress();
        }, username, password);
    }

    /**
     * Same consent dialog as the social variant, but confirming queues the registration through
     * performRegister with the three strings received from the exists response, in that order.
     */
    private void showRegisterPrivacyDialog(final String name, final String username, final String email) {
        TextView tv = new TextView(this);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setText(R.string.txt_register_privacy);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setPadding(5, 10, 5, 10);
        final CheckBox checkBox = new CheckBox(getApplicationContext());
        checkBox.setText(R.string.txt_register_privacy_text);
        checkBox.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.md_black_1000));
        final float scale = getResources().getDisplayMetrics().density;
        final int leftPaddingInPixels = (int) (10 * scale + 0.5f);
        checkBox.setPadding(checkBox.getPaddingLeft() + leftPaddingInPixels, checkBox.getPaddingTop() + 5, checkBox.getPaddingRight(), checkBox.getPaddingBottom());
        final int checkBoxResId = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
        checkBox.setButtonDrawable(checkBoxResId);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(tv);
        layout.addView(checkBox);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.txt_register_privacy_title)
                .setPositiveButton(android.R.string.yes, (d, whichButton) -> performRegister(name, username, email))
                .setNegativeButton(android.R.string.no, (d, whichButton) -> {
                    // do nothing
                }).setIcon(R.drawable.logo_380).create();


        // The positive button is only enabled while the privacy checkbox is ticked
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            } else {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        dialog.setView(layout, 30, 30, 30, 30);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Social counterpart of the exists check, keyed only by the provider id. A value of 1 logs in
     * immediately; any other integer asks for privacy consent first, which then logs in. Errors
     * show the register message rather than the login one.
     */
    private StringRequest buildSocialUserExistsRequest(String id, String username, String email, String name) {
        return new SocialUserExistsRequest(this, Request.Method.POST, "https://www.backend.example/api/v1/public/users/exists/",
                response -> {
                    Log.d(TAG, "Check Social User Exists Response: " + response);
                    hideProgress();

                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");

                        // Check for error node in json
                        if (!error) {
                            int exists = jObj.getInt("exists");
                            if (exists == 1) {
                                performSocialLogin(id, username, email, name);
                            } else {
                                showSocialPrivacyDialog(id, username, email, name);
                            }
                        } else {
                            // Error occurred in registration. Get the error
                            // message
                            String errorMsg = jObj.getString("error_msg");
                            Crashlytics.log(Log.ERROR, TAG, "Error occured: " + errorMsg);
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.txt_errormsg_register), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
                        Crashlytics.logException(e);
                    }
                }, error -> {
            Crashlytics.log(Log.ERROR, TAG, "Registration Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.txt_errormsg_register), Toast.LENGTH_LONG).show();
            hideProgress();
        }, id);
    }

    /**
     * Sends the registration. On success it shows the confirmation dialog only while isActive is
     * true. If no error occurred but the activity is stopped, nothing is shown. Server and network
     * errors toast the generic register message.
     */
    private StringRequest buildRegisterRequest(String name, String username, String email) {
        return new RegisterRequest(this, Request.Method.POST, "https://www.backend.example/api/v1/public/users/register/",
                response -> {
                    Log.d(TAG, "Register Response: " + response);
                    hideProgress();

                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");

                        // Check for error node in json
                        if (!error && isActive) {
                            // The dialog has only a positive button: it opens a fresh instance on
                            // the login screen and finishes this one.
                            new AlertDialog.Builder(LoginActivity.this)
                                    .setTitle(getString(R.string.alert_accregistration_title))
                                    .setMessage(getString(R.string.alert_accregistration_text))
                                    .setPositiveButton(android.R.string.yes, (d, which) -> {
                                        Intent intent = new Intent(LoginActivity.this,
                                                LoginActivity.class);
                                        intent.putExtra("org.evvonia.risk.riskahead.MESSAGE", "login");
                                        startActivity(intent);
                                        finish();
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                        } else if (error) {
                            // Error occurred in registration. Get the error
                            // message
                            String errorMsg = jObj.getString("error_msg");
                            Crashlytics.log(Log.ERROR, TAG, "Error occured: " + errorMsg);
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.txt_errormsg_register), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // JSON error
                        Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
                        Crashlytics.logException(e);
                    }

                }, error -> {
            Crashlytics.log(Log.ERROR, TAG, "Registration Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.txt_errormsg_register), Toast.LENGTH_LONG).show();
            hideProgress();
        }, name, username, email);
    }

    /**
     * Inflates the login layout and wires it. The switch button opens a register instance, and the
     * login button queues performLogin once validation passes. Email and password validators run
     * on each text change. The reset link asks for confirmation before sending.
     */
    private void showLoginScreen() {

        setContentView(R.layout.activity_login);
        emailField = findViewById(R.id.input_register_email);
        inputLayoutEmail = findViewById(R.id.input_layout_email);
        passwordField = findViewById(R.id.input_register_password);
        inputLayoutPassword = findViewById(R.id.input_layout_password);
        final TextView requestPW = findViewById(R.id.lbl_login_resendPW);

        BootstrapButton switchButton = findViewById(R.id.btn_switchtoregistration);

        switchButton.setOnClickListener(this::gotoRegister);

        BootstrapButton loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(v -> {

            String username = emailField.getText().toString();
            String password = passwordField.getText().toString();

            // Only proceed if the input fields passed validation
            if (inputLayoutPassword.getError() == null && inputLayoutEmail.getError() == null) {
                showProgress();
                performLogin(username, password);
            } else {
                // Prompt user to enter credentials
                showToast(getString(R.string.error_validation));
            }
        });

        emailField.addTextChangedListener(new EmailValidator(this, emailField, inputLayoutEmail,
                getApplicationContext()));
        passwordField.addTextChangedListener(new PasswordValidator(this, passwordField, inputLayoutPassword,
                getApplicationContext()));
        requestPW.setOnClickListener(this::onRequestNewPasswordClick);
    }

    /**
     * Non-cancelable so the user cannot dismiss it by Back while a request is pending; only
     * hideProgress closes it.
     */
    private void createProgressDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.progress_getdata_text));
        pDialog.setCancelable(false);
    }

    @SuppressWarnings({"ConstantConditions"})
    private void showRegisterScreen() {

        // The register layout reuses the same view ids for email and password, so those shared
        // fields now point at this screen's views.
        setContentView(R.layout.activity_register);
        nameField = findViewById(R.id.input_register_name);
        // The three input layouts stay local and are captured by the button listener, so the
        // login-screen layout fields are left unset in this mode.
        TextInputLayout usernameLayout = findViewById(R.id.input_layout_username);
        emailField = findViewById(R.id.input_register_email);
        TextInputLayout emailLayout = findViewById(R.id.input_layout_email);
        passwordField = findViewById(R.id.input_register_password);
        TextInputLayout passwordLayout = findViewById(R.id.input_layout_password);
        BootstrapButton registerButton = findViewById(R.id.btn_register);

        TextView switchButton = findViewById(R.id.lbl_register_switchtologin);

        nameField.addTextChangedListener(new AnyTextValidator(this, nameField, usernameLayout,
                getApplicationContext()));
        emailField.addTextChangedListener(new RegisterEmailValidator(this, emailField, emailLayout,
                getApplicationContext()));
        passwordField.addTextChangedListener(new RegisterPasswordValidator(this, passwordField, passwordLayout,
                getApplicationContext()));

        registerButton.setOnClickListener(v -> {

            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();
            String name = nameField.getText().toString();

            // Check for validation errors and empty data in the form
            if (passwordLayout.getError() == null
                    && emailLayout.getError() == null && usernameLayout.getError() == null
                    && !emailField.getText().toString().trim().isEmpty()
                    && !nameField.getText().toString().trim().isEmpty()
                    && !passwordField.getText().toString().trim().isEmpty()) {
                showProgress();
                // Starts the chain: exists check, then privacy dialog, then registration.
                checkRegistration(name, email, password);
            } else {
                // Prompt user to enter credentials
                showToast(getString(R.string.error_validation));
            }
        });
        switchButton.setOnClickListener(this::gotoLogin);
    }

    /**
     * Adds all three social button fragments into their containers in one transaction; commit()
     * applies it asynchronously. It runs after routeByIntent so the chosen layout is already set.
     */
    private void addSocialButtons() {
        FacebookButtonFragment fbFrag = new FacebookButtonFragment();
        GooglePlusButtonFragment plusFrag = new GooglePlusButtonFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.frag_login_btnFB, fbFrag).add(R.id.frag_login_btnGP, plusFrag)
                .add(R.id.frag_login_btnTW, new TwitterButtonFragment()).commit();
    }

    /**
     * Reads the email field at the moment the confirmation dialog is accepted, not when the link
     * was first tapped.
     */
    private void requestPasswordReset() {
        StringRequest strReq = buildPasswordResetRequest(emailField.getText().toString());

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "requestpwreset");
    }

    /**
     * Guards against calling show() on a dialog that is already visible.
     */
    private void showProgress() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void showUpdateRecommendedDialog() {
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle(getString(R.string.alert_notrecommended_title))
                .setMessage(getString(R.string.alert_notrecommended_text))
                .setCancelable(false)
                .setPositiveButton(R.string.update, (dialog, whichButton) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))))
                .setNegativeButton(R.string.later, (dialog, whichButton) -> {
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Also non-cancelable. "Update" opens the store listing, and "exit" sends the user to the home
     * screen without finishing this activity. The version is checked only from onCreate, so
     * returning to an existing instance does not show this dialog again.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle(getString(R.string.alert_notsupported_title))
                .setMessage(getString(R.string.alert_notsupported_text))
                .setCancelable(false)
                .setPositiveButton(R.string.update, (dialog, whichButton) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))))
                .setNegativeButton(R.string.exit, (dialog, whichButton) -> {
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(homeIntent);
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Starts a new instance on the login screen without finishing this one, so Back leads back to
     * the register form.
     */
    public void gotoLogin(View view) {
        Intent intent = new Intent(LoginActivity.this,
                LoginActivity.class);
        intent.putExtra("org.evvonia.risk.riskahead.MESSAGE", "login");
        startActivity(intent);
    }

    /**
     * Mirror of gotoLogin for the register screen; this instance also stays on the back stack.
     */
    public void gotoRegister(View view) {
        Intent intent = new Intent(LoginActivity.this,
                LoginActivity.class);
        intent.putExtra("org.evvonia.risk.riskahead.MESSAGE", "register");
        startActivity(intent);
    }

    /**
     * If the connectivity service cannot be obtained, or no active network exists,
     * activeNetworkInfo stays null and the non-cancelable offline dialog is shown. The dialog only
     * informs the user and does not stop later requests.
     */
    public void checkNetworkConnection() {
        ConnectivityManager connectivityManager;
        NetworkInfo activeNetworkInfo = null;
        connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } else {
            Crashlytics.log(Log.ERROR, TAG, "Could not get connectivityManager");
        }
        if (activeNetworkInfo == null) {
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(getString(R.string.alert_internetconnection_title))
                    .setMessage(getString(R.string.alert_internetconnection_text))
                    .setCancelable(false)
                    .setNeutralButton(android.R.string.yes, (dialog, whichButton) -> {
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Passes results on to the social fragments: request code 0 goes to the Google fragment, while
     * the Twitter and Facebook fragments receive every result whenever they are found in the
     * layout.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        Log.d(TAG, "testest");
        if (requestCode == 0) {
            ((GooglePlusButtonFragment) getSupportFragmentManager().findFragmentById(R.id.frag_login_btnGP)).onActivityResult(requestCode, responseCode, intent);
        }

        TwitterButtonFragment twitterButtonFragment = ((TwitterButtonFragment) getSupportFragmentManager().findFragmentById(R.id.frag_login_btnTW));
        if (twitterButtonFragment != null)
            twitterButtonFragment.onActivityResult(requestCode, responseCode, intent);
        FacebookButtonFragment facebookButtonFragment = ((FacebookButtonFragment) getSupportFragmentManager().findFragmentById(R.id.frag_login_btnFB));
        if (facebookButtonFragment != null)
            facebookButtonFragment.onActivityResult(requestCode, responseCode, intent);

    }

    /**
     * The order matters: the session and progress dialog must exist before routing and requests,
     * and routing sets the content view before the fragments are added into it. The version check
     * is queued last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new LocationStore(getApplicationContext());
        createProgressDialog();
        routeByIntent();

        addSocialButtons();
        checkAppVersion();


    }

    /**
     * Inflates the shared common menu for both screens.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_common, menu);
        return true;
    }

    /**
     * Exit sends the user to the home screen, and about and help open web pages; every case still
     * returns the superclass result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_action_exit:
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                break;
            case R.id.menu_action_about:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(("https://www.website.example/about/"))));
                break;
            case R.id.menu_action_help:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(("https://www.website.example/contact/"))));
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refuses to open the reset dialog while the email is empty or its layout shows an error. The
     * emptiness test is not trimmed, so a field of spaces passes when no validator has flagged it.
     */
    public void onRequestNewPasswordClick(View view) {
        if ((emailField.getText() != null && emailField.getText().toString().isEmpty()) || inputLayoutEmail.getError() != null) {
            showToast(getString(R.string.message_enteremail));
        } else {
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(getString(R.string.alert_passwordreset_title))
                    .setMessage(getString(R.string.alert_passwordreset_text))
                    .setPositiveButton(android.R.string.yes, (d, which) -> requestPasswordReset())
                    .setNegativeButton(android.R.string.no, (d, which) -> {
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }
    }

    /**
     * Runs on every return to the foreground: it checks connectivity and maintenance, then reads
     * the login state anew. A logged-in user is sent to MapsActivity and this activity is
     * finished.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkNetworkConnection();
        checkMaintenance();
        // Session manager
        LocationStore freshSession = new LocationStore(getApplicationContext());
        // Check if user is already logged in or not
        if (freshSession.isLoggedIn()) {
            // User is already logged in. Take him to main activity
            Log.d(TAG, "User found in sharedPrefs and is therefore logged in. Continue to internal Area.");
            Intent intent = new Intent(LoginActivity.this,
                    MapsActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

}
