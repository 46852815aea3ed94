/*
 * Collects the victim category for the incident report from a single spinner. The hosting activity
 * becomes the OnInputFinishedListener in onAttach, onCreateView inflates the layout and fills the
 * spinner, and onResume loads the shared IncidentReport from ReportWFActivity and restores the
 * saved choice. Every selection and resume runs checkIfFinished to tell the activity whether a
 * choice exists. onPause and getCurrentInput store the selected position back into the report.
 */
package org.evvonia.risk.riskahead.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.ReportWFActivity;
import org.evvonia.risk.riskahead.adapter.SpinnerHintAdapter;
import org.evvonia.risk.riskahead.helper.IncidentReport;

public class ReportWF_6_Fragment extends BaseReportWFFragment {

    /**
     * Positions in the victim spinner, matched against the selected position in the listener.
     */
    private static final int WOMEN = 1;
    private static final int CHILDREN = 2;

    private static final int MEN = 3;

    private static final int ANIMALS = 4;
    private static final int INFRASTRUCTURE = 5;

    /**
     * Shared report owned by the activity; it is null until onResume, and checkIfFinished reports
     * unfinished while it is null.
     */
    private IncidentReport incident;
    private OnInputFinishedListener mCallback;
    private View viewFragment;

    private Spinner victimType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_reportwf_6,
                container, false);

        initInputElements();
        setMainSpinnerValues(R.array.cat_victim);

        return viewFragment;
    }

    /**
     * Saves first, so the caller gets the current selection.
     */
    @Override
    public IncidentReport getCurrentInput() {
        saveInput();
        return incident;
    }

    private void initInputElements() {
        victimType = (Spinner) viewFragment.findViewById(R.id.dd_reportwf_6_victim);
        victimType
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
                        // Each listed position and the path after the switch make the same single
                        // checkIfFinished call, so every position, including 0, is handled alike.
                        switch (position) {
                        case WOMEN:
                            checkIfFinished();
                            return;

                        case CHILDREN:
                            checkIfFinished();
                            return;

                        case MEN:
                            checkIfFinished();
                            return;

                        case ANIMALS:
                            checkIfFinished();
                            return;

                        case INFRASTRUCTURE:
                            checkIfFinished();
                            return;
                        }

                        checkIfFinished();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });
    }

    /**
     * Wraps the resource adapter in SpinnerHintAdapter with the nothing-selected row layout, so
     * positions above 0 are the real choices.
     */
    private void setMainSpinnerValues(int stringId) {
        // Create an ArrayAdapter using the string array and a default spinner
        // layout
        ArrayAdapter<CharSequence> adapter_main_1 = ArrayAdapter
                .createFromResource(getActivity(), stringId,
                        android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        victimType.setAdapter(new SpinnerHintAdapter(adapter_main_1,
                R.layout.contact_spinner_row_nothing_selected, getActivity()));
    }

    /**
     * True only when a report is present and a position above 0 is selected; for example, 3 gives
     * true and 0 gives false.
     */
    private void checkIfFinished() {
        boolean finished = false;
        if (incident != null) {
            if (victimType.getSelectedItemPosition() > 0)
                finished = true;
            else
                finished = false;
        }

        mCallback.onInputFinished(finished);
    }

    @Override
    public void onResume() {
        super.onResume();
        incident = ((ReportWFActivity) getActivity()).getIncident();
        // A stored 0 means no choice and is not restored.
        if (incident != null && incident.getFidVictimCategory() != 0) {
            victimType.setSelection(incident.getFidVictimCategory());
        }
        // Runs even when nothing was restored, so the activity gets the step's state right after
        // resuming.
        checkIfFinished();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveInput();
    }

    /**
     * Stores the position as it is, 0 included, and returns the report to the activity.
     */
    private void saveInput() {
        incident.setFidVictimCategory(victimType.getSelectedItemPosition());

        ((ReportWFActivity) getActivity()).setIncident(incident);
    }

    /**
     * Implemented by the hosting activity to learn whether this step is complete.
     */
    public interface OnInputFinishedListener {
        public void onInputFinished(boolean finished);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The activity is the callback, and a host without the interface fails at attach time
            // with a message naming it.
            mCallback = (OnInputFinishedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnInputFinishedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
