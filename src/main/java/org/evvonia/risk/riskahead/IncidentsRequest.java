package org.evvonia.risk.riskahead;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.evvonia.risk.riskahead.helper.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the old "tag" API for the total number of incidents.
 */
class IncidentsRequest extends StringRequest {
  final MainActivity activity;

  IncidentsRequest(MainActivity mainActivity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(method, url, listener, errorListener);
    this.activity = mainActivity;
  }

  @Override protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("tag", AppConfig.REST_GET_NUMOFINCIDENTS);
    return params;
  }
}
