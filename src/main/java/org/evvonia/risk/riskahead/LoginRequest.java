/*
 * Volley string request for login that sends the e-mail and password given at construction as the
 * form parameters "email" and "password". The passed listeners handle the reply.
 */
package org.evvonia.risk.riskahead;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with the text of the e-mail field and the password.
 */
class LoginRequest extends StringRequest {
  final LoginActivity activity;
  final String email;
  final String password;

  LoginRequest(LoginActivity loginActivity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String email, String password) {
    super(method, url, listener, errorListener);
    this.activity = loginActivity;
    this.email = email;
    this.password = password;
  }

  /**
   * The form fields are built from the stored strings. The activity reference is not used here.
   */
  @Override protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("email", email);
    params.put("password", password);

    return params;
  }
}
