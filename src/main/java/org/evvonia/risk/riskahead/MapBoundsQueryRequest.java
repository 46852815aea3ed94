/*
 * Volley string request that posts the MapsActivity session and a latitude/longitude box given by
 * its north-east and south-west corners. The two corners are fixed at construction. The uid and
 * token are read from the activity's userDetails only when Volley builds the body.
 */
package org.evvonia.risk.riskahead;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

class MapBoundsQueryRequest extends StringRequest {
  final MapsActivity activity;
  final LatLng northEast;
  final LatLng southWest;

  MapBoundsQueryRequest(MapsActivity mapsActivity, int method, String url, Response
      .Listener<String> listener, Response.ErrorListener errorListener, LatLng northEast,
                        LatLng southWest) {
    super(method, url, listener, errorListener);
    this.activity = mapsActivity;
    this.northEast = northEast;
    this.southWest = southWest;
  }

  /**
   * Passing the session and bounds parameters
   */
  @Override protected Map<String, String> getParams() {
    // Posting parameters to bounds url
    Map<String, String> params = new HashMap<>();
    // Session data
    params.put("uid", activity.userDetails.get("uid"));
    // The session access key goes out under the name "token".
    params.put("token", activity.userDetails.get("accesskey"));
    // Bounds query data
    params.put("nelat", Double.toString(northEast.latitude));
    params.put("nelng", Double.toString(northEast.longitude));
    params.put("swlat", Double.toString(southWest.latitude));
    params.put("swlng", Double.toString(southWest.longitude));

    return params;
  }
}
