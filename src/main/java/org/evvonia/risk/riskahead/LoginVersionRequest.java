/*
 * Sends the app's installed version code as the single form parameter "version". Volley reads the
 * code from the LoginActivity's package manager when it builds the body. The caller's listeners
 * handle the reply.
 */
package org.evvonia.risk.riskahead;

import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

class LoginVersionRequest extends StringRequest {
  final LoginActivity activity;

  LoginVersionRequest(LoginActivity loginActivity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(method, url, listener, errorListener);
    this.activity = loginActivity;
  }

  /**
   * Passing the app version code
   */
  @Override protected Map<String, String> getParams() {
    // Get version code
    Integer versionCode = 99;
    // If the package lookup fails, the exception goes to Crashlytics and the preset value 99 is
    // sent instead.
    try {
      // Flag 0 asks for no extra package details; only the integer versionCode field is read.
      versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      Crashlytics.log(Log.ERROR, LoginActivity.TAG, "JSONException caught");
      Crashlytics.logException(e);
    }

    Map<String, String> params = new HashMap<>();
    params.put("version", Integer.toString(versionCode));

    return params;
  }
}
