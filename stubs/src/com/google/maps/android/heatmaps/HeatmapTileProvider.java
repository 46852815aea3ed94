// Stand-in for com.google.maps.android.heatmaps.HeatmapTileProvider of android-maps-utils, which no
// registry here serves: keeps the weighted points, radius and opacity of a heat map and draws no
// tiles. Like the real one it refuses an empty point list ("No input points.").
package com.google.maps.android.heatmaps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HeatmapTileProvider implements TileProvider {
    public static final int DEFAULT_RADIUS = 20;
    public static final double DEFAULT_OPACITY = 0.7;

    private List<WeightedLatLng> data;
    private final int radius;
    private final double opacity;

    private HeatmapTileProvider(Builder builder) {
        radius = builder.radius;
        opacity = builder.opacity;
        setWeightedData(builder.data);
    }

    public void setWeightedData(Collection<WeightedLatLng> data) {
        if (data.isEmpty()) throw new IllegalArgumentException("No input points.");
        this.data = new ArrayList<>(data);
    }

    /** The points the heat map is drawn from (stand-in only). */
    public List<WeightedLatLng> getWeightedData() {
        return new ArrayList<>(data);
    }

    public static class Builder {
        private Collection<WeightedLatLng> data;
        private int radius = DEFAULT_RADIUS;
        private double opacity = DEFAULT_OPACITY;

        public Builder data(Collection<LatLng> val) {
            List<WeightedLatLng> weighted = new ArrayList<>();
            for (LatLng latLng : val) weighted.add(new WeightedLatLng(latLng, WeightedLatLng.DEFAULT_INTENSITY));
            return weightedData(weighted);
        }

        public Builder weightedData(Collection<WeightedLatLng> val) {
            if (val.isEmpty()) throw new IllegalArgumentException("No input points.");
            data = val;
            return this;
        }

        public Builder radius(int val) {
            if (val < 10 || val > 50) throw new IllegalArgumentException("Radius not within bounds.");
            radius = val;
            return this;
        }

        public Builder opacity(double val) {
            if (val < 0 || val > 1) throw new IllegalArgumentException("Opacity must be in range [0, 1]");
            opacity = val;
            return this;
        }

        public HeatmapTileProvider build() {
            if (data == null) throw new IllegalStateException("No input data: you must use either .data or .weightedData before building");
            return new HeatmapTileProvider(this);
        }
    }
}
