/*
 * Volley string request for social login that posts the provider key, provider type, username and
 * e-mail given at construction. They are sent as the form parameters key, providertype, username
 * and email.
 */
package org.evvonia.risk.riskahead;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class SocialLoginRequest extends StringRequest {
  final LoginActivity activity;
  final String key;
  final String providerType;
  final String username;
  final String email;

  SocialLoginRequest(LoginActivity loginActivity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String key, String providerType, String username, String email) {
    super(method, url, listener, errorListener);
    this.activity = loginActivity;
    this.key = key;
    this.providerType = providerType;
    this.username = username;
    this.email = email;
  }

  /**
   * Passing the login parameters
   */
  @Override protected Map<String, String> getParams() {
    // Only the four constructor strings go into the body; the stored activity is not used.
    Map<String, String> params = new HashMap<>();
    params.put("key", key);
    params.put("providertype", providerType);
    params.put("username", username);
    params.put("email", email);

    return params;
  }
}
