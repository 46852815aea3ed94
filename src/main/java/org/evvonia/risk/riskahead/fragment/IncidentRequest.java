/*
 * Volley string request for a user's incident list. Its POST form fields are taken from the owning
 * IncidentListFragment when Volley asks for the body.
 */
package org.evvonia.risk.riskahead.fragment;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class IncidentRequest extends StringRequest {
    final IncidentListFragment owner;

    IncidentRequest(IncidentListFragment owner, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.owner = owner;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // uid and token identify the signed-in viewer through the userDetails keys uid and
        // accesskey. userincidentid names the user whose incidents are wanted; on one's own
        // profile both uid values match.
        params.put("uid", owner.profileActivity.userDetails.get("uid"));
        params.put("token", owner.profileActivity.userDetails.get("accesskey"));
        params.put("userincidentid", owner.userId);
        return params;
    }
}
