/*
 * Volley string request for Top10Fragment whose POST body holds the user's uid and accesskey. Both
 * are read from the fragment's profileActivity.userDetails when Volley builds the body, so
 * profileActivity must be set before the request is queued.
 */
package org.evvonia.risk.riskahead.fragment;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class TokenStringRequest extends StringRequest {
    final Top10Fragment fragment;

    TokenStringRequest(Top10Fragment fragment, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.fragment = fragment;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", this.fragment.profileActivity.userDetails.get("uid"));
        params.put("token", this.fragment.profileActivity.userDetails.get("accesskey"));
        return params;
    }
}
