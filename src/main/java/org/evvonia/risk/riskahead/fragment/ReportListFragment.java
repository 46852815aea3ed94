/*
 * Lists the incidents a user has reported. It reads the user ID from its arguments, posts a
 * "getincidentsfromuserid" request, and shows each returned incident JSON through
 * ReportListAdapter. The host must be a ProfileActivity, which provides the logged-in credentials,
 * the progress dialog, messages and the navigation to a single report. Tapping a row opens that
 * report by the "id" in its JSON object.
 */
package org.evvonia.risk.riskahead.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.evvonia.risk.riskahead.ProfileActivity;
import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.adapter.ReportListAdapter;
import org.evvonia.risk.riskahead.helper.AppController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportListFragment extends Fragment {

    private static final String TAG = ReportListFragment.class.getSimpleName();
    private String uid = "";

    /* Parent to the fragment to call certain parent functions directly */
    private ProfileActivity parent;

    private ListView myListView;
    private ListAdapter myListAdapter;
    /**
     * Holds the incident objects in server order; ListView positions index straight into it, and
     * the whole list is replaced on each successful reply.
     */
    private List<JSONObject> resultList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reportlist, container, false);

        parent = ((ProfileActivity)getActivity());

        // Without a "uid" argument the logged-in user's own incidents are listed; the fragment
        // must be created with an arguments Bundle.
        uid = getArguments().getString("uid", parent.user.get("uid"));

        myListView = (ListView) view.findViewById(R.id.lv_reportlist_list);

        //If no incidents in result list, load them from the server
        if (resultList == null || resultList.size() == 0) {
            // A non-empty list already held by this fragment instance skips the request.
            getIncidentsForList();
        }

        // The listener is attached before any data arrives; rows exist to click only once a reply
        // has set the adapter and filled resultList.
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentview, View view, int position, long id) {
                try {
                    // A row without an integer "id" is ignored after its trace is printed.
                    parent.gotoViewReportActivity(resultList.get(position).getInt("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Requests all incidents reported by the shown user from the server
     */
    private void getIncidentsForList(){
        ((ProfileActivity)getActivity()).showDialog();

        String tag_string_req = "getincidentswithpositionfromid";
        // The dialog opened above is closed in either the response handler or the error handler.
        StringRequest strReq = getStringRequestGetIncidentsWithPositionFromUserID();
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private StringRequest getStringRequestGetIncidentsWithPositionFromUserID(){
        return new StringRequest(Request.Method.POST, "https://backend.example/helper/rest/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Map positions response with ID: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        // Expects "msg" to be an array of incident objects; an element that is not
                        // an object throws and goes to the catch below.
                        JSONArray incidents = jObj.getJSONArray("msg");

                        resultList = new ArrayList<JSONObject>();
                        for (int i = 0; i < incidents.length(); i++) {

                            JSONObject incident = incidents.getJSONObject(i);
                            resultList.add(incident);
                        }

                        // The adapter is built from the application context and created anew for
                        // each reply rather than updated.
                        myListAdapter = new ReportListAdapter(parent.getApplicationContext(), resultList);
                        myListView.setAdapter(myListAdapter);

                    } else {

                        // Server returned an error. Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        // A server-side error leaves any previous list on screen and shows the
                        // user no message.
                        Log.e(TAG, "Error getting incident list (Server returned error): " + errorMsg);
                    }
                    // Once detached (the screen was left), there is no activity to update.
                    if (isAdded()) ((ProfileActivity)getActivity()).hideDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The JSON-failure and network-failure paths both skip all UI work once the
                    // fragment is detached, since getActivity returns null and getString throws
                    // then.
                    if (isAdded()) {
                        ((ProfileActivity)getActivity()).hideDialog();
                        parent.showMessage(getString(R.string.errormsg_couldnotretrieve));
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error getting incident list: " + error.getMessage());
                if (!isAdded()) return;
                ((ProfileActivity)getActivity()).hideDialog();
                parent.showMessage(getString(R.string.errormsg_couldnotretrieve));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The caller's own uid and key go with the request; userincidentid names whose
                // incidents to fetch, so the two differ when another user's profile is shown.
                params.put("tag", "getincidentsfromuserid");

                // Send the login information of the current user
                params.put("uid", parent.user.get("uid"));
                params.put("token", parent.user.get("accesskey"));
                params.put("userincidentid", uid);

                return params;
            }

        };
    }
}
