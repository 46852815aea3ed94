/*
 * Shows a user's statistics on the profile screen. onCreateView binds the value and label views,
 * takes the target user id from the arguments and calls loadStats, which shows progress and queues
 * a UserStatsRequest on the shared AppController queue. The response handler fills in points,
 * rank, post count and join date, and derives the membership button from the subscriptions array.
 * For the viewer's own profile it also stores the ad-free and premium flags in the activity's
 * session. For someone else's profile the labels are reworded with that user's name.
 */
package org.evvonia.risk.riskahead.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.crashlytics.android.Crashlytics;

import org.evvonia.risk.riskahead.ProfileActivity;
import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.helper.AppController;
import org.evvonia.risk.riskahead.helper.BaseActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileStatsFragment extends Fragment {
	private static final String TAG = ProfileStatsFragment.class.getSimpleName();

	/* UI */
	private TextView pointsView, rankingView, numPostsView, memberSinceView, lblPointsView, lblNumPostsView, lblRankingView, lblMemberSinceView;
	private BootstrapButton membershipButton;

	/* Members */
	ProfileActivity profileActivity;
	/**
	 * Id of the user whose statistics are shown; UserStatsRequest sends it as userstatsid.
	 */
	String userId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_profile_stats, container, false);
		profileActivity = ((ProfileActivity)getActivity());

		pointsView = rootView.findViewById(R.id.txt_profile_points);
		rankingView = rootView.findViewById(R.id.txt_profile_ranking);
		numPostsView = rootView.findViewById(R.id.txt_profile_numberposts);
		memberSinceView = rootView.findViewById(R.id.txt_profile_membersince);

		lblPointsView = rootView.findViewById(R.id.lbl_profile_points);
		lblRankingView = rootView.findViewById(R.id.lbl_profile_ranking);
		lblNumPostsView = rootView.findViewById(R.id.lbl_profile_numberposts);
		lblMemberSinceView = rootView.findViewById(R.id.lbl_profile_membersince);

		membershipButton = rootView.findViewById(R.id.btn_profile_membershiptype);

		if(getArguments() != null) {
			// Without a uid argument the viewer's own uid is used. Stats load only when arguments
			// exist; a fragment created without them stays blank apart from a log entry.
			userId = getArguments().getString("uid", profileActivity.userDetails.get("uid"));
			loadStats();
		}
		else {
			Crashlytics.log(Log.ERROR, TAG, "Could not retrieve arguments");
		}

		return rootView;
	}

	/**
	 * Loads the user statistics from the server
	 */
	private void loadStats() {
		ProfileActivity baseActivity = ((ProfileActivity)getActivity());
		if(baseActivity != null) {
			baseActivity.showProgress();

			/* Retrieve user stats from server */
			AppController.getInstance().addToRequestQueue(createStatsRequest(), "req_profilestats");
		}
		else {
			Crashlytics.log(Log.ERROR, TAG, "Could not retrieve activity for ProfileStats");
		}
	}

	private StringRequest createStatsRequest() {
		return new UserStatsRequest(this, Request.Method.POST, "https://www.reports.example/api/v1/auth/users/statistics/", response -> {
			Log.d(TAG, "User stats: " + response);

			try {
				JSONObject jObj = new JSONObject(response);
				boolean error = jObj.getBoolean("error");
				// The reply is expected to carry an error flag, plus numberOfPosts and username at
				// top level. It also holds a msg object with points, rank and created_at, and a
				// subs array of subscriptions, each with a productId.
				if (!error && isAdded()) {
					numPostsView.setText(jObj.getString("numberOfPosts"));

					JSONObject userData = jObj.getJSONObject("msg");

					String points = userData.getString("points");
					pointsView.setText(points);

					String rank = userData.getString("rank");
					rankingView.setText(rank);

					String memberSince = userData.getString("created_at");
					memberSinceView.setText(memberSince);

					JSONArray subscriptions = jObj.getJSONArray("subs");

					// No subscriptions means the free badge; the session flags are left untouched
					// in that case.
					if(subscriptions.length() == 0) {
						membershipButton.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
						membershipButton.setText(getResources().getString(R.string.lbl_membershiptype_free));
					}
					else {
						// Each level becomes 1 when at least one productId contains the matching
						// substring, in any order. For example, subs whose productIds contain
						// no_ads and extra_functions give addLevel 1 and prmLevel 1.
						int addLevel = 0, prmLevel = 0;
						for (int i = 0; i < subscriptions.length(); i++) {
							JSONObject sub = subscriptions.getJSONObject(i);
							if(sub.getString("productId").contains("no_ads"))
								addLevel = 1;
							if(sub.getString("productId").contains("extra_functions"))
								prmLevel = 1;
						}

						// set if app shall NOT show ads
						ProfileActivity baseActivity = ((ProfileActivity) getActivity());
						// Only the viewer's own statistics may set the viewer's flags.
						boolean ownProfile = profileActivity.userDetails.get("uid").equals(userId);
						// Without an activity, neither the paid-level badge nor the session flags
						// are set; only the log entry is written.
						if(baseActivity != null) {
							if (addLevel == 1) {
								membershipButton.setBootstrapBrand(DefaultBootstrapBrand.PRIMARY);
								membershipButton.setText(getResources().getString(R.string.lbl_membershiptype_addfree));
								if (ownProfile) (baseActivity).session.setSubsNoAds(true);
							}
							else if (ownProfile)
								(baseActivity).session.setSubsNoAds(false);

							// set if user shall have premium features enabled
							if (prmLevel == 1) {
								// Premium is applied after ad-free, so with both subscriptions the
								// button ends with the premium brand and text, while both session
								// flags become true on one's own profile.
								membershipButton.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
								membershipButton.setText(getResources().getString(R.string.lbl_membershiptype_premium));
								if (ownProfile) (baseActivity).session.setSubsPremium(true);
							}
							else if (ownProfile)
								(baseActivity).session.setSubsPremium(false);
						}
						else {
							Crashlytics.log(Log.ERROR, TAG, "Could not retrieve activity for ProfileStatistics. Could not set statusLevel");
						}
					}

					// Labels are reworded only for someone else's profile. The points and
					// member-since labels then start with the username from the reply.
					if(!profileActivity.userDetails.get("uid").equals(userId)) {
						lblPointsView.setText(String.format("%s %s", jObj.getString("username"), getResources().getString(R.string.lbl_profile_points_someone)));
						lblNumPostsView.setText(getResources().getString(R.string.lbl_profile_numofposts_me));
						lblRankingView.setText(getResources().getString(R.string.lbl_profile_ranking_someone));
						lblMemberSinceView.setText(String.format("%s %s", jObj.getString("username"), getResources().getString(R.string.lbl_profile_membersince_someone)));
					}
				}
				else if (isAdded()) {
					// A server-reported error is logged, and the user gets a generic retrieval
					// message. Once detached (the screen was left), the reply is dropped.
					String errorMsg = jObj.getString("error_msg");
					Crashlytics.log(Log.ERROR, TAG, "Error getting user stats (server returned error): " + errorMsg);
					profileActivity.showToast(getResources().getString(R.string.txt_errormsg_retrievestats));
				}
				// The progress indicator is hidden after either branch, but only while the
				// fragment is still attached, since getActivity() would otherwise be null.
				if (isAdded()) ((ProfileActivity) getActivity()).hideProgress();
			}
			catch(JSONException e) {
				// A parse error is logged, and the user gets the shared could-not-retrieve error.
				Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
				Crashlytics.logException(e);
				if (isAdded()) {
					profileActivity.hideProgress();
					profileActivity.showCouldNotRetrieveError();
				}
			}
		}, error -> {
			Crashlytics.log(Log.ERROR, TAG, "Error getting user stats: " + error.getMessage());
			// This listener checks the activity for null instead of calling isAdded(), then hides
			// progress and shows the shared retrieval error.
			BaseActivity baseActivity = ((ProfileActivity) getActivity());
			if (baseActivity != null) {
				baseActivity.hideProgress();
				baseActivity.showCouldNotRetrieveError();
			} else {
				Crashlytics.log(Log.ERROR, TAG, "Could not retrieve activity for onErrorResponse");
			}
		});
	}
}
