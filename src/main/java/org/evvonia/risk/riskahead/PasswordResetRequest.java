package org.evvonia.risk.riskahead;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to mail a password reset link to the given e-mail address.
 */
class PasswordResetRequest extends StringRequest {
  final LoginActivity activity;
  final String email;

  PasswordResetRequest(LoginActivity loginActivity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String email) {
    super(method, url, listener, errorListener);
    this.activity = loginActivity;
    this.email = email;
  }

  @Override protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("email", email);

    return params;
  }
}
