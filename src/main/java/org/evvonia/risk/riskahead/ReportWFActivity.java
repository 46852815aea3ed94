/*
 * Runs a nine-step incident report wizard, swapping one fragment at a time into a single container
 * and tracking the shown index in currentStep. Each fragment's state is pulled into incident when
 * the user advances, reports, or opens the map, and fragments report validity back through
 * onValidityChanged, which drives the buttons. Progress survives leaving the screen: onStop writes
 * incident as JSON and the step index to private preferences, and onResume reads them back.
 * Submitting posts the incident through Volley; on success the user is offered a share, and
 * accepting or declining both reset the stored incident and open the map.
 */
package org.evvonia.risk.riskahead;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.evvonia.risk.riskahead.fragment.CountFragment;
import org.evvonia.risk.riskahead.fragment.ReportCategoryFragment;
import org.evvonia.risk.riskahead.fragment.ReportDetailsFragment;
import org.evvonia.risk.riskahead.fragment.ReportFragmentBase;
import org.evvonia.risk.riskahead.fragment.ReportTimeFragment;
import org.evvonia.risk.riskahead.fragment.SendReportFragment;
import org.evvonia.risk.riskahead.fragment.SuspectFragment;
import org.evvonia.risk.riskahead.fragment.VictimFragment;
import org.evvonia.risk.riskahead.fragment.VictimOriginFragment;
import org.evvonia.risk.riskahead.fragment.WeaponFragment;
import org.evvonia.risk.riskahead.helper.AppController;
import org.evvonia.risk.riskahead.helper.BaseActivity;
import org.evvonia.risk.riskahead.helper.IncidentItem;
import org.json.JSONException;
import org.json.JSONObject;

/*
Class used to show different steps in the report procedure.
Also contains methods used for sharing the incident after it was added
 */
