package org.evvonia.risk.riskahead;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.beardedhen.androidbootstrap.AwesomeTextView;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.evvonia.risk.riskahead.helper.AppConfig;
import org.evvonia.risk.riskahead.helper.AppController;
import org.evvonia.risk.riskahead.helper.BaseActivity;
import org.evvonia.risk.riskahead.helper.IncidentItem;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one incident fetched by id. Other users can vote on it, and its reporter can deactivate
 * it. The views are bound once in initViews.
 */
public class ViewReportActivity extends BaseActivity {

  private final static String TAG = ViewReportActivity.class.getSimpleName();
  /**
   * Assigned only in bindIncident. The vote handlers read its id and reporter id, so they depend
   * on the incident having loaded.
   */
  private IncidentItem incident;
  private EditText incidentCategory;
  private EditText incidentSubcategory;
  private EditText position;
  private EditText time;
  private BootstrapLabel pointsLabel;
  private EditText suspect;
  private EditText suspectWeapon;
  private EditText suspectCount;
  private EditText victim;
  private EditText victimOrigin;
  private EditText suspectTransport;
  private EditText victimAffiliation;
  private EditText suspectRecon;
  private EditText etcEtc;
  private EditText reportedFrom;
  private AwesomeTextView upvoteButton;
  private AwesomeTextView downvoteButton;

  @Override protected int getLayoutResId() {
    return R.layout.activity_view_report;
  }

  @Override protected String getScreenTitle() {
    return getResources().getString(R.string.title_activity_view_report);
  }

  /**
   * Set all views
   */
  private void initViews() {
    incidentCategory = findViewById(R.id.txt_viewreport_incidentcategory);
    incidentSubcategory = findViewById(R.id.txt_viewreport_incidentsubcategory);
    position = findViewById(R.id.txt_viewreport_position);
    time = findViewById(R.id.txt_viewreport_time);
    pointsLabel = findViewById(R.id.txt_viewreport_points);
    suspect = findViewById(R.id.txt_viewreport_suspect);
    suspectWeapon = findViewById(R.id.txt_viewreport_suspectweapon);
    suspectCount = findViewById(R.id.txt_viewreport_suspectcount);
    victim = findViewById(R.id.txt_viewreport_victim);
    victimOrigin = findViewById(R.id.txt_viewreport_victimorigin);
    suspectTransport = findViewById(R.id.txt_viewreport_suspecttransport);
    victimAffiliation = findViewById(R.id.txt_viewreport_victimaff);
    suspectRecon = findViewById(R.id.txt_viewreport_suspectrecon);
    etcEtc = findViewById(R.id.txt_viewreport_etcetc);
    reportedFrom = findViewById(R.id.txt_viewreport_reportedfrom);
    upvoteButton = findViewById(R.id.btn_viewreport_upvote);
    downvoteButton = findViewById(R.id.btn_viewreport_downvote);

    // A missing extra yields id 0, and that id is still sent to the server.
    final Integer incidentId =
        getIntent().getIntExtra("org.evvonia.risk.riskahead.MESSAGE", 0); // get the incident id

    loadIncident(incidentId); // load incident from webservice

    // Initial handlers. applyVoteState replaces both once the server reports the viewer's vote
    // state.
    upvoteButton.setOnClickListener(v -> { if (incident != null) upvote(incidentId); });

    // Stays hidden until bindIncident confirms the viewer is the reporter, so the delete control
    // never shows before the data arrives.
    findViewById(R.id.layoutFooter).setVisibility(View.GONE); // hide incident footer

    downvoteButton.setOnClickListener(v -> { if (incident != null) downvote(incidentId); });

    // Deactivation is sent only after the user confirms. Choosing no sends nothing.
    findViewById(R.id.btn_viewreport_delete).setOnClickListener(
        v -> new AlertDialog.Builder(ViewReportActivity.this).setTitle(
            getResources().getString(R.string.txt_viewreport_deletetitle))
            .setMessage(getResources().getString(R.string.txt_viewreport_deletetext))
            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
              // deactivate incident
              deactivateIncident(incidentId);
            })
            .setNegativeButton(android.R.string.no, (dialog, which) -> {
              // do nothing
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show());

    IconicsDrawable userIcon = new IconicsDrawable(this);
    userIcon.icon(GoogleMaterial.Icon.gmd_account_circle);
    userIcon.color(ContextCompat.getColor(getApplicationContext(), R.color.white));
    userIcon.sizeDp(24);
    ((FloatingActionButton) findViewById(R.id.btn_viewreport_user)).setImageDrawable(userIcon);
  }

