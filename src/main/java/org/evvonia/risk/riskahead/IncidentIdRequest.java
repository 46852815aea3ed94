/*
 * Builds a Volley string request that posts one incident id together with the session of the given
 * MapsActivity. The listeners passed in receive the server's answer. Volley reads the uid and
 * access key from userDetails when it builds the body, not when the request is constructed.
 */
package org.evvonia.risk.riskahead;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class IncidentIdRequest extends StringRequest {
  final MapsActivity activity;
  final String incidentId;

  IncidentIdRequest(MapsActivity mapsActivity, int method, String url, Response
      .Listener<String> listener, Response.ErrorListener errorListener, String incidentId) {
    super(method, url, listener, errorListener);
    this.activity = mapsActivity;
    this.incidentId = incidentId;
  }

  /**
   * Passing the session and incident parameters
   */
  @Override protected Map<String, String> getParams() {
    // Posting parameters
    Map<String, String> params = new HashMap<>();
    // Session data
    params.put("uid", activity.userDetails.get("uid"));
    // The access key is stored under "accesskey" but is sent to the server under the name "token".
    params.put("token", activity.userDetails.get("accesskey"));
    // Incident data
    params.put("incidentid", incidentId);

    return params;
  }
}
