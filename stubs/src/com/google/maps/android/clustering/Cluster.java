// Stand-in for com.google.maps.android.clustering.Cluster of android-maps-utils, which no registry
// here serves: a group of items shown as one marker (the ClusterManager stand-in forms none).
package com.google.maps.android.clustering;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    Collection<T> getItems();
}
