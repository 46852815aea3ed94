// Stand-in for com.google.android.gms.maps.model.Marker of Google Play services, which no registry
// here serves: a marker kept by the GoogleMap stand-in. Its Owner is that map (the real class talks
// to the map renderer the same way, through an internal delegate).
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map that holds the marker and shows its info window. */
    public interface Owner {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Owner owner;
    private final MarkerOptions options;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public float getAlpha() {
        return options.getAlpha();
    }

    /** The drawable resource of the marker's icon, 0 for the default pin (stand-in only). */
    public int getIconResourceId() {
        return options.getIcon() == null ? 0 : options.getIcon().resourceId;
    }

    public void remove() {
        owner.removeMarker(this);
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return owner.isInfoWindowShown(this);
    }
}
