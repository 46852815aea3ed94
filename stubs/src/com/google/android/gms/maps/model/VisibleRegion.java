// Stand-in for com.google.android.gms.maps.model.VisibleRegion of Google Play services, which no
// registry here serves: the part of the earth the camera shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
