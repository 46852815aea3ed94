/*
 * Builds a Volley string request whose form fields carry the signed-in user's uid and access key
 * from the view-report activity, plus an incident id and vote type. Volley uses getParams for the
 * body of POST and PUT requests, so these values are read then rather than at construction.
 */
package org.evvonia.risk.riskahead;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class AddVoteRequest extends StringRequest {
    final ViewReportActivity activity;
    final Integer incidentId;
    final String voteType;

    AddVoteRequest(ViewReportActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, Integer incidentId, String voteType) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.incidentId = incidentId;
        this.voteType = voteType;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap params = new HashMap();
        params.put("uid", this.activity.userDetails.get("uid"));
        params.put("token", this.activity.userDetails.get("accesskey"));
        // incidentId must be non-null, because toString is called on it when the body is built.
        params.put("incidentid", this.incidentId.toString());
        params.put("votetype", this.voteType);
        return params;
    }
}
