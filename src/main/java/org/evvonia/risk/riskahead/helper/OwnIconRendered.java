/*
 * Draws each IncidentReport on the clustered map as a marker that shows the report's own icon. The
 * category name is the marker title and the subcategory name is the snippet, both resolved through
 * the stored Context.
 */
package org.evvonia.risk.riskahead.helper;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class OwnIconRendered extends DefaultClusterRenderer<IncidentReport> {
    Context context;
    public OwnIconRendered(Context context, GoogleMap map,
                           ClusterManager<IncidentReport> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    /**
     * The fields are set before the superclass hook runs, with the same MarkerOptions passed on to
     * it.
     */
    @Override
    protected void onBeforeClusterItemRendered(IncidentReport item, MarkerOptions markerOptions) {
        markerOptions.icon(item.getIcon());
        markerOptions.snippet(item.getIncidentSubCategoryName(context));
        markerOptions.title(item.getIncidentCategoryName(context));
        super.onBeforeClusterItemRendered(item, markerOptions);
    }
}
