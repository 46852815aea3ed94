/*
 * Collects how many suspects were involved through one spinner, with a free-text field shown only
 * for the last choice. The hosting activity becomes the OnInputFinishedListener in onAttach.
 * onCreateView inflates the layout and fills the spinner, and onResume loads the shared
 * IncidentReport from ReportWFActivity and restores the saved count and text. Each selection and
 * each resume runs checkIfFinished to tell the activity whether the step is done, while onPause
 * and getCurrentInput write the widget state back into the report.
 */
package org.evvonia.risk.riskahead.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.ReportWFActivity;
import org.evvonia.risk.riskahead.adapter.SpinnerHintAdapter;
import org.evvonia.risk.riskahead.helper.IncidentReport;

public class ReportWF_5_Fragment extends BaseReportWFFragment {

    /**
     * Positions in the count spinner, compared against the selected position in the listener; only
     * positions above 0 count as a choice.
     */
    private static final int SINGLE_PERSON = 1;
    private static final int SMALL_GROUP = 2;

    private static final int BIG_GROUP = 3;

    private static final int DONTKNOW = 4;
    private static final int ETC = 5;

    /**
     * Shared report owned by the activity; it is null until onResume, and checkIfFinished reports
     * unfinished while it is null.
     */
    private IncidentReport incident;
    private OnInputFinishedListener mCallback;
    private View viewFragment;

    private Spinner suspectCount;
    private EditText suspectCountEtcInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_reportwf_5,
                container, false);

        initInputElements();
        setMainSpinnerValues(R.array.cat_suspect_count);

        return viewFragment;
    }

    /**
     * Flushes the widgets first, so the caller sees the current choice.
     */
    @Override
    public IncidentReport getCurrentInput() {
        saveInput();
        return incident;
    }

    private void initInputElements() {
        suspectCount = (Spinner) viewFragment.findViewById(R.id.dd_reportwf_5_count);
        suspectCountEtcInput = (EditText) viewFragment.findViewById(R.id.txt_reportwf_5_count_etc);
        // Hidden until position 5 is chosen.
        suspectCountEtcInput.setVisibility(View.INVISIBLE);

        suspectCount
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
                        // Only position 5 shows the text field, positions 1 to 4 hide it, and 0
                        // leaves it as it was. For example, going from 5 to 2 hides it, and going
                        // from 2 to 0 keeps it hidden.
                        switch (position) {
                        case SINGLE_PERSON:
                            suspectCountEtcInput.setVisibility(View.INVISIBLE);
                            break;

                        case SMALL_GROUP:
                            suspectCountEtcInput.setVisibility(View.INVISIBLE);
                            break;

                        case BIG_GROUP:
                            suspectCountEtcInput.setVisibility(View.INVISIBLE);
                            break;

                        case DONTKNOW:
                            suspectCountEtcInput.setVisibility(View.INVISIBLE);
                            break;

                        case ETC:
                            suspectCountEtcInput.setVisibility(View.VISIBLE);
                            break;

                        default:
                            break;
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
        suspectCount.setAdapter(new SpinnerHintAdapter(adapter_main_1,
                R.layout.contact_spinner_row_nothing_selected, getActivity()));
    }

    /**
     * True only when a report is present and a position above 0 is selected. The free-text field
     * plays no part, so position 5 with empty text still counts as finished.
     */
    private void checkIfFinished() {
        boolean finished = false;
        if (incident != null) {
            if (suspectCount.getSelectedItemPosition() > 0)
                finished = true;
            else
                finished = false;
        }
        mCallback.onInputFinished(finished);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity owns the report, so each resume picks up its current object.
        incident = ((ReportWFActivity) getActivity()).getIncident();
        if (incident != null) {
            // A stored 0 means no choice and empty text means nothing was typed, and neither is
            // restored.
            if (incident.getFidSuspectCountCategory() != 0)
                suspectCount.setSelection(incident
                        .getFidSuspectCountCategory());
            if (incident.getEtcSuspectCountCategory() != null
                    && !incident.getEtcSuspectCountCategory().equals(""))
                suspectCountEtcInput.setText(incident
                        .getEtcSuspectCountCategory());
        }
        // Runs even when nothing was restored, so the activity learns the state right after
        // resuming.
        checkIfFinished();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveInput();
    }

    /**
     * Stores the position, including 0, and the text even when its field is hidden, then hands the
     * report back to the activity.
     */
    private void saveInput() {
        incident.setFidSuspectCountCategory(suspectCount
                .getSelectedItemPosition());
        incident.setEtcSuspectCountCategory(suspectCountEtcInput.getText()
                .toString());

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
