// Stand-in for com.google.maps.android.heatmaps.WeightedLatLng of android-maps-utils, which no
// registry here serves: one heat-map point with its weight.
package com.google.maps.android.heatmaps;

import com.google.android.gms.maps.model.LatLng;

public class WeightedLatLng {
    public static final double DEFAULT_INTENSITY = 1;

    private final LatLng latLng;
    private final double intensity;

    public WeightedLatLng(LatLng latLng, double intensity) {
        this.latLng = latLng;
        this.intensity = intensity >= 0 ? intensity : DEFAULT_INTENSITY;
    }

    public double getIntensity() {
        return intensity;
    }

    /** The point's position (stand-in only; the real class keeps its projected point). */
    public LatLng getLatLng() {
        return latLng;
    }
}
