// Stand-in for com.google.maps.android.clustering.ClusterItem of android-maps-utils, which no
// registry here serves: an item that the ClusterManager stand-in shows as a marker.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
