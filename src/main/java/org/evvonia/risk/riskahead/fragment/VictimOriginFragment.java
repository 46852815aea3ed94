/*
 * Holds one spinner choice, stored as the incident's victim-origin id, plus a free-text field that
 * VictimOriginSpinnerListener shows only at position 5. onCreateView finds both widgets and loads
 * the spinner. onResume restores both from the IncidentItem held by ReportWFActivity. onPause and
 * getReportState write both back and hand the item to the activity. The host must implement
 * OnInputFinishedListener and hears whether the spinner sits above position 0.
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

public class VictimOriginFragment extends ReportFragmentBase {
    private static final String logTag = VictimOriginFragment.class.getSimpleName();
    private OnInputFinishedListener listener;
    /**
     * Null until onResume loads it from the activity; saveReport writes into it.
     */
    private IncidentItem report;
    private Spinner victimOriginSpinner;
    /**
     * Package-visible so VictimOriginSpinnerListener can show or hide it; setupSpinner starts it
     * hidden.
     */
    EditText otherEditText;

    private View view;

    /**
     * Needs view already inflated, and must run before loadSpinnerItems sets the adapter on the
     * spinner found here.
     */
    private void setupSpinner() {
        this.victimOriginSpinner = this.view.findViewById(R.id.dd_reportwf_7_victimorigin);
        this.otherEditText = this.view.findViewById(R.id.txt_reportwf_7_victimorigin_etc);
        this.otherEditText.setVisibility(View.INVISIBLE);

        this.victimOriginSpinner.setOnItemSelectedListener(new VictimOriginSpinnerListener(this));
    }

    /**
     * The position is stored as the id itself, and the text is saved even while its field is
     * hidden. Relies on report having been loaded by onResume.
     */
    private void saveReport() {
        this.report.setVictimOriginId(this.victimOriginSpinner.getSelectedItemPosition());
        this.report.setEtcVictimOrigin(this.otherEditText.getText().toString());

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
            // If the host does not implement OnInputFinishedListener, attachment fails with a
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
        this.view = inflater.inflate(R.layout.fragment_reportwf_7, container, false);

        this.setupSpinner();
        this.loadSpinnerItems(R.array.cat_victim_origin);

        return this.view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Store all relevant fragment data
        saveReport();
    }

    @Override
    public void onResume() {
        super.onResume();

        ReportWFActivity activity = (ReportWFActivity)this.getActivity();
        // Reloaded on every resume, so the widgets reflect the activity's current incident.
        if( activity != null ) {
            this.report = activity.getIncident();
        } else {
            Crashlytics.log(Log.ERROR, logTag, "Could not get parent Activity");
        }

        if(this.report != null) {
            // An id of 0 is skipped and the spinner stays where it is; e.g. a saved id of 5
            // selects position 5.
            if (this.report.getVictimOriginId() != 0) {
                this.victimOriginSpinner.setSelection(this.report.getVictimOriginId());
            }

            // Restored only when non-empty, so an empty saved value never clears text already in
            // the field.
            if (this.report.getEtcVictimOrigin() != null && !this.report.getEtcVictimOrigin().equals("")) {
                this.otherEditText.setText(this.report.getEtcVictimOrigin());
            }
        }

        // Also runs when no report was loaded; the host then receives false.
        updateValidity();
    }


    /**
     * Package-visible so VictimOriginSpinnerListener can call it after each selection. The text
     * field plays no part: position 5 with an empty text still counts as valid.
     */
    final void updateValidity(){
        boolean isValid = false;

        if(this.report != null) {
            if (this.victimOriginSpinner.getSelectedItemPosition() > 0) {
                isValid = true;
            }
        }

        this.listener.onValidityChanged(isValid);
    }

    @Override
    public IncidentItem getReportState() {
        // Saving first makes the returned item match the widgets now.
        saveReport();
        return this.report;
    }

    /* private helper methods */
    private void loadSpinnerItems(int array) {
        // Wraps an ArrayAdapter over the given string-array resource in a HeaderSpinnerAdapter.
        // Without an activity the spinner gets no adapter and only an error is logged.
        ReportWFActivity activity = (ReportWFActivity)this.getActivity();
        if(activity != null) {
            ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(activity,
                    array,
                    android.R.layout.simple_spinner_dropdown_item);

            this.victimOriginSpinner.setAdapter(new HeaderSpinnerAdapter(spinnerAdapter,
                    R.layout.contact_spinner_row_nothing_selected,
                    activity));
        } else {
            Crashlytics.log(Log.ERROR, logTag, "Could not get parent Activity");
        }
    }

    /**
     * Implemented by the host; called on every resume and after each spinner selection.
     */
    public interface OnInputFinishedListener {
        void onValidityChanged(boolean valid);
    }
}
