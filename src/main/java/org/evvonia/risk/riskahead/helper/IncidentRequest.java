/*
 * A Volley string request that sends the incident lookup as form fields. It sends the user id and
 * access key from the service's preferences, plus the position, radius and time given at
 * construction. Volley calls getParams when it builds the body of a POST or PUT request.
 */
package org.evvonia.risk.riskahead.helper;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class IncidentRequest extends StringRequest {

    final NotificationService service;
    final Double latitude;
    final Double longitude;
    final int radius;
    final String time;

    IncidentRequest(NotificationService service, int method, String url, Response.Listener listener,
                    Response.ErrorListener errorListener, Double latitude, Double longitude, int radius, String time) {
        super(method, url, listener, errorListener);
        this.service = service;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.time = time;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", this.service.preferences.get("uid"));
        params.put("token", this.service.preferences.get("accesskey"));
        // latitude and longitude are unboxed here, so they must be non-null by the time Volley
        // builds the body.
        params.put("latitude", Double.toString(this.latitude));
        params.put("longitude", Double.toString(this.longitude));
        params.put("radius", Integer.toString(this.radius));
        params.put("time", this.time);
        return params;
    }

}
