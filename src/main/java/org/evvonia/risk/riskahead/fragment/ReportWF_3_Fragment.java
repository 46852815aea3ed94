/*
 * Collects the suspect category for the incident report, using a main spinner plus an optional sub
 * category spinner and a free-text field whose visibility follows the main choice. onAttach takes
 * the hosting activity as the OnInputFinishedListener, onCreateView inflates the layout and fills
 * the main spinner, and onResume fetches the shared IncidentReport from ReportWFActivity and
 * restores the saved choices into the widgets. Every selection change calls checkIfFinished, which
 * tells the activity whether the step is complete. onPause and getCurrentInput write the widget
 * state back into the same report and hand it to the activity. The report stores spinner
 * positions, so the position numbers here and in the string arrays must stay in step.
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

public class ReportWF_3_Fragment extends BaseReportWFFragment {

    /**
     * Positions in the main suspect spinner, compared against the selected position in the
     * listener; only positions above 0 count as a choice in checkIfFinished.
     */
    private static final int GANGS = 1;
    private static final int POLICE = 2;
    private static final int MOB = 3;

    private static final int PARAMILITARY = 4;
    private static final int MILITARY = 5;

    private static final int TERRORIST = 6;
    private static final int DONTKNOW = 7;
    private static final int ETC = 8;

    /**
     * Shared report owned by ReportWFActivity; it is null until onResume fetches it, and
     * checkIfFinished reports unfinished while it is null.
     */
    private IncidentReport incident;
    /**
     * Hosting activity, set in onAttach; checkIfFinished calls it on every selection change and on
     * resume.
     */
    private OnInputFinishedListener mCallback;
    private View viewFragment;

    private Spinner suspectCategory, suspectSubCategory;
    private EditText suspectEtcInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment system adds the returned view
        // itself.
        viewFragment = inflater.inflate(R.layout.fragment_reportwf_3,
                container, false);

        // The widgets must be looked up first, since setMainSpinnerValues sets the adapter on
        // suspectCategory.
        initInputElements();
        setMainSpinnerValues(R.array.cat_suspect_main);

        return viewFragment;
    }

    /**
     * Flushes the widgets into the report first, so the caller gets the current choices rather
     * than those saved at the last pause.
     */
    @Override
    public IncidentReport getCurrentInput() {
        saveInput();
        return incident;
    }

    private void initInputElements() {
        suspectCategory = (Spinner) viewFragment
                .findViewById(R.id.dd_reportwf_3_suspect);
        suspectSubCategory = (Spinner) viewFragment
                .findViewById(R.id.dd_reportwf_3_suspect_sub);
        suspectEtcInput = (EditText) viewFragment
                .findViewById(R.id.txt_reportwf_3_suspect_etc);
        // Both extras start hidden, and the main listener reveals them once a category that needs
        // them is chosen.
        suspectSubCategory.setVisibility(View.INVISIBLE);
        suspectEtcInput.setVisibility(View.INVISIBLE);

        suspectCategory
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView,
                            View v, int position, long id) {
                        // A value of 0 means no sub category list applies to this position.
                        int stringId = 0;

                        // Positions 4, 5 and 6 all load the same sub list, while position 8 only
                        // reveals the free-text field and loads no list.
                        switch (position) {
                        case PARAMILITARY:
                            stringId = R.array.cat_suspect_sub_location;
                            break;
                        case MILITARY:
                        case TERRORIST:
                            stringId = R.array.cat_suspect_sub_location;
                            break;
                        case ETC:
                            suspectEtcInput.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                        }

                        // While the adapter is still in its initial state there is no real choice,
                        // so the sub spinner stays hidden and the free-text field is left as the
                        // switch set it.
                        if (((SpinnerHintAdapter) suspectCategory.getAdapter())
                                .isInInitialState()) {
                            suspectSubCategory.setVisibility(View.INVISIBLE);
                        } else {
                            if (stringId != 0) {
                                suspectSubCategory.setVisibility(View.VISIBLE);
                                // Replacing the adapter resets the sub spinner's selection, and
                                // the sub listener then restores it from the report.
                                setSubSpinnerValues(stringId);
                            } else {
                                suspectSubCategory
                                        .setVisibility(View.INVISIBLE);
                            }

                            // Any choice other than 8 hides the free-text field again; for
                            // example, moving from 8 to 5 shows the sub spinner and hides the
                            // text.
                            if (position != ETC) {
                                suspectEtcInput.setVisibility(View.INVISIBLE);
                            }
                        }
                        checkIfFinished();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });

        suspectSubCategory
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView,
                            View v, int position, long id) {
                        // restore the stored sub category after the adapter was reset
                        if (position < 1
                                && incident.getFidSuspectSubCategory() != 0) {
                            // Only a position below 1, the state a fresh adapter leaves, is
                            // overridden, and only when the report holds a non-zero sub category.
                            // The follow-up event carries the stored position, so the restore does
                            // not repeat.
                            suspectSubCategory.setSelection(incident
                                    .getFidSuspectSubCategory());
                        }
                        checkIfFinished();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });
    }

    /**
     * Wraps the plain resource adapter in SpinnerHintAdapter with the nothing-selected row layout,
     * which the main listener later queries through isInInitialState.
     */
    private void setMainSpinnerValues(int stringId) {
        // Create an ArrayAdapter using the string array and a default spinner
        // layout
        ArrayAdapter<CharSequence> adapter_main_1 = ArrayAdapter
                .createFromResource(getActivity(), stringId,
                        android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        suspectCategory.setAdapter(new SpinnerHintAdapter(adapter_main_1,
                R.layout.contact_spinner_row_nothing_selected, getActivity()));
    }

    /**
     * Uses the same wrapping as the main spinner, built from the view's context. It is called each
     * time a main choice needs a sub list, so each call replaces the sub spinner's previous
     * adapter and selection.
     */
    private void setSubSpinnerValues(int stringId) {
        // Create an ArrayAdapter using the string array and a default spinner
        // layout
        ArrayAdapter<CharSequence> adapter_sub_1 = ArrayAdapter
                .createFromResource(viewFragment.getContext(), stringId,
                        android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        suspectSubCategory.setAdapter(new SpinnerHintAdapter(adapter_sub_1,
                R.layout.contact_spinner_row_nothing_selected, getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The report lives in the activity, so this step reads and writes the same object across
        // pauses.
        incident = ((ReportWFActivity) getActivity()).getIncident();
        if (incident != null) {
            // A stored 0 means nothing was chosen, so only non-zero positions are restored.
            // Changing the main selection makes its listener reload the sub list.
            if (incident.getFidSuspectCategory() != 0) {
                suspectCategory.setSelection(incident.getFidSuspectCategory());
            }
            if (incident.getFidSuspectSubCategory() != 0) {
                suspectSubCategory.setSelection(incident
                        .getFidSuspectSubCategory());
            }
            // Empty or missing text is skipped, so the field keeps its layout default.
            if (incident.getEtcSuspectCategory() != null
                    && !incident.getEtcSuspectCategory().equals("")) {
                suspectEtcInput.setText(incident.getEtcSuspectCategory());
            }
        }
        // Runs even when nothing was restored, so the activity learns the step's state right after
        // resuming.
        checkIfFinished();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveInput();
    }

    /**
     * Positions are stored as they are, including 0 for no choice, and the text is stored even
     * when its field is hidden. The report is then passed back to the activity.
     */
    private void saveInput() {
        incident.setFidSuspectCategory(suspectCategory
                .getSelectedItemPosition());
        incident.setFidSuspectSubCategory(suspectSubCategory
                .getSelectedItemPosition());
        incident.setEtcSuspectCategory(suspectEtcInput.getText().toString());

        ((ReportWFActivity) getActivity()).setIncident(incident);
    }

    /**
     * A main choice above 0 is enough unless the sub spinner is on screen, in which case the sub
     * choice alone decides. For example, main 4 with sub 0 gives false, main 4 with sub 2 gives
     * true, and main 8 with the sub spinner hidden gives true. The free-text field never affects
     * the result.
     */
    private void checkIfFinished() {
        boolean finished = false;
        if (incident != null) {
            if (suspectCategory.getSelectedItemPosition() > 0)
                finished = true;
            if (suspectSubCategory.isShown()) {
                if (suspectSubCategory.getSelectedItemPosition() > 0)
                    finished = true;
                else
                    finished = false;
            }
        }
        mCallback.onInputFinished(finished);
    }

    /**
     * Implemented by the hosting activity to learn whether this step's input is complete.
     */
    public interface OnInputFinishedListener {
        public void onInputFinished(boolean finished);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The activity itself is the callback, and a host that does not implement the
            // interface fails at attach time with a message naming it.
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
