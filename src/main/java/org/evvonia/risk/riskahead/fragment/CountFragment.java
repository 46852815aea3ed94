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
 * Allows client to select suspect count.
 */

public class CountFragment extends ReportFragmentBase {
    /**
     * Defines callbacks for client to track valid state of this Fragment
     */
    public interface OnCountInputListener {
        /**
         * Triggered when the validity of the input has been checked.
         */
        void onValidityChanged(boolean isValid);
    }

    // Allows calling Activity to be tracked
    private OnCountInputListener listener;
    // Inflated layout of this fragment
    private View rootView;
    // Holds the report data
    private IncidentItem reportData;
    // tag used for log entries
    private static final String TAG = CountFragment.class.getSimpleName();
    // Count dropdown
    private Spinner countSpinner;
    // Custom count field
    EditText countEditText;
    /**
     * Defines components.
     */
    private void setupViews() {
        // Define dropdown
        countSpinner = rootView.findViewById(R.id.dd_reportwf_5_count);
        // Define etc edit text
        countEditText = rootView.findViewById(R.id.txt_reportwf_5_count_etc);
        // Hide by default
        countEditText.setVisibility(View.INVISIBLE);
        // Set listener
        countSpinner.setOnItemSelectedListener(new CountSpinnerListener(this));
    }
    /**
     * Stores the input in the report data and hands it to the parent activity.
     */

    private void saveToData() {
        // Store main dropdown index within reportData
        reportData.setSuspectCount(countSpinner.getSelectedItemPosition());
        // The custom count text is saved even while hidden, so earlier text is kept.
        reportData.setEtcSuspectCount(countEditText.getText().toString());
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
     * --------------------------------------
     * Override methods
     */
    @Override
    public void onAttach(Context context) {
        // Attach fails at once if the host does not implement OnCountInputListener.
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OnCountInputListener so we can send events to the host
            listener = (OnCountInputListener) context;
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
        // setupViews must run before populateSpinner, which uses countSpinner.
        rootView = inflater.inflate(R.layout.fragment_reportwf_5, container, false);
        // Get references to views, prepare listeners
        setupViews();
        // Prepare main dropdown
        populateSpinner(R.array.cat_suspect_count);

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
            if (reportData.getSuspectCount() != 0) {
                // Index 0 is the header and is skipped. A restored choice fires
                // CountSpinnerListener, which sets the custom field visibility.
                countSpinner.setSelection(reportData.getSuspectCount());
            }
            // Do we have valid reportdata for the custom count?
            if (reportData.getEtcSuspectCount() != null && !reportData.getEtcSuspectCount().equals("")) {
                // Empty or null text is not written back.
                countEditText.setText(reportData.getEtcSuspectCount());
            }
        }
        // check current state and update listener
        updateListener();
    }
    /**
     * Helps determine whether input is valid.  Updates listener.
     */
    final void updateListener() {
        // Set default state
        boolean isValid;

        // Only the dropdown decides validity. The custom count text is not required, even when
        // position 5 shows it.
        if (reportData != null) {
            // Did they select the option on the dropdown?
            isValid = countSpinner.getSelectedItemPosition() > 0;
        } else {
            // State is invalid
            isValid = false;
        }
        // Call listener
        listener.onValidityChanged(isValid);
    }
    /**
     * Returns the reportData state for the master activity
     *
     * @return IncidentItem reportData
     */
    @Override
    public IncidentItem getReportState() {
        // Save latest data
        saveToData();
        // Return the data
        return reportData;
    }
    /**
     * Populates the dropdown
     *
     * @param sourceArray Array name as specified in arrays.xml seen as R.array.<source array name>
     */
    private void populateSpinner(int sourceArray) {
        // Pull parent activity for resources
        ReportWFActivity parentActivity = (ReportWFActivity) getActivity();
        // Without an activity the spinner gets no adapter and stays empty.
        if (parentActivity != null) {
            // Source arrays.xml array for data
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    parentActivity, sourceArray, android.R.layout.simple_spinner_dropdown_item);

            // Create dropdown
            countSpinner.setAdapter(new HeaderSpinnerAdapter(
                    adapter, R.layout.contact_spinner_row_nothing_selected, parentActivity));
        } else {
            // Log error into Crashlytics
            Crashlytics.log(Log.ERROR, TAG,  "Could not get parent Activity");
        }
    }
}
