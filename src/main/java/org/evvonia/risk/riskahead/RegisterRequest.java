/*
 * Volley string request for registration that carries the username, email and password as form
 * parameters. The three values are fixed at construction and handed back each time Volley asks for
 * the request body, while the response and error listeners go straight to the StringRequest base.
 */
package org.evvonia.risk.riskahead;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/*
String request that sends username, email and password as request parameters
 */
class RegisterRequest extends StringRequest {

    final LoginActivity activity;

    final String username;
    final String email;
    final String password;

    RegisterRequest(LoginActivity activity, int method,
                           String url,
                           Response.Listener<String> listener,
                           Response.ErrorListener errorListener,
                           String username, String email, String password) {
        super(method, url, listener, errorListener);

        this.activity = activity;
        this.username = username;
        this.email = email;
        this.password = password;
    }

    @Override
    protected Map<String, String> getParams() {
        // A fresh map is built on every call from the stored fields; a null field is placed in the
        // map as null.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("email", email);
        params.put("password", password);

        return params;
    }
}
