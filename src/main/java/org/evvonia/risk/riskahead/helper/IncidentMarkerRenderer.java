/*
 * Sets up each incident marker before the cluster renderer adds it. The icon comes from
 * IncidentItem.getMarkerIcon, and the title and snippet come from its category and subcategory
 * texts. A marker whose end date is two weeks old or more is drawn at half opacity; when no end
 * date is set, the start date is checked instead.
 */
package org.evvonia.risk.riskahead.helper;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IncidentMarkerRenderer extends DefaultClusterRenderer<IncidentItem> {
    /**
     * Kept for the resource lookups in getCategoryText and getSubcategoryText.
     */
    Context context;
    private static final String logTag = IncidentMarkerRenderer.class.getSimpleName();

    public IncidentMarkerRenderer(Context context, GoogleMap map, ClusterManager<IncidentItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(IncidentItem item, MarkerOptions markerOptions) {
        markerOptions.icon(item.getMarkerIcon());
        Date timedate = null;
        // Computed in int before the subtraction: 1000 * 60 * 60 * 24 * 14 = 1,209,600,000, which
        // is below Integer.MAX_VALUE; doubling the span would exceed it.
        final long twoWeeksAgo = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 14);

        SimpleDateFormat typedFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {

            // A dateTo of "0000-00-00" counts as unset and falls back to dateFrom. The default ""
            // is not caught by this check, so parse throws, the error is logged and the marker
            // keeps full opacity.
            if (item.getDateTo() != null && !item.getDateTo().equals("0000-00-00")) {
                timedate = typedFormat.parse(item.getDateTo());
            } else if (item.getDateFrom() != null) {
                timedate = typedFormat.parse(item.getDateFrom());
            }
        } catch (ParseException e) {
            Crashlytics.log(Log.ERROR, logTag, "ParseException caught");
            Crashlytics.logException(e);
        }

        // incidents older than two weeks are shown faded
        if (timedate != null && !timedate.after(new Date(twoWeeksAgo))) {
            markerOptions.alpha(0.5f);
        }

        markerOptions.snippet(item.getSubcategoryText(context));
        markerOptions.title(item.getCategoryText(context));

        super.onBeforeClusterItemRendered(item, markerOptions);
    }
}
