// Stand-in for com.google.android.gms.maps.model.TileOverlay of Google Play services, which no
// registry here serves: an overlay kept by the GoogleMap stand-in; it draws nothing, it counts the
// times its tile cache was cleared (each clear makes the real map redraw the tiles).
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileOverlayOptions options;
    private int cacheClears = 0;

    public TileOverlay(TileOverlayOptions options) {
        this.options = options;
    }

    public void clearTileCache() {
        cacheClears++;
    }

    /** The provider the overlay draws from (stand-in only). */
    public TileProvider getTileProvider() {
        return options.getTileProvider();
    }
}
