// Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services, which no registry
// here serves: a camera move (new target, and a new zoom when one is given).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
