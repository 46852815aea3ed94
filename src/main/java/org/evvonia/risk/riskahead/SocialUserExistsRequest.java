package org.evvonia.risk.riskahead;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks whether an account is already known for the social id.
 */
class SocialUserExistsRequest extends StringRequest {
  final LoginActivity activity;
  final String key;

  SocialUserExistsRequest(LoginActivity loginActivity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String key) {
    super(method, url, listener, errorListener);
    this.activity = loginActivity;
    this.key = key;
  }

  @Override protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("key", key);

    return params;
  }
}
