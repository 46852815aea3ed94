/*
 * Collects the first page of an incident report: a main category spinner, a sub-category spinner
 * whose list depends on the main choice, a free-text field and a position panel. Choosing a main
 * entry loads and shows the matching sub list. Choosing a sub entry reveals the text field and the
 * position panel and turns on the activity's map button. The page shares one IncidentReport with
 * ReportWFActivity: onResume fetches it and restores the widgets, while onPause and
 * getCurrentInput write the selections back. After each relevant change, checkIfFinished tells the
 * hosting activity whether category, sub-category and position are all present.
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.ReportWFActivity;
import org.evvonia.risk.riskahead.adapter.SpinnerHintAdapter;
import org.evvonia.risk.riskahead.helper.IncidentReport;

//Fragment 1 - See Incident Class for more information
public class ReportWF_1_Fragment extends BaseReportWFFragment {


    //Input Elements with ListeNer
    private Spinner crimeCategory;
    /**
     * Hidden until a main category is chosen. Its whole list is replaced on each main selection.
     */
    private Spinner crimeSubCategory;
    /**
     * Free-text field shown only after a sub-category is picked; its text is stored as the
     * incident's etc category.
     */
    private EditText crimeSubOther;

    //View
    private View viewFragment;

    //Listener
    private OnInputFinishedListener mCallbackFinished;

    //Incident
    private IncidentReport incident;

    //Layout
    private RelativeLayout timeLayout;
    /**
     * Shows the stored position description; it is filled only in onResume, when the incident
     * already has a position.
     */
    private TextView txtPositionInformation;

    //Constant
    private static final int VIOLANCE_GENERAL = 1;
    private static final int VIOLANCE_VERBAL = 2;
    private static final int VIOLANCE_LIGHT = 3;
    private static final int VIOLANCE_HARD = 4;
    private static final int VIOLANCE_NATURE = 5;
    private static final int VIOLANCE_INFRASTRUCTURE = 6;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment manager adds the returned view to
        // container itself.
        viewFragment = inflater.inflate(R.layout.fragment_reportwf_1, container, false);
        // Must run before setMainSpinnerValues, which uses the crimeCategory reference found here.
        initInputElements();
        setMainSpinnerValues(R.array.cat_situation_main);
        return viewFragment;
    }

    @Override
    public IncidentReport getCurrentInput () {
        // Writes the widget state into incident before returning it, so the caller sees the latest
        // selections.
        saveInput();
        return incident;
    }

    private void initInputElements() {
        crimeCategory = (Spinner) viewFragment.findViewById(R.id.dd_reportwf_1_cat_main);
        crimeSubCategory = (Spinner) viewFragment.findViewById(R.id.dd_reportwf_1_cat_sub);
        crimeSubOther = (EditText) viewFragment.findViewById(R.id.txt_reportwf_1_cat_etc);
        timeLayout = (RelativeLayout) viewFragment.findViewById(R.id.ll_pos);
        txtPositionInformation = (TextView) viewFragment.findViewById(R.id.lbl_reportwf_position_detail);
        // The sub spinner, text field and position panel start hidden and are revealed step by
        // step by the listeners below. The map button stays off until a sub-category is picked.
        crimeSubCategory.setVisibility(View.INVISIBLE);
        crimeSubOther.setVisibility(View.INVISIBLE);
        timeLayout.setVisibility(View.INVISIBLE);
        ((ReportWFActivity)getActivity()).setMapButtonVisibility(false);


        //Add Listener for dropdown changements
        crimeCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int ressource = 0;
                // Maps the main spinner position to a sub list. For example, position 3 loads
                // cat_situation_sub_force, while position 0 or any position above 6 falls to the
                // default general list.
                switch (position) {
                    case VIOLANCE_GENERAL:
                        ressource = R.array.cat_situation_sub_general;
                        break;
                    case VIOLANCE_VERBAL:
                        ressource = R.array.cat_situation_sub_verbal;
                        break;
                    case VIOLANCE_LIGHT:
                        ressource = R.array.cat_situation_sub_force;
                        break;
                    case VIOLANCE_HARD:
                        ressource = R.array.cat_situation_sub_force_serious;
                        break;
                    case VIOLANCE_NATURE:
                        ressource = R.array.cat_situation_sub_nature;
                        break;
                    case VIOLANCE_INFRASTRUCTURE:
                        ressource = R.array.cat_situation_sub_infrastructure;
                        break;
                    default:
                        ressource = R.array.cat_situation_sub_general;
                }
                // While the main adapter reports its initial state, the sub spinner stays hidden
                // and is not reloaded. Otherwise its adapter is replaced on every main selection,
                // which resets the sub choice unless setSubSpinnerValues restores it.
                if (((SpinnerHintAdapter)parent.getAdapter()).isInInitialState()) {
                    crimeSubCategory.setVisibility(View.INVISIBLE);
                } else {
                    crimeSubCategory.setVisibility(View.VISIBLE);
                    setSubSpinnerValues(ressource);
                    // With a fresh sub list left at position 0, this check reports the
                    // sub-category as unfilled.
                    checkIfFinished();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        crimeSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a real sub entry reveals the text field and position panel and enables
                // the map button. Going back to the initial state hides only the text field and
                // leaves the panel and button as they were.
                if (((SpinnerHintAdapter)parent.getAdapter()).isInInitialState()) {
                    crimeSubOther.setVisibility(View.INVISIBLE);
                } else {
                    timeLayout.setVisibility(View.VISIBLE);
                    crimeSubOther.setVisibility(View.VISIBLE);
                    ((ReportWFActivity)getActivity()).setMapButtonVisibility(true);
                    checkIfFinished();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setMainSpinnerValues (int ressource) {
        // Wraps the plain array adapter in SpinnerHintAdapter with a nothing-selected row layout.
        // Both listeners cast the spinner adapter to SpinnerHintAdapter, so both spinners must be
        // filled through these helpers.
        ArrayAdapter<CharSequence> adapter_main_1 = ArrayAdapter.createFromResource(this.getActivity(), ressource, android.R.layout.simple_spinner_dropdown_item);
        crimeCategory.setAdapter(
                new SpinnerHintAdapter(
                        adapter_main_1,
                        R.layout.contact_spinner_row_nothing_selected,
                        this.getActivity()));
    }

    private void setSubSpinnerValues (int ressource) {
        ArrayAdapter<CharSequence> adapter_sub_1 = ArrayAdapter.createFromResource(viewFragment.getContext(), ressource, android.R.layout.simple_spinner_dropdown_item);
        crimeSubCategory.setAdapter(
                new SpinnerHintAdapter(
                        adapter_sub_1,
                        R.layout.contact_spinner_row_nothing_selected,
                        this.getActivity()));
        // Restores the stored sub position into the new list of the stored main category. This
        // reads incident, so onResume must have set it before a main selection fires.
        if (incident.getFidIncidentSubCategory() > 0 && incident.getFidIncidentCategory() == crimeCategory.getSelectedItemPosition()) {
            crimeSubCategory.setSelection(incident.getFidIncidentSubCategory());
        }
    }


    private void checkIfFinished() {
        boolean finished = false;
        boolean mainCategoryIsFilled = false;
        boolean subCategoryIsFilled = false;
        boolean positionIsFilled = false;
        // With no incident yet, every flag stays false and the page reports unfinished. Each flag
        // needs a position above 0, and the sub and position flags also need their widget on
        // screen, so a stale selection behind a hidden widget does not count.
        if (incident != null){
            if (crimeCategory.getSelectedItemPosition() > 0 ) {
                mainCategoryIsFilled = true;
            } else {
                mainCategoryIsFilled = false;
            }
            if (crimeSubCategory.isShown() && crimeSubCategory.getSelectedItemPosition() > 0 ) {
                subCategoryIsFilled = true;
            } else {
                subCategoryIsFilled = false;
            }
            // The position is not entered on this page. It is read only from incident, so this
            // check passes only once the incident already carries one.
            if (timeLayout.isShown() && incident.getPosition() != null ) {
                positionIsFilled = true;
            } else {
                positionIsFilled = false;
            }

        }
        finished = mainCategoryIsFilled && subCategoryIsFilled && positionIsFilled;
        // Sent on every check, true or false. mCallbackFinished is set in onAttach, which runs
        // before onResume first calls this.
        mCallbackFinished.onInputFinished(finished);
    }

    /**
     * Implemented by the hosting activity, as onAttach enforces; it receives the result of each
     * completeness check.
     */
    public interface OnInputFinishedListener {
        public void onInputFinished(boolean finished);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Get Incident Data
        incident = ((ReportWFActivity)getActivity()).getIncident();
        //Check if Data is not empty
        if (incident != null ) {
            // A stored index of 0 means nothing was chosen, so the hint row stays. Selecting the
            // main index makes the main listener rebuild the sub list, where setSubSpinnerValues
            // reapplies the stored sub index.
            if (incident.getFidIncidentCategory() > 0) {
                crimeCategory.setSelection(incident.getFidIncidentCategory());
            }
            if (incident.getFidIncidentSubCategory() > 0) {
                crimeSubCategory.setSelection(incident.getFidIncidentSubCategory());
            }
            // A stored position reveals the panel and the map button even before a sub-category is
            // picked on this visit.
            if (incident.getPosition() != null) {
                timeLayout.setVisibility(View.VISIBLE);
                txtPositionInformation.setText(incident.getIncidentPositionDescription());
                ((ReportWFActivity)getActivity()).setMapButtonVisibility(true);
            }
            if (!incident.getEtcIncidentCategory().equals("")) {
                crimeSubOther.setText(incident.getEtcIncidentCategory());
            }
        }
        //Check at the start of the activity if all field are filled
        checkIfFinished();
    }

    @Override
    public void onPause() {
        super.onPause();
        //Save the current valuess
        saveInput();
    }

    /*
    Save the current Input to the Incident Class
     */
    public void saveInput () {
        // Stores raw spinner positions, not item text, so the indexes only make sense against the
        // same array resources. The activity's copy is also read by ReportWF_2_Fragment in its
        // onResume.
        incident.setFidIncidentCategory(crimeCategory.getSelectedItemPosition());
        incident.setFidIncidentSubCategory(crimeSubCategory.getSelectedItemPosition());
        incident.setEtcIncidentCategory(crimeSubOther.getText().toString());
        ((ReportWFActivity) getActivity()).setIncident(incident);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallbackFinished = (OnInputFinishedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement all Listeners");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
