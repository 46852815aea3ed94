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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.ReportWFActivity;
import org.evvonia.risk.riskahead.adapter.HeaderSpinnerAdapter;
import org.evvonia.risk.riskahead.helper.IncidentItem;

/**
 * Prepares a suspect.
 */

public class SuspectFragment extends ReportFragmentBase {
    /**
     * Defines callbacks for client to track valid state of this Fragment
     */
    public interface OnSuspectInputListener {
        /**
         * Triggered when the validity of the input has been checked.
         */
        void onValidityChanged(boolean isValid);
    }

    // Allows calling Activity to be tracked
    private OnSuspectInputListener listener;
    // Inflated layout of this fragment
    private View rootView;
    // Holds the report data
    IncidentItem reportData;
    // tag used for log entries
    private static final String TAG = SuspectFragment.class.getSimpleName();
    // dd_reportwf_3_suspect
    Spinner mainSpinner;
    // dd_reportwf_3_suspect_sub
    Spinner subSpinner;
    // txt_reportwf_3_suspect_etc
    EditText otherEditText;
    /**
     * Defines components.
     */
    private void setupViews() {
        // Define dropdown
        mainSpinner = rootView.findViewById(R.id.dd_reportwf_3_suspect);
        // Define subdropdown
        subSpinner = rootView.findViewById(R.id.dd_reportwf_3_suspect_sub);
        // Assign other field
        otherEditText = rootView.findViewById(R.id.txt_reportwf_3_suspect_etc);
        
        // Initialize subSpinner
        subSpinner.setVisibility(View.INVISIBLE);

        // Initialize other field
        otherEditText.setVisibility(View.INVISIBLE);

        // Handle changes to spinner sub
        subSpinner.setOnItemSelectedListener(new SuspectSubListener(this));
        // Handle changes to spinner main
        mainSpinner.setOnItemSelectedListener(new SuspectMainListener(this));
    }
    /**
     * Stores the input in the report data and hands it to the parent activity.
     */

    private void saveToData() {
        // Store main dropdown index within reportData
        reportData.setSuspectId(mainSpinner.getSelectedItemPosition());
        // Store sub dropdown index within reportData
        reportData.setSubsuspectId(subSpinner.getSelectedItemPosition());
        // The free text is saved even while hidden, so text typed earlier survives a change of
        // main choice.
        reportData.setEtcSuspect(otherEditText.getText().toString());
        // Start save
        ReportWFActivity parentActivity = (ReportWFActivity) getActivity();

        // Without an attached activity the input stays only in reportData and the failure is just
        // logged.
        if (parentActivity != null) {
            // Hand incident data to the parent activity
            parentActivity.setIncident(reportData);
        } else {
            // Log error into Crashlytics
            Crashlytics.log(Log.ERROR, TAG,  "Could not get parent Activity");
        }
    }
    /**
     * Returns the reportData state
     *
     * @return IncidentItem reportData
     */
    @Override
    public IncidentItem getReportState() {
        // Saving first makes the returned item match the current widgets.
        saveToData();
        return reportData;
    }
    /**
     * Helps determine whether input is valid.  Updates listener.
     */
    final void updateListener() {
        // Set default state
        boolean isValid = false;

        // With no reportData the step stays invalid.
        if (reportData != null) {
            // Did they select the option on the main dropdown?
            boolean isMainValid = mainSpinner.getSelectedItemPosition() > 0;
            // The sub spinner is only shown for main positions 4 to 6, so a visible sub spinner
            // already implies a main choice. isShown() also checks ancestors.
            if (subSpinner.isShown()) {
                // Only the sub dropdown decides validity
                isValid = subSpinner.getSelectedItemPosition() > 0;
            } else {
                // Only main is needed for validity
                isValid = isMainValid;
            }
        }
        // Call listener
        listener.onValidityChanged(isValid);
    }
    /**
     * Populates the subdropdown and adjusts when needed
     *
     * @param sourceArray Array name as specified in arrays.xml seen as R.array.<source array name>
     */
    final void populateSubSpinner(int sourceArray) {
        // Get array
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                rootView.getContext(), sourceArray, android.R.layout.simple_spinner_dropdown_item);

        // Populate dropdown
        subSpinner.setAdapter(new HeaderSpinnerAdapter(
                adapter, R.layout.contact_spinner_row_nothing_selected, getActivity()));
    }
    /**
     * Populates the main dropdown
     *
     * @param sourceArray Array name as specified in arrays.xml seen as R.array.<source array name>
     */
    private void populateMainSpinner(int sourceArray) {
        // Pull parent activity for resources
        ReportWFActivity parentActivity = (ReportWFActivity) getActivity();
        // Without an activity the main spinner gets no adapter and stays empty.
        if (parentActivity != null) {
            // Source arrays.xml array for data
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    parentActivity, sourceArray, android.R.layout.simple_spinner_dropdown_item);

            // Create dropdown
            mainSpinner.setAdapter(new HeaderSpinnerAdapter(
                    adapter, R.layout.contact_spinner_row_nothing_selected, parentActivity));
        } else {
            // Log error into Crashlytics
            Crashlytics.log(Log.ERROR, TAG,  "Could not get parent Activity");
        }
    }
    /**
     * --------------------------------------
     * Override methods
     */
    @Override
    public void onAttach(Context context) {
        // Attach fails at once if the host does not implement OnSuspectInputListener.
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OnSuspectInputListener so we can send events to the host
            listener = (OnSuspectInputListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement OnInputFinishedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // setupViews must run before populateMainSpinner, which uses mainSpinner.
        rootView = inflater.inflate(R.layout.fragment_reportwf_3, container, false);
        // Get references to views, prepare listeners
        setupViews();
        // Prepare main dropdown
        populateMainSpinner(R.array.cat_suspect_main);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps the input when switching steps. This relies on reportData loaded
        // in onResume.
        saveToData();
    }

    @Override
    public void onResume() {
        // reportData is fetched again on every resume, and the widgets are refilled from it.
        super.onResume();
        // Get parent activity
        ReportWFActivity parentActivity = (ReportWFActivity) getActivity();
        // Check for non-null and populate
        if (parentActivity != null) {
            // Retrieve incident data
            reportData = parentActivity.getIncident();
        } else {
            // Log error into Crashlytics
            Crashlytics.log(Log.ERROR, TAG,  "Could not get parent Activity");
        }
        if (reportData != null) {
            // Do we have a valid reportData for the dropdown?
            if (reportData.getSuspectId() != 0 ) {
                // Index 0 is the header and is skipped. A restored choice fires
                // SuspectMainListener, which may refill the sub list.
                mainSpinner.setSelection(reportData.getSuspectId());
            }
            if (reportData.getSubsuspectId() != 0) {
                // If the sub list is refilled afterwards and lands on the header,
                // SuspectSubListener reapplies this stored index.
                subSpinner.setSelection(reportData.getSubsuspectId());
            }
            // Do we have a valid reportData EtcSuspect?
            if (reportData.getEtcSuspect() != null &&
                    !reportData.getEtcSuspect().equals("")) {
                // Empty or null text is not written back, so the field keeps its current content.
                otherEditText.setText(reportData.getEtcSuspect());
            }
        }
        // check current state and update listener
        updateListener();
    }
}
