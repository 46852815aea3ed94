// Stand-in for com.google.android.gms.maps.MapFragment of Google Play services, which no registry
// here serves (the real one needs the Google Play services app to draw). A framework Fragment with
// an empty view; getMapAsync hands its one GoogleMap stand-in to the callback on the main looper,
// as the real fragment does once the map is loaded.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap(getActivity());
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
