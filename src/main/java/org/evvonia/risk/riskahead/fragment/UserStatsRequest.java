/*
 * Volley string request for profile statistics. Its POST form fields come from the owning
 * ProfileStatsFragment when Volley builds the body.
 */
package org.evvonia.risk.riskahead.fragment;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class UserStatsRequest extends StringRequest {
    final ProfileStatsFragment owner;

    UserStatsRequest(ProfileStatsFragment owner, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.owner = owner;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The viewer is identified by uid and token from userDetails, while userstatsid names the
        // user whose statistics are wanted.
        params.put("uid", owner.profileActivity.userDetails.get("uid"));
        params.put("token", owner.profileActivity.userDetails.get("accesskey"));
        params.put("userstatsid", owner.userId);
        return params;
    }
}
