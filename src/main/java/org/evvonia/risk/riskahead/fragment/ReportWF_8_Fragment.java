/*
 * Collects a later reporting-workflow step with three spinners (suspect vehicle, victim
 * affiliation and suspect recognition). Each spinner has its own free-text field that appears only
 * for its last option, and there is one further text field that is always visible. onCreateView
 * looks up each spinner and fills it from its own string array. onResume fetches the shared
 * IncidentReport from ReportWFActivity and restores all positions and texts. onPause and
 * getCurrentInput call saveInput, which writes every widget back and returns the report to the
 * activity. Each selection and each resume runs checkIfFinished, which tells the host through
 * OnInputFinishedListener whether all three spinners have a choice.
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

public class ReportWF_8_Fragment extends BaseReportWFFragment {
    // static values for spinner options
    private static final int FEET = 1,
            MOTORBIKE = 2,
            CAR = 3,
            BUS = 4,
            TANK = 5,
            PLANE = 6,
            ETC_1 = 7;
    /**
     * Like the vehicle constants above, these are switch positions, here for the victim
     * affiliation spinner. ETC_2 (7) is the one that reveals its text field.
     */
    private static final int MEN = 1,
            WOMEN = 2,
            CHILDREN = 3,
            SOCIAL_GROUP = 4,
            JOB = 5,
            LANGUAGE = 6,
            ETC_2 = 7;
    /**
     * Switch positions for the suspect recognition spinner. ETC_3 is 5 here, unlike the 7 used by
     * the other two spinners.
     */
    private static final int RELIGION = 1,
            ETHNICS = 2,
            POLITICS = 3,
            ANIMALS = 4,
            ETC_3 = 5;

    /**
     * Assigned in onAttach, which runs before onCreateView, so the selection listeners and
     * onResume find it set.
     */
    private OnInputFinishedListener mCallback;
    private View viewFragment;
    /**
     * The shared report owned by ReportWFActivity. It is null until onResume fetches it, and while
     * it is null saveInput stores nothing and checkIfFinished reports false.
     */
    private IncidentReport incident;

    // input elements
    private Spinner suspectVehicle,
            victimAffiliation,
            suspectRecongnition;
    /**
     * moreEtcInput has no spinner and its visibility is never changed. It is restored and saved
     * like the other fields, but it plays no part in the completion check.
     */
    private EditText moreEtcInput,
            suspectVehicleEtcInput,
            victimAffiliationEtcInput,
            suspectRecongnitionEtcInput;

    // Container Activity must implement this interface
    public interface OnInputFinishedListener {
        /**
         * Receives true only when the report has been fetched and all three spinners are past
         * position 0.
         */
        public void onInputFinished(boolean isFilled);
    }

    @Override
    public IncidentReport getCurrentInput() {
        // Flushes all widgets into the report first, so callers get the current values rather than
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
        viewFragment = inflater.inflate(R.layout.fragment_reportwf_8, container, false);

        // inflate input elements
        initSuspectVehicleInputElements();
        // Each init call must come before its matching set call, because the setter uses the
        // spinner field that the init assigns.
        setSuspectVehicleMainSpinnerValues(R.array.cat_details_vehicle);

        initVictimAffiliationInputElements();
        setVictimAffiliationMainSpinnerValues(R.array.cat_details_victimaff);

        initSuspectRecognitionInputElements();
        setSuspectRecognitionMainSpinnerValues(R.array.cat_details_suspect_recon);

        // Nothing in onCreateView uses this field, but onResume and saveInput do, so it must be
        // assigned before either of them runs.
        moreEtcInput = (EditText)viewFragment.findViewById(R.id.txt_reportwf_8_etc);

        return viewFragment;
    }

    private void initSuspectVehicleInputElements() {
        suspectVehicle = (Spinner) viewFragment.findViewById(R.id.dd_reportwf_8_suspectvehicle);
        suspectVehicleEtcInput = (EditText) viewFragment.findViewById(R.id.txt_reportwf_8_suspectvehicle);
        suspectVehicleEtcInput.setVisibility(View.INVISIBLE);

        /**
         * SPINERBOX LISTNER
         */
        suspectVehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: position 7 shows the vehicle text field, and positions 1 to 6 hide it.
                // Position 0 falls to default and leaves the visibility unchanged.
                switch (position) {
                    case FEET:
                        suspectVehicleEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case MOTORBIKE:
                        suspectVehicleEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case CAR:
                        suspectVehicleEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case BUS:
                        suspectVehicleEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case TANK:
                        suspectVehicleEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case PLANE:
                        suspectVehicleEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case ETC_1:
                        suspectVehicleEtcInput.setVisibility(View.VISIBLE);
                        break;
                    default:

                }
                // Each of the three listeners re-checks all spinners, not only its own, so one
                // change can turn the overall result on or off.
                checkIfFinished();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // just do nothing for this spinner
            }
        });
    }

    /**
     * SETTING SPINNER
     */
    private void setSuspectVehicleMainSpinnerValues(int stringId) {
        // The items come from the given string array and are wrapped in SpinnerHintAdapter
        // together with a second row layout. The other two setters follow the same pattern with
        // their own spinner.
        ArrayAdapter<CharSequence> adapter_main_1 = ArrayAdapter.createFromResource(
                getActivity(), stringId, android.R.layout.simple_spinner_dropdown_item);

        // spinner adapter with hint
        suspectVehicle.setAdapter(new SpinnerHintAdapter(
                adapter_main_1,
                R.layout.contact_spinner_row_nothing_selected,
                getActivity()));
    }

    private void initVictimAffiliationInputElements() {
        victimAffiliation = (Spinner) viewFragment.findViewById(R.id.dd_reportwf_8_victimaff);
        victimAffiliationEtcInput = (EditText) viewFragment.findViewById(R.id.txt_reportwf_8_victimaff);
        victimAffiliationEtcInput.setVisibility(View.INVISIBLE);

        /**
         * SPINERBOX LISTNER
         */
        victimAffiliation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: position 7 shows the affiliation text field, and positions 1 to 6 hide
                // it. Position 0 leaves it as it is.
                switch (position) {
                    case MEN:
                        victimAffiliationEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case WOMEN:
                        victimAffiliationEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case CHILDREN:
                        victimAffiliationEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case SOCIAL_GROUP:
                        victimAffiliationEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case JOB:
                        victimAffiliationEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case LANGUAGE:
                        victimAffiliationEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case ETC_2:
                        victimAffiliationEtcInput.setVisibility(View.VISIBLE);
                        break;
                    default:

                }
                checkIfFinished();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // just do nothing for this spinner
            }

        });
    }

    /**
     * SETTING SPINNER
     */
    private void setVictimAffiliationMainSpinnerValues(int stringId) {
        ArrayAdapter<CharSequence> adapter_main_1 = ArrayAdapter.createFromResource(
                getActivity(), stringId, android.R.layout.simple_spinner_dropdown_item);

        // spinner adapter with hint
        victimAffiliation.setAdapter(new SpinnerHintAdapter(
                adapter_main_1,
                R.layout.contact_spinner_row_nothing_selected,
                getActivity()));
    }

    private void initSuspectRecognitionInputElements() {
        suspectRecongnition = (Spinner) viewFragment.findViewById(R.id.dd_reportwf_8_recon);
        suspectRecongnitionEtcInput = (EditText) viewFragment.findViewById(R.id.txt_reportwf_8_recon);
        suspectRecongnitionEtcInput.setVisibility(View.INVISIBLE);

        /**
         * SPINERBOX LISTNER
         */
        suspectRecongnition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: position 5 shows the recognition text field, and positions 1 to 4 hide
                // it. Position 0 or any other value leaves it as it is.
                switch (position) {
                    case RELIGION:
                        suspectRecongnitionEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case ETHNICS:
                        suspectRecongnitionEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case POLITICS:
                        suspectRecongnitionEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case ANIMALS:
                        suspectRecongnitionEtcInput.setVisibility(View.INVISIBLE);
                        break;
                    case ETC_3:
                        suspectRecongnitionEtcInput.setVisibility(View.VISIBLE);
                        break;
                    default:

                }
                checkIfFinished();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // just do nothing for this spinner
            }

        });
    }

    /**
     * SETTING SPINNER
     */
    private void setSuspectRecognitionMainSpinnerValues(int stringId) {
        ArrayAdapter<CharSequence> adapter_main_1 = ArrayAdapter.createFromResource(
                getActivity(), stringId, android.R.layout.simple_spinner_dropdown_item);

        // spinner adapter with hint
        suspectRecongnition.setAdapter(new SpinnerHintAdapter(
                adapter_main_1,
                R.layout.contact_spinner_row_nothing_selected,
                getActivity()));
    }

    private void checkIfFinished() {
        // isAllFilled starts true and is cleared below if any spinner lacks a choice. The three
        // per-spinner flags start false, so a null report leaves them all false and the result
        // false.
        boolean isAllFilled = true,
                isSuspectVehicleFilled = false,
                isVictimAffiliationFilled = false,
                isSuspectRecoginitionFilled = false;

        if(incident != null) {
            // check if Spinner is filled
            if (suspectVehicle.getSelectedItemPosition() > 0) {
                isSuspectVehicleFilled = true;
            } else {
                isSuspectVehicleFilled = false;
            }
            if (victimAffiliation.getSelectedItemPosition() > 0) {
                isVictimAffiliationFilled = true;
            } else {
                isVictimAffiliationFilled = false;
            }
            if (suspectRecongnition.getSelectedItemPosition() > 0) {
                isSuspectRecoginitionFilled = true;
            } else {
                isSuspectRecoginitionFilled = false;
            }
        }

        // change isAllFilled if even one spinner is not chosen
        if(!isSuspectVehicleFilled || !isVictimAffiliationFilled || !isSuspectRecoginitionFilled) {
            isAllFilled = false;
        }

        // Example: with the report fetched, positions 3, 0 and 2 give false because the second
        // spinner is at 0, while positions 3, 1 and 2 give true.
        mCallback.onInputFinished(isAllFilled);
    }

    @Override
    public void onResume() {
        super.onResume();

        // restore values on resume
        incident = ((ReportWFActivity) getActivity()).getIncident();
        if (incident != null) {
            // suspect vehicle
            if (incident.getFidSuspectTransportationCategory() != 0) {
                // The stored values are the spinner positions written by saveInput. A stored 0 is
                // skipped, so the spinner keeps its current position; the same rule applies to the
                // other two spinners below.
                suspectVehicle.setSelection(incident.getFidSuspectTransportationCategory());
            }
            // Null or empty text is not written back, which leaves the field's existing content.
            // The other three text fields below follow the same rule.
            if (incident.getEtcSuspectTransportationCategory() != null && !incident.getEtcSuspectTransportationCategory().equals("")) {
                suspectVehicleEtcInput.setText(incident.getEtcSuspectTransportationCategory());
            }
            // victim affiliation
            if (incident.getFidVictimBelongingCategory() != 0) {
                victimAffiliation.setSelection(incident.getFidVictimBelongingCategory());
            }
            if (incident.getEtcVictimBelongingCategory() != null && !incident.getEtcVictimBelongingCategory().equals("")) {
                victimAffiliationEtcInput.setText(incident.getEtcVictimBelongingCategory());
            }
            // suspect recognition
            if (incident.getFidSuspectCharacteristicsCategory() != 0) {
                suspectRecongnition.setSelection(incident.getFidSuspectCharacteristicsCategory());
            }
            if (incident.getEtcSuspectCharacteristicsCategory() != null && !incident.getEtcSuspectCharacteristicsCategory().equals("")) {
                suspectRecongnitionEtcInput.setText(incident.getEtcSuspectCharacteristicsCategory());
            }
            // more etc
            if (incident.getEtcOthersCategory() != null && !incident.getEtcOthersCategory().equals("")) {
                moreEtcInput.setText(incident.getEtcOthersCategory());
            }
        }
        // Runs after restoring, so the host learns the completion state from the restored
        // positions.
        checkIfFinished();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps the entered values in the activity's report when this step is
        // left.
        saveInput();
    }

    private void saveInput() {
        // Without the activity's incident there is nothing to store into.
        if (incident == null) return;
        // The position and text are stored for every spinner whether or not its text field is
        // visible. Text typed under an ETC option therefore stays in the report after another
        // option is chosen.
        incident.setFidSuspectTransportationCategory(suspectVehicle.getSelectedItemPosition());
        incident.setEtcSuspectTransportationCategory(suspectVehicleEtcInput.getText().toString());

        incident.setFidVictimBelongingCategory(victimAffiliation.getSelectedItemPosition());
        incident.setEtcVictimBelongingCategory(victimAffiliationEtcInput.getText().toString());

        incident.setFidSuspectCharacteristicsCategory(suspectRecongnition.getSelectedItemPosition());
        incident.setEtcSuspectCharacteristicsCategory(suspectRecongnitionEtcInput.getText().toString());

        // The extra text is stored as typed, and an empty field stores an empty string.
        incident.setEtcOthersCategory(moreEtcInput.getText().toString());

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
