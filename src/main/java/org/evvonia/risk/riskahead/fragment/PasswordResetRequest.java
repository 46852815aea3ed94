package org.evvonia.risk.riskahead.fragment;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley string request that asks the server to mail a password reset link to the given e-mail.
 */
class PasswordResetRequest extends StringRequest {
    final SettingsFragment owner;
    final String email;

    PasswordResetRequest(SettingsFragment fragment, int method, String url, Response.Listener<String> responseListener, Response.ErrorListener errorListener, String email) {
        super(method, url, responseListener, errorListener);
        this.owner = fragment;
        this.email = email;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("email", this.email);
        return params;
    }
}
