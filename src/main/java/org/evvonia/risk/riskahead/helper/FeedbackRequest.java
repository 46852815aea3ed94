package org.evvonia.risk.riskahead.helper;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that sends user feedback together with the system properties.
 */
class FeedbackRequest extends StringRequest {
    final BaseActivity activity;

    // provide parameters for volleyrequest
    final String feedback;
    final String systemProp;

    /**
     * FeedbackRequest(...) Constructor
     *
     * @param activity Base Activity
     * @param method Method to call
     * @param url URL to call
     * @param listener Response from server
     * @param errorListener Error from server
     * @param feedback Feedback String
     * @param systemProp OS and Version
     */
    FeedbackRequest(BaseActivity activity,
                           int method,
                           String url,
                           Response.Listener listener,
                           Response.ErrorListener errorListener,
                           String feedback,
                           String systemProp) {
        // Feedback and system properties are only stored here and are read when Volley builds the
        // request body.
        super(method, url, listener, errorListener);

        this.activity = activity;
        this.feedback = feedback;
        this.systemProp = systemProp;
    }

    /**
     * Place here our parameters into a hashmap for the connection
     *
     * @return A HashMap with Parameters
     */
    @Override
    protected Map<String, String> getParams()
    {
        // getParams is called at send time, so uid and token come from activity.userDetails as it
        // is then. Missing keys are sent as null values.
        Map<String, String> params = new HashMap<>();
        params.put("uid", this.activity.userDetails.get("uid"));
        // The server's "token" parameter is taken from the "accesskey" entry.
        params.put("token", this.activity.userDetails.get("accesskey"));
        params.put("feedback", this.feedback);
        params.put("systemprop", this.systemProp);
        return params;
    }
}
