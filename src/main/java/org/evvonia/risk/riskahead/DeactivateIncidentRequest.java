/*
 * Volley string request that sends the signed-in user's uid and access key, read from the
 * view-report activity, with one incident id as form fields. The method, URL and listeners come
 * from the caller.
 */
package org.evvonia.risk.riskahead;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class DeactivateIncidentRequest extends StringRequest {
    final ViewReportActivity activity;
    final Integer incidentId;

    DeactivateIncidentRequest(ViewReportActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, Integer incidentId) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.incidentId = incidentId;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap params = new HashMap();
        params.put("uid", this.activity.userDetails.get("uid"));
        params.put("token", this.activity.userDetails.get("accesskey"));
        // incidentId must not be null, since toString runs on it when the body is built.
        params.put("incidentid", this.incidentId.toString());
        return params;
    }
}
