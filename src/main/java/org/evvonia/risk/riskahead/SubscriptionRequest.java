/*
 * Volley string request posting the signed-in user's uid and access key, taken from the
 * subscriptions activity, together with a subscription id given at construction. The caller
 * supplies the method, the URL and the success and error listeners.
 */
package org.evvonia.risk.riskahead;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class SubscriptionRequest extends StringRequest {
    final SubscriptionsActivity activity;
    final String subId;

    SubscriptionRequest(SubscriptionsActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String subId) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.subId = subId;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap params = new HashMap();
        params.put("uid", this.activity.userDetails.get("uid"));
        params.put("token", this.activity.userDetails.get("accesskey"));
        params.put("subid", this.subId);
        return params;
    }
}
