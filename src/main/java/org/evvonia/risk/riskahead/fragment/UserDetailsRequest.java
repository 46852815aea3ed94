/*
 * Builds a Volley string request that sends four account values together with session values held
 * by a SettingsFragment. The caller supplies the method, URL and callbacks. Volley consults
 * getParams when it builds the request body, and getParams merges the constructor's values with
 * uid and accesskey from the owner's userData.
 */
package org.evvonia.risk.riskahead.fragment;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class UserDetailsRequest extends StringRequest {
    final SettingsFragment owner;
    final String username;
    final String firstName;
    final String lastName;
    final String email;

    /**
     * Only the fragment and the four values are kept; everything else goes straight to
     * StringRequest.
     */
    UserDetailsRequest(SettingsFragment fragment, int method, String url, Response.Listener<String> responseListener, Response.ErrorListener errorListener,
                       String username, String firstName, String lastName, String email) {
        super(method, url, responseListener, errorListener);

        this.owner     = fragment;
        this.username  = username;
        this.firstName = firstName;
        this.lastName  = lastName;
        this.email     = email;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();

        // The session values are read when Volley asks for params, not at construction, and
        // accesskey goes out under the key token.
        params.put("uid",      this.owner.userData.get("uid"));
        params.put("token",    this.owner.userData.get("accesskey"));
        params.put("username", this.username);
        params.put("name",     this.firstName);
        params.put("surname",  this.lastName);
        params.put("email",    this.email);

        return params;
    }
}
