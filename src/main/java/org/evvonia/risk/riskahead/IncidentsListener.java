package org.evvonia.risk.riskahead;

import android.util.Log;

import com.android.volley.Response;
import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the incident total of the server's answer on the home screen.
 */
class IncidentsListener implements Response.Listener<String> {
  final MainActivity activity;

  IncidentsListener(MainActivity mainActivity) {
    this.activity = mainActivity;
  }

  @Override
  public void onResponse(String response) {
    Log.d(MainActivity.TAG, "Incident count: " + response);
    try {
      activity.showIncidentTotal(new JSONObject(response));
    } catch (JSONException e) {
      Crashlytics.log(Log.ERROR, MainActivity.TAG, "JSONException caught");
      Crashlytics.logException(e);
    }
  }
}
