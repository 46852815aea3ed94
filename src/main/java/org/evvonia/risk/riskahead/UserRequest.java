/*
 * Volley string request whose form body holds two user ids: uid is the signed-in user, read from
 * the subscriptions activity along with its access key, and userid is the id passed in, so the two
 * may differ.
 */
package org.evvonia.risk.riskahead;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class UserRequest extends StringRequest {
    final SubscriptionsActivity activity;
    final String userId;

    UserRequest(SubscriptionsActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String userId) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap params = new HashMap();
        params.put("uid", this.activity.userDetails.get("uid"));
        params.put("token", this.activity.userDetails.get("accesskey"));
        params.put("userid", this.userId);
        return params;
    }
}
