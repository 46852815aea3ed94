/*
 * Collects three spinner choices for the shared incident, each paired with a free-text field that
 * a listener shows for one position, plus a notes field. onCreateView finds the widgets and loads
 * each spinner's items. onResume takes the IncidentItem from the hosting ReportWFActivity and
 * restores it into the widgets. onPause and getReportState write the widgets back and hand the
 * item to the activity. The host learns through OnInputFinishedListener whether all three spinners
 * have a non-zero position.
 */
package org.evvonia.risk.riskahead.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.crashlytics.android.Crashlytics;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.ReportWFActivity;
import org.evvonia.risk.riskahead.adapter.HeaderSpinnerAdapter;
import org.evvonia.risk.riskahead.helper.IncidentItem;

public class ReportDetailsFragment extends ReportFragmentBase {
    private static final String logTag = ReportDetailsFragment.class.getSimpleName();
    /**
     * The hosting context, cast in onAttach; updateValidity reports to it.
     */
    private OnInputFinishedListener listener;
    /**
     * Null until onResume loads it from the activity; saveReport writes into it in place.
     */
    private IncidentItem report;
    private Spinner suspectVehicleSpinner;
    /**
     * Package-visible, like victimAffOther and reconOther, so the spinner listeners in this
     * package can toggle its visibility.
     */
    EditText suspectVehicleOther;
    private Spinner victimAffSpinner;
    EditText victimAffOther;
    private Spinner reconSpinner;
    EditText reconOther;
    private EditText etcEditText;
    private View view;


    /**
     * Needs view already inflated, and must run before loadVehicleItems, which sets the adapter on
     * the spinner found here. The text field starts hidden until the listener reveals it.
     */
    private void setupSuspectVehicleSpinner() {
        this.suspectVehicleSpinner = this.view.findViewById(R.id.dd_reportwf_8_suspectvehicle);
        this.suspectVehicleOther   = this.view.findViewById(R.id.txt_reportwf_8_suspectvehicle);
        this.suspectVehicleOther.setVisibility(View.INVISIBLE);

        this.suspectVehicleSpinner.setOnItemSelectedListener(new SuspectVehicleSpinnerListener(this));
    }

    /**
     * Same pattern as the vehicle setup: find, hide the text field, attach
     * VictimAffSpinnerListener.
     */
    private void setupVictimAffSpinner() {
        this.victimAffSpinner = this.view.findViewById(R.id.dd_reportwf_8_victimaff);
        this.victimAffOther   = this.view.findViewById(R.id.txt_reportwf_8_victimaff);
        this.victimAffOther.setVisibility(View.INVISIBLE);

        this.victimAffSpinner.setOnItemSelectedListener(new VictimAffSpinnerListener(this));
    }

    /**
     * Same pattern again; ReconSpinnerListener decides when reconOther becomes visible.
     */
    private void setupReconSpinner() {
        this.reconSpinner  = this.view.findViewById(R.id.dd_reportwf_8_recon);
        this.reconOther    = this.view.findViewById(R.id.txt_reportwf_8_recon);
        this.reconOther.setVisibility(View.INVISIBLE);

        this.reconSpinner.setOnItemSelectedListener(new ReconSpinnerListener(this));
    }

    /**
     * Each spinner position is stored as the id itself, so position 3 saves 3 and position 0 saves
     * 0. The three free texts are saved even while their fields are hidden. Relies on report
     * having been loaded by onResume.
     */
    private void saveReport() {
        this.report.setTransportationId(this.suspectVehicleSpinner.getSelectedItemPosition());
        this.report.setEtcTransportation(this.suspectVehicleOther.getText().toString());
        this.report.setVictimBelongingId(this.victimAffSpinner.getSelectedItemPosition());
        this.report.setEtcVictimBelonging(this.victimAffOther.getText().toString());
        this.report.setSuspectCharacteristicsId(this.reconSpinner.getSelectedItemPosition());
        this.report.setEtcSuspectCharacteristics(this.reconOther.getText().toString());

        this.report.setEtcOthers(this.etcEditText.getText().toString());

        // Without an activity the item is still updated in place, but it is not handed back and
        // only an error is logged.
        ReportWFActivity activity = (ReportWFActivity) getActivity();
        if(activity != null) {
            activity.setIncident(this.report);
        } else {
            Crashlytics.log(Log.ERROR, logTag, "Could not get parent Activity");
        }
    }

