/*
 * Holds one spinner choice stored as the incident's victim id. onCreateView inflates the layout,
 * finds the spinner, attaches an InputCheckListener and loads its items. onResume takes the shared
 * IncidentItem from ReportWFActivity and restores the saved position. onPause and getReportState
 * write the position back and hand the item to the activity. The host, which must implement
 * OnInputFinishedListener, is told the page is valid when the spinner sits above position 0.
 */
package org.evvonia.risk.riskahead.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.crashlytics.android.Crashlytics;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.ReportWFActivity;
import org.evvonia.risk.riskahead.adapter.HeaderSpinnerAdapter;
import org.evvonia.risk.riskahead.helper.IncidentItem;

public class VictimFragment extends ReportFragmentBase {
    private static final String logTag = VictimFragment.class.getSimpleName();
    private OnInputFinishedListener listener;
    /**
     * Null until onResume loads it from the activity; saveReport writes into it.
     */
    private IncidentItem report;
    private Spinner victimSpinner;
    private View view;

    private void setupSpinner() {
        // Needs view already inflated, and must run before loadSpinnerItems sets the adapter on
        // this spinner.
        victimSpinner = this.view.findViewById(R.id.dd_reportwf_6_victim);
        victimSpinner.setOnItemSelectedListener(new InputCheckListener(this));
    }

    private void saveReport() {
        // The position is stored as the id itself, so position 2 saves 2. Relies on report having
        // been loaded by onResume.
        this.report.setVictimId(victimSpinner.getSelectedItemPosition());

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
        this.view = inflater.inflate(R.layout.fragment_reportwf_6, container, false);

        this.setupSpinner();
        this.loadSpinnerItems(R.array.cat_victim);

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
        if(activity != null) {
            // Reloaded on every resume, so the spinner shows the activity's current incident.
            this.report = activity.getIncident();
        } else {
            Crashlytics.log(Log.ERROR, logTag, "Could not get parent Activity");
        }

        if(this.report != null) {
            // An id of 0 is skipped and the spinner stays where it is; e.g. a saved id of 3
            // selects position 3.
            if(this.report.getVictimId() != 0) {
                this.victimSpinner.setSelection(this.report.getVictimId());
            }
        }

        // Also runs when no report could be loaded; the host then receives false.
        updateValidity();
    }

    @Override
    public IncidentItem getReportState() {
        // Saving first makes the returned item match the spinner now.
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

            this.victimSpinner.setAdapter(new HeaderSpinnerAdapter(spinnerAdapter,
                    R.layout.contact_spinner_row_nothing_selected,
                    activity));
        } else {
            Crashlytics.log(Log.ERROR, logTag, "Could not get parent Activity");
        }
    }

    /**
     * Package-visible so code in this package can trigger it. The page is valid only with a loaded
     * report and a position above 0; e.g. position 0 yields false.
     */
    final void updateValidity(){
        boolean isValid = false;

        if(report != null) {
            if(this.victimSpinner.getSelectedItemPosition() > 0) {
                isValid = true;
            }
        }

        this.listener.onValidityChanged(isValid);
    }

    public interface OnInputFinishedListener {
        void onValidityChanged(boolean valid);
    }
}
