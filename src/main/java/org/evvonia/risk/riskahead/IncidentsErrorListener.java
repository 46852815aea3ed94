package org.evvonia.risk.riskahead;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

/**
 * Logs a failed incident count request; the last shown count stays.
 */
class IncidentsErrorListener implements Response.ErrorListener {
  final MainActivity activity;

  IncidentsErrorListener(MainActivity mainActivity) {
    this.activity = mainActivity;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    Crashlytics.log(Log.ERROR, MainActivity.TAG, "Error getting incident count: " + error.getMessage());
  }
}