    /* Lifecycle management methods */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must implement OnInputFinishedListener; otherwise attachment fails with a
            // ClassCastException naming the context.
            listener = (OnInputFinishedListener) context;
        } catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnInputFinishedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the returned view to the fragment framework.
        this.view = inflater.inflate(R.layout.fragment_reportwf_8, container, false);

        // Each setup call precedes its load call because loading sets the adapter on the spinner
        // the setup just found.
        this.setupSuspectVehicleSpinner();
        this.loadVehicleItems(R.array.cat_details_vehicle);
        this.setupVictimAffSpinner();
        this.loadVictimAffItems(R.array.cat_details_victimaff);
        this.setupReconSpinner();
        this.loadReconItems(R.array.cat_details_suspect_recon);

        // The notes field has no spinner or listener; it is only read by saveReport and filled by
        // onResume.
        this.etcEditText = this.view.findViewById(R.id.txt_reportwf_8_etc);

        return this.view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Saving here puts this page's values into the activity's incident, where any fragment
        // that reads it in onResume will see them.
        super.onPause();

        // Store all relevant fragment data
        saveReport();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The report is reloaded on every resume, so changes made to the activity's incident while
        // paused are picked up.
        ReportWFActivity activity = (ReportWFActivity)this.getActivity();
        if( activity != null ) {
            this.report = activity.getIncident();
        } else {
            Crashlytics.log(Log.ERROR, logTag, "Could not get parent Activity");
        }

        if(this.report != null) {
            // An id of 0 is skipped and the spinner stays where it is; e.g. a saved id of 4
            // selects position 4.
            if (this.report.getTransportationId() != 0) {
                this.suspectVehicleSpinner.setSelection(this.report.getTransportationId());
            }

            // Texts are restored only when non-empty, so an empty saved value never clears what a
            // field already holds.
            if (this.report.getEtcTransportation() != null && !this.report.getEtcTransportation().equals("")) {
                this.suspectVehicleOther.setText(this.report.getEtcTransportation());
            }

            if (this.report.getVictimBelongingId() != 0) {
                this.victimAffSpinner.setSelection(this.report.getVictimBelongingId());
            }

            if (this.report.getEtcVictimBelonging() != null && !this.report.getEtcVictimBelonging().equals("")) {
                this.victimAffOther.setText(this.report.getEtcVictimBelonging());
            }

            if (this.report.getSuspectCharacteristicsId() != 0) {
                this.reconSpinner.setSelection(this.report.getSuspectCharacteristicsId());
            }

            if (this.report.getEtcSuspectCharacteristics() != null && !this.report.getEtcSuspectCharacteristics().equals("")) {
                this.reconOther.setText(this.report.getEtcSuspectCharacteristics());
            }

            if (this.report.getEtcOthers() != null && !this.report.getEtcOthers().equals("")) {
                this.etcEditText.setText(this.report.getEtcOthers());
            }
        }

        // Also runs when report is null; the host is then told the page is invalid.
        updateValidity();
    }

    /* private helper methods */
    private void loadVehicleItems(int array) {
        // Wraps an ArrayAdapter over the given string-array resource in a HeaderSpinnerAdapter
        // with its own row layout. Without an activity the spinner gets no adapter and only an
        // error is logged.
        ReportWFActivity activity = (ReportWFActivity)this.getActivity();
        if(activity != null) {
            ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(activity,
                    array,
                    android.R.layout.simple_spinner_dropdown_item);

            this.suspectVehicleSpinner.setAdapter(new HeaderSpinnerAdapter(spinnerAdapter,
                    R.layout.contact_spinner_row_nothing_selected,
                    activity));
        } else {
            Crashlytics.log(Log.ERROR, logTag, "Could not get parent Activity");
        }
    }

    /**
     * Same as loadVehicleItems, applied to the victim spinner.
     */
    private void loadVictimAffItems(int array) {
        ReportWFActivity activity = (ReportWFActivity)this.getActivity();
        if(activity != null) {
            ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(activity,
                    array,
                    android.R.layout.simple_spinner_dropdown_item);

            this.victimAffSpinner.setAdapter(new HeaderSpinnerAdapter(spinnerAdapter,
                    R.layout.contact_spinner_row_nothing_selected,
                    activity));
        } else {
            Crashlytics.log(Log.ERROR, logTag, "Could not get parent Activity");
        }
    }

    /**
     * Same as loadVehicleItems, applied to the recon spinner.
     */
    private void loadReconItems(int array) {
        ReportWFActivity activity = (ReportWFActivity)this.getActivity();
        if(activity != null) {
            ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(activity,
                    array,
                    android.R.layout.simple_spinner_dropdown_item);

            this.reconSpinner.setAdapter(new HeaderSpinnerAdapter(spinnerAdapter,
                    R.layout.contact_spinner_row_nothing_selected,
                    activity));
        } else {
            Crashlytics.log(Log.ERROR, logTag, "Could not get parent Activity");
        }
    }

    /**
     * Package-visible so the spinner listeners can call it after each selection. Every spinner
     * must be above position 0; e.g. positions 3, 0 and 2 give false. With no report loaded every
     * flag stays false. It uses listener, so onAttach must have run.
     */
    final void updateValidity(){
        boolean vehicleValid = false;
        boolean victimAffValid = false;
        boolean reconValid = false;

        if(report != null) {
            vehicleValid = this.suspectVehicleSpinner.getSelectedItemPosition() > 0;
            victimAffValid = this.victimAffSpinner.getSelectedItemPosition() > 0;
            reconValid = this.reconSpinner.getSelectedItemPosition() > 0;
        }

        this.listener.onValidityChanged(vehicleValid && victimAffValid && reconValid);
    }

    @Override
    public IncidentItem getReportState() {
        // Saving first makes the returned item match the widgets now, not the state at the last
        // pause.
        saveReport();
        return this.report;
    }

    /**
     * Implemented by the host; onValidityChanged receives the combined result after every
     * selection and on every resume.
     */
    public interface OnInputFinishedListener {
        void onValidityChanged(boolean valid);
    }
}
