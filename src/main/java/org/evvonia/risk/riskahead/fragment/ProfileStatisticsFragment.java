/*
 * Shows a user's profile statistics. It reads the user ID from its arguments, posts a
 * "getuserstats" request with the logged-in user's credentials, and fills the points, rank, post
 * count, join time and membership button from the reply. The host must be a ProfileActivity, whose
 * user map, progress dialog, message display and session are used throughout. When the shown user
 * is not the logged-in one, the captions switch to wording about that user. Subscription products
 * in the reply also set the session's ad-free and premium flags.
 */
package org.evvonia.risk.riskahead.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;

import java.util.HashMap;
import java.util.Map;

import org.evvonia.risk.riskahead.ProfileActivity;
import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.helper.AppController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileStatisticsFragment  extends Fragment {

    /*-----------------------------------------------------
                            FIELDS
    ------------------------------------------------------*/

    private static final String TAG = ProfileStatisticsFragment.class.getSimpleName();
    /**
     * Value views filled from the server reply; the lbl views below are their captions, rewritten
     * only on another user's profile.
     */
    private TextView points;
    private TextView ranking;
    private TextView posts;
    private TextView txtMemberSince;
    private TextView lblPoints;
    private TextView lblRanking;
    private TextView lblPosts;
    private TextView lblMemberSince;
    private BootstrapButton btnMembershipType;
    /**
     * ID of the user whose statistics are shown; it is set from the arguments in onCreateView
     * before the request is sent.
     */
    private String uid = "";

    /* Parent to the fragment to call certain parent functions directly */
    private ProfileActivity parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_stats, container, false);
        // The cast fails if the fragment is hosted by any other activity.
        parent = ((ProfileActivity)getActivity());

        points = (TextView) view.findViewById(R.id.txt_profile_points);
        ranking = (TextView) view.findViewById(R.id.txt_profile_ranking);
        posts = (TextView) view.findViewById(R.id.txt_profile_numberposts);
        txtMemberSince = (TextView) view.findViewById(R.id.txt_profile_membersince);
        lblPoints = (TextView) view.findViewById(R.id.lbl_profile_points);
        lblRanking = (TextView) view.findViewById(R.id.lbl_profile_ranking);
        lblPosts = (TextView) view.findViewById(R.id.lbl_profile_numberposts);
        lblMemberSince = (TextView) view.findViewById(R.id.lbl_profile_membersince);

        btnMembershipType = (BootstrapButton)view.findViewById(R.id.btn_profile_membershiptype);

        // Without a "uid" argument the logged-in user's own profile is shown; getArguments() must
        // not be null, so the fragment needs to be created with a Bundle, as the pager's factory
        // does.
        uid = getArguments().getString("uid", parent.user.get("uid"));

        // Sent only after all views are bound, because the reply handler writes straight into
        // them.
        getProfileStatsForList();

        return view;
    }

    /**
     * Requests the statistics of the shown user from the server
     */
    private void getProfileStatsForList(){
        ((ProfileActivity)getActivity()).showDialog();

        // The dialog opened above is closed by either the response handler or the error handler,
        // whichever runs.
        StringRequest strReq = getStringRequestProfileStats();

        // Tag used to cancel the request
        String tag_string_req = "req_profilestats";

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private StringRequest getStringRequestProfileStats(){
        return new StringRequest(Request.Method.POST, "https://backend.example/helper/rest/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "User stats: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing or mistyped field anywhere in this block throws JSONException, and
                    // the catch below prints it, hides the dialog and shows the retrieval error.
                    boolean error = jObj.getBoolean("error");

                    // A reply must carry a boolean "error"; when it is false, the statistics sit
                    // in the "msg" object, which replaces jObj for the reads below.
                    if (!error) {
                        jObj = jObj.getJSONObject("msg");

                        points.setText(jObj.getString("points"));
                        ranking.setText(jObj.getString("rank"));
                        posts.setText(jObj.getString("numberOfPosts"));
                        txtMemberSince.setText(jObj.getString("created_at"));

                        JSONArray jSubs = jObj.getJSONArray("subs");
                        // An empty "subs" array means a free account; the button is recoloured and
                        // relabelled only here or when a product matches, and otherwise keeps its
                        // layout defaults.
                        if(jSubs.length() == 0){
                            btnMembershipType.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
                            btnMembershipType.setText(getResources().getString(R.string.lbl_membershiptype_free));
                        }else{
                            // Each entry sets both session flags, so after the loop they reflect
                            // the last entry. For subs whose productIds contain "no_ads" and then
                            // "extra_functions", ad-free ends false, premium ends true, and the
                            // button shows premium.
                            for (int i=0; i < jSubs.length(); i++){
                                if(jSubs.getJSONObject(i).getString("productId").contains("no_ads")){
                                    btnMembershipType.setBootstrapBrand(DefaultBootstrapBrand.PRIMARY);
                                    btnMembershipType.setText(getResources().getString(R.string.lbl_membershiptype_addfree));

                                    ((ProfileActivity)getActivity()).session.setSubsNoAds(true);
                                }else{
                                    ((ProfileActivity)getActivity()).session.setSubsNoAds(false);
                                }
                                if(jSubs.getJSONObject(i).getString("productId").contains("extra_functions")){
                                    btnMembershipType.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
                                    btnMembershipType.setText(getResources().getString(R.string.lbl_membershiptype_premium));

                                    ((ProfileActivity)getActivity()).session.setSubsPremium(true);
                                }else{
                                    ((ProfileActivity)getActivity()).session.setSubsPremium(false);
                                }
                            }
                        }

                        // Compares the logged-in ID with the shown one; only for another user are
                        // the captions rewritten, prefixed with that user's name from the reply.
                        if(!parent.user.get("uid").equals(uid)){
                            lblPoints.setText(jObj.getString("username") + " " + getResources().getString(R.string.lbl_profile_points_someone));
                            lblPosts.setText(getResources().getString(R.string.lbl_profile_numofposts_me));
                            lblRanking.setText(getResources().getString(R.string.lbl_profile_ranking_someone));
                            lblMemberSince.setText(jObj.getString("username") + " " + getResources().getString(R.string.lbl_profile_membersince_someone));
                        }

                    } else {

                        // Server returned an error. Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Log.e(TAG, "Error getting user stats (server returned error): " + errorMsg);
                        // The server's own message is only logged; the user sees a fixed localized
                        // text.
                        parent.showMessage(getResources().getString(R.string.txt_errormsg_retrievestats));

                    }
                    ((ProfileActivity)getActivity()).hideDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((ProfileActivity)getActivity()).hideDialog();
                    parent.showMessage(getString(R.string.errormsg_couldnotretrieve));
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures arrive here instead of onResponse, so this path must
                // also close the dialog.
                Log.e(TAG, "Error getting user stats: " + error.getMessage());
                ((ProfileActivity)getActivity()).hideDialog();
                parent.showMessage(getString(R.string.errormsg_couldnotretrieve));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The target profile goes in userstatsid, separate from the caller's own uid, so
                // the two differ when someone else's statistics are viewed.
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "getuserstats");

                // Send the login information of the current user
                params.put("uid", parent.user.get("uid"));
                params.put("token", parent.user.get("accesskey"));
                params.put("userstatsid", uid);

                return params;
            }

        };
    }
}
