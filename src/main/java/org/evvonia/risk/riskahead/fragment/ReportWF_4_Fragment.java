/*
 * Collects the suspected weapon for the incident report from one spinner plus a free-text field
 * that is shown for most choices. onAttach takes the hosting activity as the
 * OnInputFinishedListener, onCreateView inflates the layout and fills the spinner, and onResume
 * loads the shared IncidentReport from ReportWFActivity and restores the saved weapon and text.
 * Each selection change and each resume runs checkIfFinished, which here also writes the widgets
 * back into the report before notifying the activity. onPause and getCurrentInput save in the same
 * way.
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

public class ReportWF_4_Fragment extends BaseReportWFFragment {
    /**
     * Positions in the weapon spinner, compared against the selected position in the listener.
     */
    private static final int COMMON_OBJECTS = 1;
    private static final int FIREARM = 2;
    private static final int EXPLOSIONS = 3;

    private static final int MIL = 4;

    private static final int DONTKNOW = 5;
    private static final int ETC = 6;

    /**
     * Shared report owned by the activity; it is null until onResume, and saveInput does nothing
     * while it is null.
     */
    private IncidentReport incident;
    private OnInputFinishedListener mCallback;
    private View viewFragment;

    private Spinner suspectWeapon;
    private EditText suspectWeaponEtcInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment system adds the returned view.
        viewFragment = inflater.inflate(R.layout.fragment_reportwf_4,
                container, false);

        initInputElements();
        setMainSpinnerValues(R.array.cat_suspect_weapons);

        return viewFragment;
    }

    @Override
    public IncidentReport getCurrentInput() {
        saveInput();
        return incident;
    }

    private void initInputElements() {
        suspectWeapon = (Spinner) viewFragment
                .findViewById(R.id.dd_reportwf_4_weapon);
        suspectWeaponEtcInput = (EditText) viewFragment
                .findViewById(R.id.txt_reportwf_4_weapon_etc);
        // Hidden until a weapon choice reveals it.
        suspectWeaponEtcInput.setVisibility(View.INVISIBLE);

        suspectWeapon
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView,
                            View v, int position, long id) {
                        // The text field shows for positions 1 to 4 and 6, hides for 5, and keeps
                        // its previous visibility at position 0 or any other position. For
                        // example, switching from 2 to 5 hides it, and going back to 0 leaves it
                        // hidden.
                        switch (position) {
                        case COMMON_OBJECTS:
                            suspectWeaponEtcInput.setVisibility(View.VISIBLE);
                            break;

                        case FIREARM:
                            suspectWeaponEtcInput.setVisibility(View.VISIBLE);
                            break;

                        case EXPLOSIONS:
                            suspectWeaponEtcInput.setVisibility(View.VISIBLE);
                            break;

                        case MIL:
                            suspectWeaponEtcInput.setVisibility(View.VISIBLE);
                            break;

                        case DONTKNOW:
                            suspectWeaponEtcInput.setVisibility(View.INVISIBLE);
                            break;

                        case ETC:
                            suspectWeaponEtcInput.setVisibility(View.VISIBLE);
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
     * Wraps the resource adapter in SpinnerHintAdapter with the nothing-selected row layout, and
     * positions above 0 are then treated as real choices.
     */
    private void setMainSpinnerValues(int stringId) {
        // Create an ArrayAdapter using the string array and a default spinner
        // layout
        ArrayAdapter<CharSequence> adapter_main_1 = ArrayAdapter
                .createFromResource(getActivity(), stringId,
                        android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        suspectWeapon.setAdapter(new SpinnerHintAdapter(adapter_main_1,
                R.layout.contact_spinner_row_nothing_selected, getActivity()));
    }

    /**
     * Complete only when a report exists and a position above 0 is selected; for instance,
     * position 3 gives true and position 0 gives false.
     */
    private void checkIfFinished() {
        boolean finished = false;
        if (incident != null) {
            if (suspectWeapon.getSelectedItemPosition() > 0)
                finished = true;
            else
                finished = false;
        }
        // Saving on every check keeps the activity's report in step with each selection, not only
        // at pause.
        saveInput();
        mCallback.onInputFinished(finished);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on every resume, so this fragment works on the activity's current report object.
        incident = ((ReportWFActivity) getActivity()).getIncident();
        if (incident != null) {
            // A stored 0 counts as no choice and is not restored, and empty text is likewise
            // skipped.
            if (incident.getFidSuspectWeaponCategory() != 0)
                suspectWeapon.setSelection(incident
                        .getFidSuspectWeaponCategory());
            if (incident.getEtcSuspectWeaponCategory() != null
                    && !incident.getEtcSuspectWeaponCategory().equals(""))
                suspectWeaponEtcInput.setText(incident
                        .getEtcSuspectWeaponCategory());
        }
        // Runs after restoring, so the activity gets the state of the restored choice, and this
        // also saves it back.
        checkIfFinished();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveInput();
    }

    /**
     * Stores the selected position, including 0, and the text even when its field is hidden, then
     * returns the report to the activity.
     */
    private void saveInput() {
        // Without the activity's incident there is nothing to store into.
        if (incident == null) return;
        incident.setFidSuspectWeaponCategory(suspectWeapon
                .getSelectedItemPosition());
        incident.setEtcSuspectWeaponCategory(suspectWeaponEtcInput.getText()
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
