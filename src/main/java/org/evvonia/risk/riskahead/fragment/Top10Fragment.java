/*
 * Lists the top-ten users fetched from the server inside a ProfileActivity and opens a user's
 * profile when a row is tapped. onCreateView stores the activity, wires the list, and requests
 * data only if nothing has been loaded. createTop10Request builds a TokenStringRequest whose reply
 * replaces the entries and the adapter. The entries list is shared: the reply handler fills it,
 * and the click listener looks up the tapped row's id in it by position.
 */
package org.evvonia.risk.riskahead.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.evvonia.risk.riskahead.ProfileActivity;
import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.adapter.TopTenListAdapter;
import org.evvonia.risk.riskahead.helper.AppController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Top10Fragment extends Fragment {

    private static final String logTag = Top10Fragment.class.getSimpleName();
    /**
     * Set in onCreateView; TokenStringRequest reads the user details from it, so it must be set
     * before loadTop10 runs.
     */
    ProfileActivity profileActivity;
    ListView listView;
    /**
     * One JSON object per row, in server order; the adapter and the click handler both index into
     * it by position.
     */
    List<JSONObject> entries;
    ListAdapter listviewAdapter;

    /**
     * Shows progress and queues the request under the tag req_top10. Without an attached activity
     * it only logs, and no request is sent.
     */
    private void loadTop10() {
        ProfileActivity parentActivity = (ProfileActivity) getActivity();
        if (parentActivity != null) {
            parentActivity.showProgress();
            StringRequest stringRequest = createTop10Request();
            AppController.getInstance().addToRequestQueue(stringRequest, "req_top10");
        } else {
            Crashlytics.log(Log.ERROR, logTag, "Could not get parent Activity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_top10list, container, false);
        this.profileActivity = (ProfileActivity) getActivity();

        this.listView = rootView.findViewById(R.id.lv_top10list);
        this.listView.setOnItemClickListener((AdapterView<?> adapterView, View view, int listViewPosition, long id) -> {
            try {
                // The row position maps directly to entries; tapping the third row opens the
                // profile whose id is in entries.get(2).
                this.profileActivity.openProfileWithMessage(entries.get(listViewPosition).getString("id"));
            } catch (JSONException e) {
                Crashlytics.log(Log.ERROR, logTag, "JSONException caught");
                Crashlytics.logException(e);
            }
        });

        // Requests only when entries is null or empty, so a view recreated after a successful load
        // does not fetch again.
        if (entries == null || entries.size() == 0) {
            loadTop10();
        }

        return rootView;
    }

    private StringRequest createTop10Request() {
        return new TokenStringRequest(Top10Fragment.this, Request.Method.POST, "https://www.service-host.example/api/v1/auth/users/top10/",
                (String response) -> {
                    Log.d(logTag, "Top 10 stats: " + response);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");
                        JSONArray jTop10Array;

                        // Check for error node in json
                        if (!error) {
                            // On success the msg array is copied into a fresh list, replacing any
                            // earlier entries, and a new adapter is built over it.
                            jTop10Array = jObj.getJSONArray("msg");

                            entries = new ArrayList<>();

                            for (int i = 0; i < jTop10Array.length(); i++) {
                                JSONObject jTop10Object = jTop10Array.getJSONObject(i);
                                entries.add(jTop10Object);
                            }
                            listviewAdapter = new TopTenListAdapter(profileActivity.getApplicationContext(), entries);
                            listView.setAdapter(listviewAdapter);

                        } else if (isAdded()) {
                            // Once detached (the screen was left), the error is not shown.
                            String errorMsg = jObj.getString("error_msg");
                            Crashlytics.log(Log.ERROR, logTag, "Error getting top 10 stats (Server returned error): " + errorMsg);
                            profileActivity.showToast(getResources().getString(R.string.txt_errormsg_gettop10));
                        }

                        // Progress is hidden after both the success and the server-error paths
                        // whenever an activity is still attached.
                        ProfileActivity parentActivity = (ProfileActivity) getActivity();
                        if (parentActivity != null) {
                            parentActivity.hideProgress();
                        } else {
                            Crashlytics.log(Log.ERROR, logTag, "Could not get parent Activity");
                        }
                    } catch (JSONException e) {
                        // A malformed reply, or one missing the error or msg field, hides the
                        // progress and shows the generic could-not-retrieve message.
                        Crashlytics.log(Log.ERROR, logTag, "JSONException caught");
                        Crashlytics.logException(e);
                        ProfileActivity parentActivity = (ProfileActivity) getActivity();
                        if (parentActivity != null) {
                            parentActivity.hideProgress();
                            parentActivity.showCouldNotRetrieveError();
                        }
                    }
                },
                (VolleyError error) -> {
                    // Transport failures are logged; the progress is reset and the generic error
                    // shown only while an activity is attached.
                    Crashlytics.log(Log.ERROR, logTag, "Error getting top 10 stats: " + error.getMessage());
                    ProfileActivity parentActivity = (ProfileActivity) getActivity();
                    if (parentActivity != null) {
                        parentActivity.hideProgress();
                        parentActivity.showCouldNotRetrieveError();
                    } else {
                        Crashlytics.log(Log.ERROR, logTag, "Could not get parent Activity");
                    }
                });
    }
}
