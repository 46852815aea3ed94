/*
 * Collects one reporting-workflow step: the victim's origin, picked from a spinner filled from a
 * string array, plus a free-text field that is shown only for the last option. On resume it
 * fetches the shared IncidentReport from the hosting ReportWFActivity and restores the stored
 * position and text. On pause, or when getCurrentInput is called, saveInput writes both values
 * back and hands the report to the activity again. After each selection and on resume,
 * checkIfFinished tells the host through OnInputFinishedListener whether a choice has been made.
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

/**
 * Class-Type: Fragment
 *
 * A simple {@link Fragment} subclass.
 */

public class ReportWF_7_Fragment extends BaseReportWFFragment {
    /**
     * These are the spinner positions the switch compares against. Position 0 matches none of
     * them, and only ETC (5) reveals the free-text field.
     */
    private static final int LOCAL = 1,
            TOURIST = 2,
            FOREIGNER = 3,
            DONTKNOW = 4,
            ETC = 5;

    /**
     * Assigned in onAttach, which the fragment lifecycle runs before onCreateView, so calls made
     * from the view's listeners find it set.
     */
    private OnInputFinishedListener mCallback;
    private View viewFragment;
    /**
     * The shared report owned by ReportWFActivity. It is null until onResume fetches it, and while
     * it is null saveInput stores nothing and checkIfFinished reports false.
     */
    private IncidentReport incident;

    // input elements
    private Spinner victimOrigin;
    /**
     * Hidden at start. Its text is saved on every saveInput, whether or not the field is visible.
     */
    private EditText victimOriginEtcInput;

    // Container Activity must implement this interface
    public interface OnInputFinishedListener {
        /**
         * Receives true only when the report has been fetched and the spinner is past position 0.
         */
        public void onInputFinished(boolean isFilled);
    }

    @Override
    public IncidentReport getCurrentInput() {
        // Flushes the widgets into the report first, so callers get the current values rather than
        // those saved at the last pause.
        saveInput();
        return incident;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_reportwf_7, container, false);
        // The widgets must be looked up before the adapter is set, because setMainSpinnerValues
        // uses the victimOrigin field assigned here.
        initInputElements();
        setMainSpinnerValues(R.array.cat_victim_origin);

        return viewFragment;
    }

    private void initInputElements() {
        victimOrigin = (Spinner) viewFragment.findViewById(R.id.dd_reportwf_7_victimorigin);

        victimOriginEtcInput = (EditText) viewFragment.findViewById(R.id.txt_reportwf_7_victimorigin_etc);
        victimOriginEtcInput.setVisibility(View.INVISIBLE);

        /**
         * SPINERBOX LISTNER
         */
        victimOrigin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: choosing position 5 shows the text field, and then choosing 2 hides it
                // again. Position 0 falls to default and leaves the visibility as it was.
                switch (position) {
                    case LOCAL:
                        victimOriginEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case TOURIST:
                        victimOriginEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case FOREIGNER:
                        victimOriginEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case DONTKNOW:
                        victimOriginEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case ETC:
                        victimOriginEtcInput.setVisibility(View.VISIBLE);
                        break;
                    default:

                }
                // Runs for every selection, including position 0, so the host's completion state
                // follows each change.
                checkIfFinished();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // just do nothing
            }
        });
    }

    /**
     * SETTING SPINNER
     */
    private void setMainSpinnerValues(int stringId) {
        // The items come from the given string array resource and are wrapped in
        // SpinnerHintAdapter together with a second row layout.
        ArrayAdapter<CharSequence> adapter_main_1 = ArrayAdapter.createFromResource(
                getActivity(), stringId, android.R.layout.simple_spinner_dropdown_item);

        // spinner adapter with hint
        victimOrigin.setAdapter(new SpinnerHintAdapter(
                adapter_main_1,
                R.layout.contact_spinner_row_nothing_selected,
                getActivity()));
    }

    private void checkIfFinished() {
        boolean isMainCategoryFilled = false;

        // Without the report the result stays false, even if an item is selected.
        if(incident != null) {
            // check if Spinner is filled
            if (victimOrigin.getSelectedItemPosition() > 0) {
                isMainCategoryFilled = true;
            } else {
                isMainCategoryFilled = false;
            }
        }

        mCallback.onInputFinished(isMainCategoryFilled);
    }

    @Override
    public void onResume() {
        super.onResume();

        // restore values on resume
        incident = ((ReportWFActivity) getActivity()).getIncident();
        if (incident != null) {
            // A stored 0 is skipped, so the spinner keeps its current position. Any other value is
            // used directly as the position, matching what saveInput stores.
            if (incident.getFidVictimOriginCategory() != 0) {
                victimOrigin.setSelection(incident.getFidVictimOriginCategory());
            }
            // Null or empty text is not written back, which leaves whatever the field already
            // holds.
            if (incident.getEtcVictimOriginCategory() != null && !incident.getEtcVictimOriginCategory().equals("")) {
                victimOriginEtcInput.setText(incident.getEtcVictimOriginCategory());
            }
        }
        checkIfFinished();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveInput();
    }

    private void saveInput() {
        // Without the activity's incident there is nothing to store into.
        if (incident == null) return;
        // Stores the raw spinner position, so the report's category value is the position the
        // adapter reports. 0 is the value checkIfFinished treats as not filled.
        incident.setFidVictimOriginCategory(victimOrigin.getSelectedItemPosition());
        incident.setEtcVictimOriginCategory(victimOriginEtcInput.getText().toString());

        ((ReportWFActivity)getActivity()).setIncident(incident);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception

        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // whose message names the context.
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
