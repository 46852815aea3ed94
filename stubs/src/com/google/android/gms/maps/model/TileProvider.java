// Stand-in for com.google.android.gms.maps.model.TileProvider of Google Play services, which no
// registry here serves: the source of an overlay's tiles (this stand-in draws none).
package com.google.android.gms.maps.model;

public interface TileProvider {
}
