package org.evvonia.risk.riskahead;

import android.Manifest;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.maps.android.clustering.ClusterManager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.google.maps.android.heatmaps.WeightedLatLng;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Locale;

import org.evvonia.risk.riskahead.helper.AppController;
import org.evvonia.risk.riskahead.helper.BaseActivity;
import org.evvonia.risk.riskahead.helper.IncidentItem;
import org.evvonia.risk.riskahead.helper.IncidentMarkerRenderer;
import org.evvonia.risk.riskahead.helper.PlaceProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, ClusterManager.OnClusterItemInfoWindowClickListener<IncidentItem>, ClusterManager.OnClusterClickListener<IncidentItem>, ClusterManager.OnClusterItemClickListener<IncidentItem>, OnMapReadyCallback {

    private static final String TAG = MapsActivity.class.getSimpleName();
	private Marker infoWindowMarker;
	private IncidentItem selectedIncident;

	private LocationManager locationManager;
	private LocationListener locationListener;
    private FloatingActionButton reportFab;

	/**
	 * True once incident markers have been fetched for zoom 10 or higher, false after they were
	 * cleared below zoom 10. The heat map itself is fetched at every zoom regardless of this flag.
	 */
	private boolean incidentMarkersShown = false;

	/**
	 * 7 when notifications are enabled, otherwise 9. It is set in onCreate and applied by setupMap
	 * once the map is ready.
	 */
	private int minZoom = 9;
	private Double zoomFactor = 0.3;
	/**
	 * When false, onPause skips the interstitial ad. It is cleared when leaving through the report
	 * button and set again in onResume.
	 */
	private boolean showAdOnPause = true;
	private LatLng lastLatLng;
    private LatLng markedLatLng;
    private GoogleMap map;
	private Location lastLocation;
	private ClusterManager<IncidentItem> clusterManager;
	private Marker clickMarker;
	private HeatmapTileProvider heatMapProvider;
	private TileOverlay heatMapOverlay;
	private LatLng savedSouthwest;
	private LatLng savedNortheast;
	private float currentZoom;

    /**
     * Number of requests in flight. Each fetch method raises it once, and each request's success
     * and error handlers lower it once. The progress bar is hidden only when it is back to zero.
     */
    private int pendingRequests = 0;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_maps;
	}

	@Override
	protected String getScreenTitle() {
		return getResources().getString(R.string.title_activity_maps);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        verifySessionAndNetwork();

		if(session.getNotificationEnabled()) {
			minZoom = 7;
		} else {
			minZoom = 9;
		}

		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.frag_maps_map);
		mapFragment.getMapAsync(this);

		// Report button stays hidden until a point is marked on the map
		findViewById(R.id.fab_reportwf_map).setVisibility(View.INVISIBLE);
	}

    /**
     * Without location permission the map throws SecurityException and permission is requested
     * instead. Request code 12 must match the check in onRequestPermissionsResult.
     */
    private void enableMyLocation() {
		try {
			map.setMyLocationEnabled(true);
		} catch (SecurityException e) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
					12);
		} catch (AssertionError e) {
			Crashlytics.log(Log.ERROR, TAG, "Could not find mapFragment view");
			Crashlytics.logException(e);
		}
	}

    /**
     * Pairs with showMapProgress. With overlapping heat map, incident and detail requests, the
     * spinner stays up until the last of them answers.
     */
    private void hideMapProgress() {
        pendingRequests--;
        if (pendingRequests == 0) findViewById(R.id.pb_map_progress).setVisibility(View.GONE);
    }

    @Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		showCursorMarkers(cursor);
	}

	@Override
	public boolean onClusterClick(com.google.maps.android.clustering.Cluster<IncidentItem> cluster) {
		return false;
	}

	@Override
	public boolean onClusterItemClick(IncidentItem incident) {
		return false;
	}

    /**
     * Fixes with a latitude or longitude of exactly 0 are dropped. Coordinates are stored as the
     * raw bit patterns of the doubles, which keeps full precision in a long.
     */
    private class LocationChangeListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// avoid unrealistic 0.0 positions
			if(location.getLongitude() != 0 && location.getLatitude() != 0) {
				Log.d(TAG, "Save GPS as new location...");
				if (session.getLocation() != null && session.getLocation().latitude != 0 && session.getLocation().longitude != 0) {
					session.setLocation(Double.doubleToRawLongBits(location.getLatitude()), Double.doubleToRawLongBits(location.getLongitude()));
				} else {
					// lat-lng is 0.0 or null - save initial location
					session.setLocation(Double.doubleToRawLongBits(location.getLatitude()), Double.doubleToRawLongBits(location.getLongitude()));
				}

				session.setNotificationServiceReady(true);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	/**
	 * One view is inflated once and refilled for every marker. Because getInfoWindow always
	 * returns that view, the map does not fall back to getInfoContents.
	 */
	private class IncidentInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View infoView = View.inflate(getApplicationContext(), R.layout.map_info_window, null);

		@Override
		public View getInfoContents(Marker marker) {
			// save marker for later click on balloon and updating its contents here
			infoWindowMarker = marker;

			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// save marker for later click on balloon and updating its contents here
			infoWindowMarker = marker;

			// look up the views of the info window
			LinearLayout colorView = infoView.findViewById(R.id.lay_infowindow_color);
			TextView categoryView = infoView.findViewById(R.id.txt_infowindow_category);
			TextView subcategoryView = infoView.findViewById(R.id.txt_infowindow_subcategory);
			TextView victimView = infoView.findViewById(R.id.txt_infowindow_victim);
			TextView subjectView = infoView.findViewById(R.id.txt_infowindow_subject);
			TextView timeView = infoView.findViewById(R.id.txt_infowindow_time);

            // only fill the views when an incident is selected
            if(selectedIncident != null) {
				// The detail request fills author and rating into this same view later. It redraws
				// the window if it is still open when the answer arrives.
				fetchInfoWindowDetails(infoView, Integer.toString(selectedIncident.getId()));

				colorView.setBackgroundColor(selectedIncident.getMarkerColor());
				categoryView.setText(selectedIncident.getCategoryText(getApplicationContext()));
				subcategoryView.setText(selectedIncident.getSubcategoryText(getApplicationContext()));
				subjectView.setText(String.format("%s %s", getString(R.string.lbl_mapsinfowindow_suspect), selectedIncident.getSuspectMainText(getApplicationContext())));
				victimView.setText(String.format("%s %s", getString(R.string.lbl_mapsinfowindow_victim), selectedIncident.getVictimText(getApplicationContext())));
				timeView.setText(String.format("%s %s", getString(R.string.lbl_mapsinfowindow_time), selectedIncident.getTimeText(getApplicationContext())));
			}

			return infoView;
		}
	}

	public GoogleMap.OnCameraIdleListener buildCameraIdleListener(){
        // Runs each time the camera settles. It keeps one saved box that is larger than the
        // visible region and refetches only when the view leaves that box or crosses zoom 10. For
        // example, a visible latitude span of 52.40 to 52.60 gives diffLat 0.2. With factor 0.3
        // the saved span becomes 52.34 to 52.66, and with factor 0.7 it becomes 52.26 to 52.74.
        return () -> {
			clusterManager.onCameraIdle();

			// get bounds from camera position (listener gets called after animation has finished)
			CameraPosition pos = map.getCameraPosition();
			currentZoom = pos.zoom;
			// Above zoom 13 the margin is 70% of the visible span on each side, otherwise 30%. The
			// visible span is small when zoomed in, so a wider relative margin cuts down on
			// refetches.
			if (pos.zoom > 13) zoomFactor = 0.7;
			else zoomFactor = 0.3;
			LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
			boolean isOutOfBounds = false;

			Log.d("OnCameraChangeListener", "Position: " + bounds.getCenter() + " Zoom: " + pos.zoom + " Bounds: NE:" + bounds.northeast + " SW: " + bounds.southwest);
			Log.d("OnCameraChangeListener", "Saved Position - Bounds: NE:" + savedNortheast + " SW: " + savedSouthwest);

			// calculate new bounds according to zoom level
			double diffLat = Math.abs(bounds.northeast.latitude - bounds.southwest.latitude);
			double diffLng = Math.abs(bounds.northeast.longitude - bounds.southwest.longitude);
			double calculatedLatSW;
			double calculatedLatNE;
			double calculatedLngSW;
			double calculatedLngNE;

			// northeast could be > southwest e.g. when positions are swapped view left and right or top and bottom
			if (bounds.southwest.latitude < bounds.northeast.latitude) {
				calculatedLatSW = bounds.southwest.latitude - diffLat * zoomFactor;
				calculatedLatNE = bounds.northeast.latitude + diffLat * zoomFactor;

				// check whether the visible region leaves the last saved bounds
				if (savedSouthwest != null && (bounds.southwest.latitude < savedSouthwest.latitude || bounds.northeast.latitude > savedNortheast.latitude)){
					isOutOfBounds = true;
				}
			} else {
				calculatedLatSW = bounds.southwest.latitude + diffLat * zoomFactor;
				calculatedLatNE = bounds.northeast.latitude - diffLat * zoomFactor;

				// check whether the visible region leaves the last saved bounds
				if (savedSouthwest != null && (bounds.southwest.latitude > savedSouthwest.latitude || bounds.northeast.latitude < savedNortheast.latitude)){
					isOutOfBounds = true;
				}
			}

			// Southwest longitude is greater than northeast when the view crosses the 180°
			// meridian. The signs flip here too, so the margin still points away from the visible
			// region.
			if (bounds.southwest.longitude < bounds.northeast.longitude) {
				calculatedLngSW = bounds.southwest.longitude - diffLng * zoomFactor;
				calculatedLngNE = bounds.northeast.longitude + diffLng * zoomFactor;

				// check whether the visible region leaves the last saved bounds
				if (savedSouthwest != null && (bounds.southwest.longitude < savedSouthwest.longitude || bounds.northeast.longitude > savedNortheast.longitude)){
					isOutOfBounds = true;
				}
			} else {
				calculatedLngSW = bounds.southwest.longitude + diffLng * zoomFactor;
				calculatedLngNE = bounds.northeast.longitude - diffLng * zoomFactor;

				// check whether the visible region leaves the last saved bounds
				if (savedSouthwest != null && (bounds.southwest.longitude > savedSouthwest.longitude || bounds.northeast.longitude < savedNortheast.longitude)){
					isOutOfBounds = true;
				}
			}

			// save the calculated bounds and show/remove incidents according to zoom level (only from zoom 10 on they are shown)
			if(savedSouthwest == null || isOutOfBounds){
				savedSouthwest = new LatLng(calculatedLatSW, calculatedLngSW);
				savedNortheast = new LatLng(calculatedLatNE, calculatedLngNE);
				Log.d("OnCameraChangeListener", "isOutOfBounds is true => New Calculated - Bounds: NE:" + savedNortheast + " SW: " + savedSouthwest);

				// The heat map is fetched at every zoom level. Incident markers are fetched only
				// from zoom 10 upward.
				if (pos.zoom >= 10) {
					fetchHeatMapInBounds(savedNortheast, savedSouthwest);
					fetchIncidentsInBounds(savedNortheast, savedSouthwest);
					incidentMarkersShown = true;
				} else if(pos.zoom < 10) {
					// clear the incident markers when only the heat map is shown
					clusterManager.clearItems();
					clusterManager.cluster();
					fetchHeatMapInBounds(savedNortheast, savedSouthwest);
					incidentMarkersShown = false;
				}
			} else if (pos.zoom >= 10  && !incidentMarkersShown) {
				savedSouthwest = new LatLng(calculatedLatSW, calculatedLngSW);
				savedNortheast = new LatLng(calculatedLatNE, calculatedLngNE);
				Log.d("OnCameraChangeListener", "zoom threshold passed => New Calculated - Bounds: NE:" + savedNortheast + " SW: " + savedSouthwest);

				fetchHeatMapInBounds(savedNortheast, savedSouthwest);
				fetchIncidentsInBounds(savedNortheast, savedSouthwest);
				incidentMarkersShown = true;
			} else if (pos.zoom < 10 && incidentMarkersShown) {
				// clear the incident markers below zoom 10
				clusterManager.clearItems();
				clusterManager.cluster();
				incidentMarkersShown = false;
			} // else we're fine already having everything shown in the current viewport
		};
	}

	/**
	 * Permission is requested only when both fine and coarse access are denied, and either grant
	 * is enough to go on. Any exception while reading the location is logged to Crashlytics and
	 * not propagated.
	 */
	public void requestCurrentLocation() {
        Log.d(TAG, "Permission for GPS not granted yet - ask for permission now");
		if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
					12);
		} else {
            Log.d(TAG, "Permission for GPS granted - get position");
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Kept between presses: a new request for the same listener replaces its registration,
			// so onPause removes every update.
			if (locationListener == null) locationListener = new LocationChangeListener();
			try {
				if (!isLocationEnabled()) {
					showToast("Please activate GPS in your android settings.");
					Log.d(TAG, "Locationservice not enabled");
				} else {
					Log.d(TAG, "Locationservice enabled - check type");
					// The GPS provider wins over the network provider when both are on. The GPS
					// branch registers only while no last location is known yet.
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						Log.d(TAG, "Locationservice enabled - GPS Provider Found");
						if (lastLocation == null) {
							// Updates come at most every 60000 ms (60 s) and only after moving at
							// least 10 m.
							locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 10.0F, locationListener);
							Log.d(TAG, "GPS location from GPS Service activated");
							if (locationManager != null) {
								lastLocation = locationManager
										.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if (lastLocation != null)
									lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
							}
						}
					} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						Log.d(TAG, "Locationservice enabled - Network Provider Found");
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 10.0F, locationListener);
						Log.d(TAG, "GPS location from Network Provider activated");
						if (locationManager != null) {
							lastLocation = locationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if (lastLocation != null)
								lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
						}
					}

					// move the camera to lastLatLng
					map.moveCamera(CameraUpdateFactory.newLatLng(lastLatLng));
				}
			} catch (Exception e) {
				Crashlytics.log(Log.ERROR, TAG, "Exception caught");
				Crashlytics.logException(e);
			}
		}
	}

	private boolean isLocationEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Must be called exactly once per request that is queued, and before it is queued.
	 */
	private void showMapProgress() {
        findViewById(R.id.pb_map_progress).setVisibility(View.VISIBLE);
        pendingRequests++;
	}

	private void fetchIncidentsInBounds(LatLng northeast, LatLng southwest) {
		// Tag used to cancel the request
		String cancel_req_tag = "getincidentsfrombound";

        showMapProgress();
		StringRequest incidentInBoundReq = buildIncidentsRequest(northeast, southwest);

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(incidentInBoundReq, cancel_req_tag);
    }

	private void searchPlaces(String query) {
		Bundle loaderBundle = new Bundle();
		loaderBundle.putString("query", query);
		// Loader id 0 selects the search URI in onCreateLoader.
		getSupportLoaderManager().restartLoader(0, loaderBundle, this);
    }

	private void lookupPlace(String query) {
		Bundle loaderBundle = new Bundle();
		loaderBundle.putString("query", query);
		// Loader id 1 selects the details URI in onCreateLoader.
		getSupportLoaderManager().restartLoader(1, loaderBundle, this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	/**
	 * The map must be assigned before handleIntent, which moves the camera and may start the
	 * location lookup.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		setupMap();
		handleIntent(getIntent());
		setupMapListeners();
	}

	private void setupMapListeners() {
		// The cluster manager has to exist before the camera idle listener is installed, since
		// that listener calls it on every idle.
		clusterManager = new ClusterManager<>(this, map);
		map.setOnCameraIdleListener(buildCameraIdleListener());

		// Use custom renderer
		clusterManager.setRenderer(new IncidentMarkerRenderer(this, map, clusterManager));

		// Marker clicks, info window clicks and the info window adapter all go through the cluster
		// manager. This routes them to the cluster item callbacks registered below.
		map.setOnMarkerClickListener(clusterManager);
		map.setOnInfoWindowClickListener(clusterManager);
		map.setInfoWindowAdapter(clusterManager.getMarkerManager());

		clusterManager.setOnClusterItemInfoWindowClickListener(this);
		clusterManager.setOnClusterClickListener(this);
		clusterManager.setOnClusterItemClickListener(this);
		// Records the clicked incident so the info window adapter can fill its views for it.
		clusterManager.setOnClusterItemClickListener(incidentItem -> {
			selectedIncident = incidentItem;
			return false;
		});

		// Use a custom info window adapter for the incident markers
		clusterManager.getMarkerCollection().setOnInfoWindowAdapter(new IncidentInfoWindowAdapter());
	}

	private void setupMap() {
        Log.d(TAG, "Init Map");
		map.getUiSettings().setZoomControlsEnabled(true);
		map.setMinZoomPreference(minZoom);

		// Set a listener for My Location button that checks location enabled and retrieves location if needed
		map.setOnMyLocationButtonClickListener(() -> {
			requestCurrentLocation();
			return false;
		});

		// Add a margin to the top of the map as the toolbar causes the DefaultUI controls like zoomcontrols to show below it
		final TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
			int toolbarSize = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
			map.setPadding(0, toolbarSize, 0, 0);
		}

		enableMyLocation();
		// Only one marked point exists at a time, and the previous marker is removed first. The
		// camera zooms to at least 14, so zoom 12 becomes 14 while zoom 16 stays 16.
		map.setOnMapClickListener(point -> {
			if(clickMarker!=null) clickMarker.remove();

			// save this point for later clicks, e.g. on fab report button
			markedLatLng = point;

			clickMarker = map.addMarker(new MarkerOptions().position(point));
			if(currentZoom > 14) {
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, currentZoom));
			} else {
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 14));
			}

			// show the report button for the marked point
			reportFab = findViewById(R.id.fab_reportwf_map);
			reportFab.setVisibility(View.VISIBLE);

			// the map type of the starting intent decides what the report button does
			if(getIntent().hasExtra("org.evvonia.risk.riskahead.MESSAGE_MAP_TYPE")) {
                if (getIntent().getStringExtra("org.evvonia.risk.riskahead.MESSAGE_MAP_TYPE").equals("incidentloc")) {
                    reportFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.md_green_400)));
                    showAdOnPause = false;
                    IconicsDrawable icon = new IconicsDrawable(getApplicationContext());
                    icon.icon(GoogleMaterial.Icon.gmd_done);
                    icon.color(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    icon.sizeDp(24);
                    reportFab.setImageDrawable(icon);
                    // The point is passed as "latitude:longitude", e.g. "52.5:13.4", the same
                    // format handleIntent parses.
                    reportFab.setOnClickListener(v -> openReportWFAndFinish(markedLatLng.latitude + ":" + markedLatLng.longitude));
                } else if (getIntent().getStringExtra("org.evvonia.risk.riskahead.MESSAGE_MAP_TYPE").equals("notifyloc")) {
                    reportFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.md_green_400)));
                    showAdOnPause = false;
                    IconicsDrawable icon = new IconicsDrawable(getApplicationContext());
                    icon.icon(GoogleMaterial.Icon.gmd_done);
                    icon.color(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    icon.sizeDp(24);
                    reportFab.setImageDrawable(icon);
                    reportFab.setOnClickListener(v -> {
                        // Stored as raw bit patterns, the same way the GPS location is saved.
                        session.setNotificationLocation(Double.doubleToRawLongBits(markedLatLng.latitude), Double.doubleToRawLongBits(markedLatLng.longitude));
                        Log.d(TAG, "MARKED LOCATION: " + markedLatLng.latitude + " " + markedLatLng.longitude);
                        openSettings();
                    });
                }
			} else {
				reportFab.setOnClickListener(v -> {
					Log.d(TAG, "MARKED LOCATION: " + markedLatLng.latitude + " " + markedLatLng.longitude);
					showAdOnPause = false;
					openReportWFAndFinish(markedLatLng.latitude + ":" + markedLatLng.longitude);
				});
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_maps, menu);
		getMenuInflater().inflate(R.menu.menu_common, menu);

		SearchManager searchManager =
				(SearchManager) getSystemService(Context.SEARCH_SERVICE);

		if (searchManager != null) {
			SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
			SearchView searchView = (SearchView) menu.findItem(R.id.location_search).getActionView();
			searchView.setSearchableInfo(info);

			// customize hint and text colors of the search text field
			EditText txtSearch = searchView.findViewById(R.id.search_src_text);
			txtSearch.setHint(getResources().getString(R.string.search_hint));
			txtSearch.setHintTextColor(Color.DKGRAY);
			txtSearch.setTextColor(Color.BLACK);
		} else {
			Crashlytics.log(Log.ERROR, TAG, "Could not get searchManager");
		}

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come before handleIntent. handleIntent and the map click listener read
		// getIntent(), so they then see the new intent; a place search (an intent with an action)
		// keeps the map type of the intent that opened the map.
		String mapType = getIntent().getStringExtra("org.evvonia.risk.riskahead.MESSAGE_MAP_TYPE");
		if (intent.getAction() != null && mapType != null) intent.putExtra("org.evvonia.risk.riskahead.MESSAGE_MAP_TYPE", mapType);
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause executed: LM: " + (locationManager != null) + " LL: " + (locationListener != null));

		// stop location updates while paused
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
			locationManager = null;
		}

		super.onPause();

		// Runs after super.onPause. It is skipped when the user left via the report button.
		if(showAdOnPause) maybeShowInterstitialAd();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "Getting permission results...");
		// Only grantResults[0] is checked, which is the fine location entry in the requested
		// array. On denial the camera falls back to a fixed city chosen by the device language.
		if (requestCode == 12) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "Permission was granted by user");
				// now you can enable my location on map
				enableMyLocation();
				requestCurrentLocation();
			} else {
				Log.d(TAG, "Permission was not granted by user");
				switch (Locale.getDefault().getLanguage()) {
					case "en":
						// London, GB
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.507351, -0.127758), 14));
						break;
					case "de":
						// Berlin, DE
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.518594, 13.376188), 14));
						break;
					default:
						// Mexico, MX
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(19.410704, -99.132385), 14));
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

        drawer.setSelection(3L, false);
        // Reset on every resume, so a paused-then-resumed screen shows the ad again on the next
        // pause.
        showAdOnPause = true;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

    private void fetchHeatMapInBounds(LatLng northeast, LatLng southwest) {
        // Tag used to cancel the request
        String cancel_req_tag = "getincidentsforheatmapfrombound";

        showMapProgress();
        StringRequest heatMapInBoundReq = buildHeatMapRequest(northeast, southwest);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(heatMapInBoundReq, cancel_req_tag);
    }

    /**
     * Existing markers are cleared first, so the result replaces rather than adds. A malformed
     * entry is logged and skipped, and the rest are still added.
     */
    private void addIncidentMarkers(JSONArray jsonArray) {
		clusterManager.clearItems();

        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                IncidentItem item = new IncidentItem(jsonArray.getJSONObject(i));
                clusterManager.addItem(item);
            } catch (JSONException e) {
                Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
                Crashlytics.logException(e);
            }
        }

		clusterManager.cluster();
    }
	
	private void fetchInfoWindowDetails(View infoWindow, String incidentId) {
        // Tag used to cancel the request
        String cancel_req_tag = "getincidentscoreforinfowindow";

        showMapProgress();
        StringRequest incidentIdReq = buildInfoWindowRequest(infoWindow, incidentId);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(incidentIdReq, cancel_req_tag);
    }

	/**
	 * ACTION_SEARCH starts loader 0 with the typed query. ACTION_VIEW starts loader 1 with the
	 * suggestion's data key.
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			searchPlaces(intent.getStringExtra(SearchManager.QUERY));
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			lookupPlace(intent.getStringExtra(SearchManager.EXTRA_DATA_KEY));
		} else {
			// a location to show may be passed as "latitude:longitude"
			String currentLatLng = intent.getStringExtra("org.evvonia.risk.riskahead.MESSAGE");
			// Expects "latitude:longitude", e.g. "52.5:13.4". Only the first two parts after
			// splitting are used.
			if(currentLatLng != null && currentLatLng.contains(":")) {
				String[] currentLatLngArray = currentLatLng.split(":");
				String latitude = currentLatLngArray[0];
				String longitude = currentLatLngArray[1];
				LatLng fromLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(fromLatLng, 14));

				// with a map type given, mark the passed location
				if(getIntent().hasExtra("org.evvonia.risk.riskahead.MESSAGE_MAP_TYPE")) {
					clickMarker = map.addMarker(new MarkerOptions().position(fromLatLng));
				}
			} else {
				// check if we already have a location saved
				LatLng currentLocation = session.getLocation();
				// A saved location of 0.0 in either coordinate counts as none, matching the filter
				// in LocationChangeListener.
				if(currentLocation != null && currentLocation.latitude != 0.0 && currentLocation.longitude != 0.0) {
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.latitude, currentLocation.longitude), 14));
				} else {
					// no saved location yet - request the current one
            		requestCurrentLocation();
				}
			}
        }
    }

    /**
     * Both the success and the error handler call hideMapProgress exactly once, which keeps the
     * pending count balanced. The server's "error" flag is checked before reading "msg".
     */
    private StringRequest buildIncidentsRequest(LatLng northeast, LatLng southwest) {
        return new MapBoundsQueryRequest(this, Request.Method.POST, "https://www.incidentmap.example/api/v1/auth/incidents/get/activefrombound/",
                response -> {
                    Log.d(TAG, "Map positions response: " + response);

                    // remove progress spinner
                    hideMapProgress();
                    try {
                        JSONObject jObj = new JSONObject(response);

                        // check the error flag first
                        if (!jObj.getBoolean(
                                "error")) {

                            // Now get the array of locations
                            JSONArray jsonArray = jObj.getJSONArray("msg");
                            Log.d(TAG, "Map positions response length: " + jsonArray.length());
                            // add returned markers for incidents
                            addIncidentMarkers(jsonArray);
                        } else {
                            // API sent an error message as to what happened
                            String errorMsg = jObj.getString("error_msg");
                            Crashlytics.log(Log.INFO, TAG, "Error getting map positions (server returned error): " + errorMsg);

                        }
                    } catch (JSONException e) {
                        // JSON error
                        Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
                        Crashlytics.logException(e);
                    }
                }, e -> {
                    // stop progressbar
                    hideMapProgress();

                    Crashlytics.log(Log.ERROR, TAG, "Error getting map positions: " + e.getMessage());
                    showToast(getString(R.string.errormsg_couldnotretrieve));
                }, northeast, southwest);
    }

	private StringRequest buildInfoWindowRequest(View infoWindow, String incidentId) {
        return new IncidentIdRequest(this, Request.Method.POST, "https://www.incidentmap.example/api/v1/auth/incidents/get/incidentid/",
                response -> {
                    Log.d(TAG, "Map positions response: " + response);

                    // remove progress spinner
                    hideMapProgress();
                    try {
                        JSONObject jObj = new JSONObject(response);

                        // check the error flag first
                        if (!jObj.getBoolean(
                                "error")) {

                            // Now get the incident object and keep it as the selected one
                            JSONObject jsonObject = jObj.getJSONObject("msg");
                            // Replaces the selected incident with the server copy, which carries
                            // author and score.
                            selectedIncident = new IncidentItem(jsonObject);

                            // fill the info window with the author and score of the incident
                            TextView authorView = infoWindow.findViewById(R.id.txt_infowindow_fromuser);
                            RatingBar ratingView = infoWindow.findViewById(R.id.rb_infowindow_rating);

                            authorView.setText(String.format("%s %s", getString(R.string.lbl_mapsinfowindow_author), selectedIncident.getUsername()));
                            ratingView.setRating(selectedIncident.getRating());

                            // if the marker is currently selected (meaning the info window is open) it should show the updated marker once it's set
                            if (infoWindowMarker != null) {
                                if (infoWindowMarker.isInfoWindowShown()) {
                                    // swap infoWindowContents with currently received data
                                    infoWindowMarker.showInfoWindow();
                                    // reset for further use
                                    infoWindowMarker = null;
                                }
                            }
                        }
                        else {

                            // API sent an error message as to what happened
                            String errorMsg = jObj.getString("error_msg");
                            Log.i(TAG, "Error getting incident details (server returned error): " + errorMsg);
                            showToast(getResources().getString(R.string.txt_errormsg_getinfowindow));
                        }
                    } catch (JSONException e) {
                        // JSON error
                        Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
                        Crashlytics.logException(e);
                    }
                }, e -> {
                    // stop progressbar
                    hideMapProgress();

                    Crashlytics.log(Log.ERROR, TAG, "Error getting incident details: " + e.getMessage());
                    showCouldNotRetrieveError();
                }, incidentId);
    }

    /**
	 * Opens the report of the incident whose info window was clicked.
	 *
	 * @param incidentItem The incidentItem of which the info window was clicked.
	 */
    @Override
    public void onClusterItemInfoWindowClick(IncidentItem incidentItem) {
        openViewReport(incidentItem.getId());
    }

    /**
     * Every point gets weight 1.0. The provider and overlay are created on the first result. Later
     * results swap the data and clear the tile cache so the tiles are redrawn.
     */
    private void addHeatMapPoints(JSONArray jsonArray) {
		ArrayList<WeightedLatLng> heatmapPoints = new ArrayList<>();

        for(int i = 0; i < jsonArray.length(); i++) {
            try {
				heatmapPoints.add(new WeightedLatLng(new LatLng(jsonArray.getJSONObject(i).getDouble("latitude"), jsonArray.getJSONObject(i).getDouble("longitude")), 1.0));
            } catch (JSONException e) {
                Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
                Crashlytics.logException(e);
            }
        }

        // Create a heat map tile provider only for the first time, or change existing WeightedLatLngs for later times
        if (heatMapProvider == null) {
			HeatmapTileProvider.Builder heatMapProviderBuilder = new HeatmapTileProvider.Builder();
			// Radius is in pixels.
			heatMapProviderBuilder.radius(50);
			heatMapProviderBuilder.weightedData(heatmapPoints);
			heatMapProviderBuilder.opacity(0.7);

            heatMapProvider = heatMapProviderBuilder.build();

            heatMapOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(heatMapProvider));
        } else {
            heatMapProvider.setWeightedData(heatmapPoints);
			heatMapOverlay.clearTileCache();
        }
    }

    private StringRequest buildHeatMapRequest(LatLng northeast, LatLng southwest) {
        return new MapBoundsRequest(this, Request.Method.POST, "https://www.incidentmap.example/api/v1/auth/incidents/get/activefromboundreduced/",
                response -> {
                    Log.d(TAG, "Map HeatMap positions response: " + response);

                    // remove progress spinner
                    hideMapProgress();
                    try {
                        JSONObject jObj = new JSONObject(response);

                        // check the error flag first
                        if (!jObj.getBoolean(
                                "error")) {

                            // Now get the array of locations
                            JSONArray jsonArray = jObj.getJSONArray("msg");
                            Log.d(TAG, "HeatMap positions response length: " + jsonArray.length());
                            // add returned points to the heat map
                            addHeatMapPoints(jsonArray);
                        } else {
                            // API sent an error message as to what happened
                            String errorMsg = jObj.getString("error_msg");
                            // this server message is only logged as info
                            Crashlytics.log((errorMsg.contains("Could not retrieve incidents from bound")) ? Log.INFO : Log.ERROR, TAG, "Error getting map heat map positions (server returned error): " + errorMsg);

                        }
                    } catch (JSONException e) {
                        // JSON error
                        Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
                        Crashlytics.logException(e);
                    }
                }, e -> {
                    // stop progressbar
                    hideMapProgress();

                    Crashlytics.log(Log.ERROR, TAG, "Error getting map positions: " + e.getMessage());
                    showCouldNotRetrieveError();
                }, northeast, southwest);
    }

	/**
	 * Columns are read as 0 = title, 1 = latitude, 2 = longitude, with the coordinates as text.
	 * The camera moves to the last row's position and does not move on an empty cursor.
	 */
	private void showCursorMarkers(Cursor cursor) {
		LatLng searchLatLng = null;

		while(cursor.moveToNext()) {
			MarkerOptions options = new MarkerOptions();
			searchLatLng = new LatLng(Double.parseDouble(cursor.getString(1)), Double.parseDouble(cursor.getString(2)));
			options.position(searchLatLng);
			options.title(cursor.getString(0));
			map.addMarker(options);
		}

		if (searchLatLng != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(searchLatLng));
        }
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Id 0 queries the search URI. Any other id queries the details URI. Both pass the query
		// as the only selection argument.
		if (id == 0)
			return new CursorLoader(getBaseContext(), PlaceProvider.SEARCH_URI, null, null, new String[] {args.getString("query")}, null);
		else
			return new CursorLoader(getBaseContext(), PlaceProvider.DETAILS_URI, null, null, new String[] {args.getString("query")}, null);
	}
}