public class ReportWFActivity extends BaseActivity implements ReportCategoryFragment.ReportValidityListener,
        ReportTimeFragment.OnInputFinishedListener, SuspectFragment.OnSuspectInputListener,
        WeaponFragment.OnWeaponInputListener, CountFragment.OnCountInputListener,
        VictimFragment.OnInputFinishedListener, VictimOriginFragment.OnInputFinishedListener,
        ReportDetailsFragment.OnInputFinishedListener, SendReportFragment.SendReportListener {

    private static final String TAG = ReportWFActivity.class.getSimpleName();

    /**
     * Order in this list is the wizard order; index 0 is the category step and the last index is
     * the send step.
     */
    private List<ReportFragmentBase> steps = new ArrayList<>();

    /**
     * Each fragment is created once per activity instance, so moving back and forth re-attaches
     * the same object rather than a new one.
     */
    private ReportFragmentBase categoryStep = new ReportCategoryFragment();
    private ReportFragmentBase timeStep = new ReportTimeFragment();
    private ReportFragmentBase suspectStep = new SuspectFragment();
    private ReportFragmentBase weaponStep = new WeaponFragment();
    private ReportFragmentBase countStep = new CountFragment();
    private ReportFragmentBase victimStep = new VictimFragment();
    private ReportFragmentBase victimOriginStep = new VictimOriginFragment();
    private ReportFragmentBase detailsStep = new ReportDetailsFragment();
    private ReportFragmentBase sendStep = new SendReportFragment();

    /**
     * Working copy of the report, replaced wholesale by whatever the current fragment's
     * getReportState returns.
     */
    private IncidentItem incident = new IncidentItem();

    private BootstrapButton nextButton;
    private BootstrapButton reportNowButton;
    private TextView siteLabel;

    private FloatingActionButton mapButton;

    /**
     * Index into steps; persisted under the key "currentState" so the wizard reopens on the same
     * page.
     */
    private int currentStep = 0;

    /**
     * Set by resetIncident to stop onStop from saving the discarded incident and to make
     * setIncident ignore updates; onStop clears it again.
     */
    public boolean resetting = false;

    private SharedPreferences preferences;

    private SharedPreferences.Editor preferencesEditor;

    public ReportWFActivity() {
    }

    private void initViews() {
        nextButton = findViewById(R.id.btn_reportwf_next);
        // Both action buttons stay disabled until a fragment reports its validity.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener((View v) -> {
                // The current fragment's state is captured before advancing so the next step sees
                // the latest input. The last step disables this button, so currentStep+1 cannot
                // run past the list.
                incident = steps.get(currentStep).getReportState();
                showStep(currentStep+1);
        });

        reportNowButton = findViewById(R.id.btn_reportwf_reportnow);
        reportNowButton.setEnabled(false);
        reportNowButton.setOnClickListener((view) -> {
            incident = steps.get(currentStep).getReportState();
            onSendRequested();
        });

        siteLabel = findViewById(R.id.lbl_reportwf_site);

        mapButton = findViewById(R.id.fab_reportwf_map);
        mapButton.setOnClickListener((view) -> {
            // Reading the current state first lets the map open at a position the user already
            // chose, passed as "latitude:longitude".
            incident = steps.get(currentStep).getReportState();
            if (incident == null || incident.getPosition() == null) {
                openIncidentMap();
            } else {
                openIncidentMapWithMessage(incident.getPosition().latitude + ":"
                        + incident.getPosition().longitude);
            }
            // The wizard closes after opening the map; its progress is kept by onStop.
            finish();
        });
    }

    private void initSteps() {
        steps.add(categoryStep);
        steps.add(timeStep);
        steps.add(suspectStep);
        steps.add(weaponStep);
        steps.add(countStep);
        steps.add(victimStep);
        steps.add(victimOriginStep);
        steps.add(detailsStep);
        steps.add(sendStep);
    }

    private void requestStoragePermission() {
        // The request code 42 is the one onRequestPermissionsResult checks for.
        ActivityCompat.requestPermissions(this,
                new String[]{permission.WRITE_EXTERNAL_STORAGE},
                42);
    }

    private void resetIncident() {
        // resetting must be true before the activity stops, or onStop would write the old incident
        // back. Removing both keys and committing synchronously makes the next onResume start at
        // step 0 with an empty incident.
        resetting = true;
        currentStep = 0;
        incident = new IncidentItem();
        preferencesEditor.remove("incident");
        preferencesEditor.remove("currentState");
        preferencesEditor.commit();
    }

    private void showShareDialog(IncidentItem incidentToShare) {
        // Yes shares and No skips sharing; both receive the submitted incident, not the field,
        // which may already have been replaced.
        new AlertDialog.Builder(this)
                .setTitle(R.string.txt_share_title)
                .setMessage(R.string.txt_share_message)
                .setPositiveButton(android.R.string.yes, (dialog, whichButton)
                        -> shareIncident(incidentToShare))
                .setNegativeButton(android.R.string.no, (dialog, which)
                        -> onShareDeclined(incidentToShare)).setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public IncidentItem getIncident() {
        return incident;
    }

    /*
    Get coordinates passed by intent extra and resolve to address string
     */
    private void resolveAddress(String message) {
        // Expects "latitude:longitude", e.g. "48.2:16.37" gives latitude 48.2 and longitude 16.37.
        // The position is stored before geocoding, so it is kept even when the lookup fails.
        String[] locData = message.split(":");
        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        LatLng pos = new LatLng(Double.parseDouble(locData[0]), Double.parseDouble(locData[1]));

        incident.setPosition(pos);

        try {
            List<Address> result = geocoder.getFromLocation(pos.latitude, pos.longitude, 1);
            if (result != null && result.size() > 0) {
                Address addr = result.get(0);
                if (addr.getAddressLine(0) != null) {
                    // Turns a one-line address such as "Street 1, City" into "Street 1\nCity";
                    // shareIncident later splits on that newline.
                    incident.setDescription(addr.getAddressLine(0).replace(", ", "\n"));
                }
            }
        } catch (IOException e) {
            Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
            Crashlytics.logException(e);

            // Without a geocoder result from an IOException, the raw coordinates become the
            // description instead.
            incident.setDescription("Latitude: " + pos.latitude
                    + "\nLongitude: " + pos.longitude);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks to the previous step and only leaves the activity from the first step.
        if (currentStep > 0) {
            showStep(currentStep-1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_report_wf;
    }

    @Override
    protected String getScreenTitle() {
        return getResources().getString(R.string.title_activity_report_wf);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSteps();
        initViews();

        // getPreferences gives a file private to this activity; onResume and onStop rely on these
        // two fields being set here.
        preferences = getPreferences(MODE_PRIVATE);
        preferencesEditor = preferences.edit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reportwf, menu);
        getMenuInflater().inflate(R.menu.menu_common, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Handle "reset all entries" menu item
        if (item.getItemId() == R.id.menu_btn_gotostart) {
            // Confirming discards all entries; declining does nothing.
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.txt_reportwf_newincidenttitle))
                    .setMessage(getResources().getString(R.string.txt_reportwf_newincidenttext))
                    .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                        resetIncident();
                        showStep(0);

                        // showStep(0) has just set currentStep to 0, so this branch runs,
                        // relaunches the wizard and closes this instance.
                        if (currentStep == 0) {
                            openReportWF();
                            finish();
                        }
                    }).setNegativeButton(android.R.string.no, (dialog, which) -> {
                    }).setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        if (requestCode == 42) {

            // An empty result array, as on a cancelled request, counts as declined. On grant
            // shareIncident runs again and now passes its permission check.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareIncident(incident);
            } else {
                onShareDeclined(incident);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Gson gson = new Gson();
        // An empty string is the "nothing saved" marker written by neither onStop nor
        // resetIncident; only a saved JSON value replaces the fresh incident.
        if (!preferences.getString("incident", "").equals("")) {
            incident = gson.fromJson(preferences.getString("incident", ""), IncidentItem.class);
        }

        //Resolve coordinates passed as intent extra, if any
        String message = getIntent().getStringExtra("org.evvonia.risk.riskahead.MESSAGE");
        // Coordinates from the launching intent are applied after the restore, so they overwrite
        // the saved position and description.
        if (message != null) {
            resolveAddress(message);
        }

        //Show the step in which the user previously left The Wizard
        currentStep = preferences.getInt("currentState", 0);
        // Restoring the step after the incident means the shown fragment can read the restored
        // data.
        showStep(currentStep);

        drawer.setSelection(2L, false);
    }

    @Override
    public void onStop() {
        super.onStop();

        // A reset in progress skips saving so the removed keys stay removed.
        if (!resetting) {
            Gson gson = new Gson();
            preferencesEditor.putString("incident", gson.toJson(incident));
            preferencesEditor.putInt("currentState", currentStep);
            preferencesEditor.commit();
        }
        // Cleared on every stop, so saving resumes after the reset cycle.
        resetting = false;
    }

    private void showStep(int id) {

        //Hide the "form completed" message
        findViewById(R.id.atvStatus).setVisibility(View.INVISIBLE);

        currentStep = id;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment is in the container.
        transaction.replace(R.id.fragment_reportwf, steps.get(id));
        transaction.commit();

        // Only the first step can show the map button; later steps hide it without taking up
        // space.
        if (id > 0) mapButton.setVisibility(View.GONE);
        // On the send step both buttons are disabled, so the send fragment's own controls are the
        // only way forward.
        if (id == steps.size() - 1) {
            nextButton.setEnabled(false);
            reportNowButton.setEnabled(false);
            siteLabel.setVisibility(View.INVISIBLE);
        } else {
            siteLabel.setVisibility(View.VISIBLE);
        }

        // The denominator leaves out the send step: index 0 shows "1/8", index 7 shows "8/8", and
        // the label is hidden on index 8.
        String pageLabel = (currentStep+1)+"/"+(steps.size()-1);
        siteLabel.setText(pageLabel);
    }

    public void setMapButtonVisible(boolean visible) {
        if (visible) {
            mapButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used by showStep.
            mapButton.setVisibility(View.INVISIBLE);
        }
    }

    private void shareIncident(IncidentItem incidentToShare) {

        // Storage permission is needed because the share attaches an image inserted into the media
        // store.
        if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle("Request Permission");
            dialog.setMessage("If you want to use the sharing feature in the future we need storage permission "
                    + "to generate the message which should be shared.");
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        // The dialog is dismissed first, then the system prompt appears; the
                        // answer arrives in onRequestPermissionsResult.
                        requestStoragePermission();
                    });
            dialog.show();
        } else {
            //Delete incident data and open Map page before opening the sharing dialog
            resetIncident();
            openMapWithMessage(incidentToShare.getPosition().latitude + ":"
                    + incidentToShare.getPosition().longitude);

            //Try to parse the location string
            String locString = "";
            // With a description like "Street 1\nCity" this yields "Street 1 - City"; a single
            // line is used as it is.
            String[] locParts = incidentToShare.getDescription().split("\\n");
            if (locParts.length > 1) {
                locString = locParts[0] + " - " + locParts[1];
            } else if (locParts.length == 1) {
                locString = locParts[0];
            } else {
                Log.e(TAG, "Could not find location desciption");
            }

            //Create and open sharing dialog
            Intent intent = new Intent(Intent.ACTION_SEND);
            Bitmap bm = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ra_qrcode);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_share_hint)
                    + getString(R.string.txt_share_hint2) + ": "
                    + incidentToShare.getCategoryText(getApplicationContext()) + " - "
                    + incidentToShare.getSubcategoryText(getApplicationContext()) + "\n"
                    + getString(R.string.txt_share_hint3) + ": " + locString + "\n"
                    + getString(R.string.txt_share_page));
            // insertImage stores the bitmap in the shared media store and returns its content URI
            // as a string, which is parsed for the stream extra.
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse(MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bm, "Share incident", null)));
            intent.setType("image/*");
            // Lets the chosen target app read the image URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.txt_share_acttitle)));
        }
    }

    @Override
    public void onSendRequested() {
        // The current step's state is taken even when reporting early, so a report can be sent
        // from any step once the button is enabled.
        incident = steps.get(currentStep).getReportState();
        StringRequest addIncidentRequest = createReportRequest(incident);

        //Add request to queue
        AppController.getInstance().addToRequestQueue(addIncidentRequest, "addincidentwithposition");
    }

    private StringRequest createReportRequest(final IncidentItem incidentToShare) {
        // The progress indicator is shown as soon as the request is built; both the success and
        // error listeners hide it again.
        showProgress();
        return new ReportSubmitRequest(this, Request.Method.POST,
                "https://www.reports.example/api/v1/auth/incidents/add/withposition/",
                (String response) -> {
                    Log.d(TAG, "Report response: " + response);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // The server signals failure through a boolean "error" field; only false
                        // counts as success and leads to the share dialog.
                        if (!jObj.getBoolean("error")) {
                            showToast(getString(R.string.txt_success_addreport));

                            // Show a dialog which can be used to share the incident
                            showShareDialog(incidentToShare);

                        } else {
                            // The server's message is only logged; the user sees a generic error
                            // toast.
                            String errorMsg = jObj.getString("error_msg");
                            Crashlytics.log(Log.ERROR, TAG, "Error adding incident "
                                    + "(Server returned error): " + errorMsg);
                            showToast(getResources().getString(R.string.txt_errormsg_createincident));
                        }
                    } catch (JSONException e) {
                        Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
                        Crashlytics.logException(e);
                        showToast(getResources().getString(R.string.txt_errormsg_createincident));
                    }
                    // Runs after every branch, including a response that fails to parse.
                    hideProgress();
                }, error -> {

                // Network or HTTP failures land here instead of the response listener.
                Crashlytics.log(Log.ERROR, TAG, "Error adding incident: " + error.getMessage());
                showCouldNotRetrieveError();
                hideProgress();

            }, incidentToShare);
    }

    /*
    Called when sharing was declined or not permitted: reset the incident
    and open the map at the incident's position
     */
    private void onShareDeclined(IncidentItem incidentToShare) {
        // Reset comes first so the stored incident is gone before the map opens at the shared
        // position.
        resetIncident();
        openMapWithMessage(incidentToShare.getPosition().latitude + ":" + incidentToShare.getPosition().longitude);
    }

    public void setIncident(IncidentItem incident) {
        // While a reset is in progress, updates are dropped so the fresh incident is not
        // overwritten.
        if (!resetting) {
            this.incident = incident;
            Gson gson = new Gson();
            Log.d(getScreenTitle(), "Set Incident with CurrentState: "
                    + currentStep + " / Details: " + gson.toJson(this.incident));
        }
    }

    @Override
    public void onValidityChanged(boolean isValid) {
        // The status message and green button style follow the current step's validity directly.
        if (isValid) {
            findViewById(R.id.atvStatus).setVisibility(View.VISIBLE);
            nextButton.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
        } else {
            findViewById(R.id.atvStatus).setVisibility(View.INVISIBLE);
            nextButton.setBootstrapBrand(DefaultBootstrapBrand.REGULAR);
        }

        // Reporting early needs a valid step 1 or any later step; on step 0 it stays disabled. For
        // example, step 1 invalid leaves it disabled, while step 3 enables it whatever isValid is.
        if ((currentStep == 1 && isValid) || (currentStep > 1)) {
            reportNowButton.setEnabled(true);
        } else {
            reportNowButton.setEnabled(false);
        }

        // Only steps 0 and 1 block advancing on invalid input; from step 2 on, Next is always
        // enabled here.
        if (!isValid && currentStep <= 1) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }
}
