/*
 * Shows a profile's incidents in a scrolling list. onCreateView picks the target user id, then
 * loadIncidents shows the ProfileActivity's progress indicator and queues a POST built by
 * createIncidentsRequest on the shared AppController queue. IncidentRequest reads its form fields
 * from this fragment's profileActivity and userId, so both must be set before queuing. The
 * response handler turns the JSON reply into the incidents list, which feeds both a
 * ReportListAdapter and the click handler, and each outcome tries to hide the progress indicator.
 */
package org.evvonia.risk.riskahead.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.evvonia.risk.riskahead.ProfileActivity;
import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.a.ReportListAdapter;
import org.evvonia.risk.riskahead.helper.AppController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kind of an inner dialog / fragment for showing a scrolling list of Incidents for a given user.
 * From there the user can open a detailed view of one incident.
 */
public class IncidentListFragment extends Fragment {
	// Tag for logging
	private static final String TAG = IncidentListFragment.class.getSimpleName();

	/* UI */
	private ListView listView;

	/* Members */
	ProfileActivity profileActivity;
	/**
	 * Id of the user whose incidents are listed; IncidentRequest reads it when the request body is
	 * built.
	 */
	String userId;

	/**
	 * Parsed incidents in list order. A ListView row position indexes directly into this list.
	 */
	private List<JSONObject> incidents;
	private ListAdapter adapter;

	/**
	 * Inflates the list and loads the incidents if none are loaded yet
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_reportlist, container, false);
		profileActivity = ((ProfileActivity) getActivity());
		if(getArguments() != null && profileActivity != null) {
			// Falls back to the viewer's own uid from userDetails when the arguments carry no uid,
			// so the viewer's own incidents are shown.
			userId = getArguments().getString("uid", profileActivity.userDetails.get("uid"));
		}
		else {
			Crashlytics.log(Log.ERROR, TAG, "Could either not get arguments or parent activity");
		}

		listView = rootView.findViewById(R.id.lv_reportlist_list);
		// Skips the request when incidents are already loaded, for example when the view is
		// rebuilt while this fragment instance lives on.
		if(incidents == null || incidents.size() == 0) {
			loadIncidents();
		}

		// On clicking an incident; open its detailed view
		listView.setOnItemClickListener((adapterView, view, position, id) -> {
			try {
				// Only incidents whose status is 1 open a detailed view; a tap on any other row
				// does nothing. A missing status or id field is logged instead of crashing.
				if (incidents.get(position).getInt("status") == 1) {
					profileActivity.openViewReport(incidents.get(position).getInt("id"));
				}
			}
			catch (JSONException e) {
				Crashlytics.log(Log.ERROR, TAG, "Catched JSONException");
				Crashlytics.logException(e);
			}
		});

		return rootView;
	}

	/**
	 * Data loader and handler
	 */
	private StringRequest createIncidentsRequest() {
		// The reply is expected as JSON with a boolean error, an array msg of incident objects on
		// success, or an error_msg string on failure.
		return new IncidentRequest(this, Request.Method.POST, "https://www.reports.example/api/v1/auth/incidents/get/userid/", response -> {
			Log.d(TAG, "Map positions response with ID: " + response);

			try {
				JSONObject jObj = new JSONObject(response);
				boolean error = jObj.getBoolean("error");
				if(!error) {
					JSONArray msg = jObj.getJSONArray("msg");

					// A fresh list replaces any earlier one, so a reload never appends duplicates.
					// For example, a msg array of 3 objects gives exactly 3 rows.
					incidents = new ArrayList<>();
					for(int i = 0; i < msg.length(); i++) {
						JSONObject incident = msg.getJSONObject(i);
						incidents.add(incident);
					}

					adapter = new ReportListAdapter(profileActivity.getApplicationContext(), incidents);
					listView.setAdapter(adapter);
				}
				else {
					// If the server reported an error, log it.
					String errorMsg = jObj.getString("error_msg");
					Crashlytics.log(Log.ERROR, TAG, "Error getting incident list (Server returned error): " + errorMsg);
				}

				// The activity is fetched again here because the reply arrives asynchronously, and
				// the fragment may have been detached in the meantime.
				ProfileActivity tmpActivity = ((ProfileActivity) getActivity());
				if(tmpActivity != null) {
					tmpActivity.hideProgress();
				}
				else {
					Crashlytics.log(Log.ERROR, TAG, "Could not get parent activity");
				}
			}
			catch (JSONException ex) {
				// JSON error
				Crashlytics.log(Log.ERROR, TAG, "Catched JSONException");
				Crashlytics.logException(ex);
				ProfileActivity tmpActivity = ((ProfileActivity) getActivity());
				if(tmpActivity != null) {
					tmpActivity.hideProgress();
					tmpActivity.showCouldNotRetrieveError();
				}
			}
		}, error -> {
			// Network failures use the profileActivity stored in onCreateView rather than calling
			// getActivity() again.
			Crashlytics.log(Log.ERROR, TAG, "Error getting incident list: " + error.getMessage());
			profileActivity.showCouldNotRetrieveError();
			profileActivity.hideProgress();
		});
	}

	private void loadIncidents() {
		ProfileActivity tmpActivity = (ProfileActivity)getActivity();
		if(tmpActivity != null) {
			tmpActivity.showProgress();

			AppController.getInstance().addToRequestQueue(createIncidentsRequest(), "getincidentswithpositionfromid");
		}
		else {
			Crashlytics.log(Log.ERROR, TAG, "Could not get parent activity");
		}
	}
}
