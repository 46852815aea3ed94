/*
 * Volley string request used with LoginActivity that posts no form parameters. Only the URL and
 * method the caller chose matter, and the passed listeners get the reply.
 */
package org.evvonia.risk.riskahead;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class MaintenanceRequest extends StringRequest {
  final LoginActivity activity;

  MaintenanceRequest(LoginActivity loginActivity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(method, url, listener, errorListener);
    this.activity = loginActivity;
  }

  /**
   * No request parameters
   */
  @Override protected Map<String, String> getParams() {
    // With an empty map, Volley has nothing to encode, so no form body is sent.
    return new HashMap<>();
  }
}
