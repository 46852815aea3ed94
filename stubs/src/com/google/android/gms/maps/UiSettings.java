// Stand-in for com.google.android.gms.maps.UiSettings of Google Play services, which no registry
// here serves: the switches of the map's own controls.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = false;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
