// Stand-in for com.google.maps.android.clustering.view.DefaultClusterRenderer of android-maps-utils,
// which no registry here serves: shows each item as one marker in the cluster manager's marker
// collection (no clustering). As in the real renderer, the marker takes the item's position, title
// and snippet, then onBeforeClusterItemRendered lets a subclass change the options.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final ClusterManager<T> clusterManager;
    private final Map<Marker, T> itemsByMarker = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.clusterManager = clusterManager;
    }

    /** Hook of the real renderer, called before each item's marker is added; does nothing here. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Replaces the shown markers with one per item (stand-in for the real onClustersChanged). */
    public void renderItems(Collection<T> items) {
        clusterManager.getMarkerCollection().clear();
        itemsByMarker.clear();
        for (T item : items) {
            MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
            if (item.getTitle() != null && item.getSnippet() != null) {
                markerOptions.title(item.getTitle());
                markerOptions.snippet(item.getSnippet());
            } else if (item.getSnippet() != null) {
                markerOptions.title(item.getSnippet());
            } else if (item.getTitle() != null) {
                markerOptions.title(item.getTitle());
            }
            onBeforeClusterItemRendered(item, markerOptions);
            itemsByMarker.put(clusterManager.getMarkerCollection().addMarker(markerOptions), item);
        }
    }

    public T getClusterItem(Marker marker) {
        return itemsByMarker.get(marker);
    }
}