  /**
   * Return given value or the no-input text if value is blank
   *
   * @param value The value to check
   * @return the string
   */
  private String valueOrNoInput(String value) {
    String NO_INPUT = getString(R.string.txt_viewreport_noinput);
    // Whitespace-only values count as blank, so "  " shows the no-input text. The value must not
    // be null.
    if (value.trim().length() <= 0) {
      return NO_INPUT;
    } else {
      return value;
    }
  }

  /**
   * Loads the incident with the given id
   *
   * @param incidentId The id of the incident
   */
  public void loadIncident(Integer incidentId) {
    // Hidden again by both the success and the error listener of the request.
    showProgress();

    //
    // Make the incident request
    //
    StringRequest strReq = createIncidentRequest(incidentId);

    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(strReq, "getincidentwithpositionfromid");
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Session and network are checked before any view is bound or any request is queued.
    verifySessionAndNetwork();
    initViews();
  }

  /**
   * Deletes the incident by setting it to inactive
   *
   * @param incidentId The id of the incident
   */
  public void deactivateIncident(Integer incidentId) {
    showProgress();

    //
    // Make the delete request
    //
    StringRequest strReq = createDeleteRequest(incidentId);

    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(strReq, "deactivateIncident");
  }

  /**
   * Posts the id to the deactivate endpoint. On success the user is sent to their profile. A
   * server error or a failed request leaves the screen open with a message.
   */
  private StringRequest createDeleteRequest(final Integer incidentId) {
    final String URL_DELETE_INCIDENT =
        "https://www.incident-service.example/api/v1/auth/incidents/deactivate/";
    return new DeactivateIncidentRequest(this, Request.Method.POST, URL_DELETE_INCIDENT,
        (Response.Listener<String>) response -> {
          Log.d(TAG, "Delete Incident with ID response: " + response);
          // Cleared before parsing, so a malformed response cannot leave the indicator spinning.
          hideProgress();

          try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");

            if (!error) {
              // Everything went fine...
              showToast(getString(R.string.txt_success_incidentdel));
              openProfile(); // open the user's profile page
            } else {
              // Error. Show error in a toast
              String errorMsg = jObj.getString("error_msg");
              Crashlytics.log(Log.ERROR, TAG, "Error deleting incident (Server returned error): "
                  + errorMsg);
              showToast(getResources().getString(R.string.txt_errormsg_deleteincident));
            }
          } catch (JSONException e) {
            // A malformed response is only logged. The user sees no message.
            Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
            Crashlytics.logException(e);
          }
        }, error -> {
      Crashlytics.log(Log.ERROR, TAG, "Error deleting incident: " + error.getMessage());
      showCouldNotRetrieveError();
      hideProgress();
    }, incidentId);
  }

  /**
   * Up-vote the given incident
   *
   * @param incidentId The id of the incident
   */
  public void upvote(Integer incidentId) {
    // Check if user is trying to vote his own incident
    if (userDetails.get("uid").equals(Integer.toString(incident.getUserId()))) {
      // Show Error Message
      showToast(getResources().getString(R.string.txt_errormsg_cannotvoteowninc));
    } else {
      //
      // Make the up-vote request
      //
      StringRequest strReq = createVoteRequest(incidentId, "1");

      // Adding request to request queue
      AppController.getInstance().addToRequestQueue(strReq, "addvote");
    }
  }

  /**
   * Set the vote state of the incident
   *
   * @throws JSONException when something goes wrong
   */
  private void applyVoteState(JSONObject jHasvote) throws JSONException {
    // Set the vote state
    if (jHasvote.has("hasvoted")) {
      // Test if a JSONObject was returned
      if (jHasvote.get("hasvoted") instanceof JSONObject) {
        // Any "hasvoted" value that is not an object is treated as no vote. If the key is absent,
        // the buttons and handlers stay unchanged.
        JSONObject jHasvoted = jHasvote.getJSONObject("hasvoted");
        Log.d(TAG, "hasvote is instance of JSONObject. GO FOR IT");

        // Without fid_votetype nothing changes. A value of 1 means up, 2 means down, and anything
        // else means no vote.
        if (jHasvoted.has("fid_votetype")) {
          // A user can only have one active vote. Set state to active (either up or down)
          if (jHasvoted.getInt("fid_votetype") == AppConfig.VOTETYPE_UPVOTE) {
            // User has voted up for the incident
            upvoteButton.startFlashing(true, AwesomeTextView.AnimationSpeed.MEDIUM);
            // At most one button is shown active, because a user holds at most one vote.
            downvoteButton.startFlashing(false, AwesomeTextView.AnimationSpeed.MEDIUM);

            // Clicking the already active button withdraws the vote.
            upvoteButton.setOnClickListener(v -> {
              // Need to delete the vote
              deleteVote(incident.getId(), null);
            });
            downvoteButton.setOnClickListener(v -> {
              // Need to delete the vote
              // Switching sides sends a delete and then, once it is answered, a new down vote
              // (two requests queued at once may reach the server in either order).
              deleteVote(incident.getId(), () -> downvote(incident.getId()));
            });
          } else if (jHasvoted.getInt("fid_votetype") == AppConfig.VOTETYPE_DOWNVOTE) {
            // User has voted down for the incident
            upvoteButton.startFlashing(false, AwesomeTextView.AnimationSpeed.MEDIUM);
            downvoteButton.startFlashing(true, AwesomeTextView.AnimationSpeed.MEDIUM);

            upvoteButton.setOnClickListener(v -> {
              // Need to delete the vote
              // Same switch as above, in the other direction.
              deleteVote(incident.getId(), () -> upvote(incident.getId()));
            });
            downvoteButton.setOnClickListener(v -> {
              // Need to delete the vote
              deleteVote(incident.getId(), null);
            });
          } else {
            // The user has not voted so set state to disabled
            upvoteButton.startFlashing(false, AwesomeTextView.AnimationSpeed.MEDIUM);
            downvoteButton.startFlashing(false, AwesomeTextView.AnimationSpeed.MEDIUM);

            upvoteButton.setOnClickListener(v -> {
              // Need to insert up vote
              upvote(incident.getId());
            });
            downvoteButton.setOnClickListener(v -> {
              // Need to insert down vote
              downvote(incident.getId());
            });
          }
        }
      } else {
        // The user has not voted so set state to disabled
        upvoteButton.startFlashing(false, AwesomeTextView.AnimationSpeed.MEDIUM);
        downvoteButton.startFlashing(false, AwesomeTextView.AnimationSpeed.MEDIUM);

        upvoteButton.setOnClickListener(v -> {
          // Need to insert up vote
          upvote(incident.getId());
        });
        downvoteButton.setOnClickListener(v -> {
          // Need to insert down vote
          downvote(incident.getId());
        });
      }
    }
  }

  /**
   * Down-vote the given incident
   *
   * @param incidentId The id of the incident
   */
  public void downvote(Integer incidentId) {
    // Check if user is trying to vote his own incident
    if (userDetails.get("uid").equals(Integer.toString(incident.getUserId()))) {
      // Show Error Message
      showToast(getResources().getString(R.string.txt_errormsg_cannotvoteowninc));
    } else {
      //
      // Make the down-vote request
      //
      StringRequest strReq = createVoteRequest(incidentId, "2");

      // Adding request to request queue
      AppController.getInstance().addToRequestQueue(strReq, "addvote");
    }
  }

  /**
   * votetype "1" is up and "2" is down, matching fid_votetype in applyVoteState. Voting shows no
   * progress indicator.
   */
  private StringRequest createVoteRequest(final Integer incidentId, final String votetype) {
    final String URL_ADD_VOTE = "https://www.incident-service.example/api/v1/auth/users/votes/add/";
    return new AddVoteRequest(this, Request.Method.POST, URL_ADD_VOTE,
        (Response.Listener<String>) response -> {
          Log.d(TAG, "MadeVote: " + response);

          try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");

            // The "points" object carries both the counts and the "hasvoted" state used to redraw
            // the buttons.
            if (!error) {
              // Everything went fine...
              // Show success
              showToast(getString(R.string.txt_success_voted));

              // Voted, now refresh the points
              JSONObject jPoints = jObj.getJSONObject("points");
              // The net score is upvoted minus downvoted, so 7 up and 3 down shows "4". Locale.US
              // keeps the digits ASCII.
              pointsLabel.setText(
                  String.format(Locale.US, "%d", jPoints.getInt("upvoted") - jPoints.getInt(
                      "downvoted")));

              // Graphically change the state of the voting button
              applyVoteState(jPoints);
            } else {
              // Error. Show error in a toast
              String errorMsg = jObj.getString("error_msg");
              Crashlytics.log(Log.ERROR, TAG, "Error voting incident (Server returned error): "
                  + errorMsg);
              showToast(getResources().getString(R.string.txt_errormsg_couldnotvote));
            }
          } catch (JSONException e) {
            Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
            Crashlytics.logException(e);
          }
        }, error -> {
      Crashlytics.log(Log.ERROR, TAG, "Error voting incident: " + error.getMessage());
      showCouldNotRetrieveError();
    }, incidentId, votetype);
  }

  /**
   * Withdraws the viewer's vote. The response refreshes score and buttons the same way a new vote
   * does.
   */
  public void deleteVote(Integer incidentId, Runnable next) {
    //
    // Make the delete-vote request
    //
    StringRequest strReq = createDeleteVoteRequest(incidentId, next);

    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(strReq, "deletevote");
  }

  private StringRequest createDeleteVoteRequest(final Integer incidentId, final Runnable next) {
    final String URL_DELETE_VOTE =
        "https://www.incident-service.example/api/v1/auth/users/votes/delete/";
    return new DeleteVoteRequest(this, Request.Method.POST, URL_DELETE_VOTE,
        (Response.Listener<String>) response -> {
          Log.d(TAG, "Delete Vote: " + response);

          try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");

            if (!error) {
              // Vote deleted, now refresh the points
              JSONObject jPoints = jObj.getJSONObject("points");
              pointsLabel.setText(
                  String.format(Locale.US, "%d", jPoints.getInt("upvoted") - jPoints.getInt(
                      "downvoted")));

              // Graphically change the state of the voting button
              applyVoteState(jPoints);
              if (next != null) next.run();
            } else {
              // A server-side failure here is only logged. No toast is shown.
              String errorMsg = jObj.getString("error_msg");
              Crashlytics.log(Log.ERROR, TAG,
                  "Error deleting voting incident (Server returned error): " + errorMsg);
            }
          } catch (JSONException e) {
            Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
            Crashlytics.logException(e);
          }
        }, error -> {
      Crashlytics.log(Log.ERROR, TAG, "Error deleting voting incident: " + error.getMessage());
      showCouldNotRetrieveError();
    }, incidentId);
  }

  /**
   * Created the initial incident request to get the incident from the given id
   *
   * @param incidentId The Id of the incident
   * @return The {@link StringRequest}
   */
  private StringRequest createIncidentRequest(final Integer incidentId) {
    final String URL_GET_INCIDENT =
        "https://www.incident-service.example/api/v1/auth/incidents/get/incidentid/";
    // Fetches the incident by id. On success the vote state and the fields are filled from the
    // "msg" object.
    return new ViewIncidentRequest(this, Request.Method.POST, URL_GET_INCIDENT,
        (Response.Listener<String>) response -> {
          Log.d(TAG, "Incident with ID response: " + response);
          // Cleared before parsing, so a malformed response cannot leave the indicator spinning.
          hideProgress();

          try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");

            // applyVoteState runs before the incident is bound. This works because its handlers
            // read incident only when clicked.
            if (!error) {
              // Everything went fine...
              JSONObject jIncident = jObj.getJSONObject("msg");

              // Set the vote state
              applyVoteState(jIncident);

              // Populate the incident class
              bindIncident(new IncidentItem(jIncident));
            } else {
              // Error. Show error in a toast
              String errorMsg = jObj.getString("error_msg");
              Crashlytics.log(Log.ERROR, TAG, "Error get incident (Server returned error): "
                  + errorMsg);
              showToast(getResources().getString(R.string.txt_errormsg_getincidentdetail));
            }
          } catch (JSONException e) {
            Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
            Crashlytics.logException(e);
            showToast(getResources().getString(R.string.txt_errormsg_getincidentdetail));
          }
        }, error -> {
      Crashlytics.log(Log.ERROR, TAG, "Error get incident: " + error.getMessage());
      showCouldNotRetrieveError();
      hideProgress();
    }, incidentId);
  }

  /**
   * Bind the given incident to the view
   *
   * @param _incident The incident to be bound
   */
  private void bindIncident(IncidentItem _incident) {
    // Bind data
    Context ctx = getApplicationContext();
    // Same integer formatting as the score refresh after a vote.
    pointsLabel.setText(String.format(Locale.US, "%d", _incident.getScore()));
    // Category and reporter are shown as given. The optional fields fall back to the no-input
    // text.
    incidentCategory.setText(_incident.getCategoryText(ctx));
    incidentSubcategory.setText(valueOrNoInput(_incident.getSubcategoryText(ctx)));
    time.setText(valueOrNoInput(_incident.getTimeText(ctx)));
    suspect.setText(valueOrNoInput(_incident.getSuspectMainText(ctx)));
    suspectWeapon.setText(valueOrNoInput(_incident.getWeaponText(ctx)));
    suspectCount.setText(valueOrNoInput(_incident.getSuspectCountText(ctx)));
    victim.setText(valueOrNoInput(_incident.getVictimText(ctx)));
    victimOrigin.setText(valueOrNoInput(_incident.getVictimOriginText(ctx)));
    suspectTransport.setText(valueOrNoInput(_incident.getVehicleText(ctx)));
    victimAffiliation.setText(valueOrNoInput(_incident.getVictimAffText(ctx)));
    suspectRecon.setText(valueOrNoInput(_incident.getSuspectCharacteristicsText(ctx)));
    etcEtc.setText(valueOrNoInput(_incident.getEtcOthers()));
    reportedFrom.setText(_incident.getUsername());

    // From here on, the vote handlers can read the reporter id.
    incident = _incident;

    // Get the address name by converting the position to an address. The geocoder may ask a
    // network service, so it runs off the main thread and only the text is set back on it.
    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
    new Thread(() -> {
      try {
        // Only the first match is requested. On IOException or no match, the position field keeps
        // its previous text.
        List<Address> addresses =
            geocoder.getFromLocation(_incident.getPosition().latitude,
                _incident.getPosition().longitude, 1);

        if (addresses != null && addresses.size() > 0) {
          Address address = addresses.get(0);
          StringBuilder strAddress = new StringBuilder();

          // Inclusive bound. An address with no lines reports max index -1, so the loop is skipped.
          // Each line ends with a newline, and the country follows without one.
          for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) != null) {
              strAddress.append(address.getAddressLine(i)).append("\n");
            }
          }

          if (address.getCountryName() != null) {
            strAddress.append(address.getCountryName());
          }

          runOnUiThread(() -> position.setText(strAddress.toString()));
        }

      } catch (IOException e) {
        Crashlytics.log(Log.ERROR, TAG, "IOException caught");
        Crashlytics.logException(e);
      }
    }).start();

    // Set the functions of the user and position buttons
    final String incidentPosition = Double.toString(_incident.getPosition().latitude) + ":" + Double.toString(
        _incident.getPosition().longitude);
    // The position is passed as "lat:lng", for example "52.5:13.4". The user id is passed as its
    // decimal string.
    final String reporterId = Integer.toString(_incident.getUserId());

    findViewById(R.id.btn_viewreport_user).setOnClickListener(v -> {
      // Open user's profile uid = reporterId
      openProfileWithMessage(reporterId);
    });

    findViewById(R.id.btn_viewreport_position).setOnClickListener(v -> {
      // Open map at the incident position
      openMapWithMessage(incidentPosition);
    });
    // Allow incident deletion

    final String userID = userDetails.get("uid");

    // check if the id of the report is the same as the user data id
    if (_incident.getUserId() != Integer.valueOf(userID)) {
      // not the same -> hide delete button
      findViewById(R.id.layoutFooter).setVisibility(View.GONE);
    } else {
      // Reached only when the session uid, parsed as an integer, equals the reporter id. The uid
      // must therefore be numeric.
      findViewById(R.id.layoutFooter).setVisibility(View.VISIBLE);
    }
  }
}
