// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Play services, which no
// registry here serves.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
