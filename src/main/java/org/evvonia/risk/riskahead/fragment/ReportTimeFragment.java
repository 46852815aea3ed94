package org.evvonia.risk.riskahead.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.ReportWFActivity;
import org.evvonia.risk.riskahead.adapter.HeaderSpinnerAdapter;
import org.evvonia.risk.riskahead.helper.IncidentItem;

/**
 * Second report step. It collects a main time category, an optional sub category, and 'from' and
 * 'to' date and time strings, then writes them into the IncidentItem shared with ReportWFActivity.
 * The date and time fields are static so the static picker fragments below can read and write
 * them.
 */
public class ReportTimeFragment extends ReportFragmentBase {
    /**
     * Defines callbacks for client to track valid state of this Fragment
     */
    public interface OnInputFinishedListener {
        /**
         * Triggered when the validity of the input has been checked.
         */
        void onValidityChanged(boolean isValid);
    }

    // Allows calling Activity to be tracked
    private OnInputFinishedListener listener;
    // Inflated layout of this fragment
    View rootView;
    // dd_reportwf_2_time_main
    Spinner mainSpinner;
    // dd_reportwf_2_time_sub
    Spinner subSpinner;
    // Holds the report data
    private IncidentItem reportData;
    // tag used for log entries
    private static final String TAG = ReportTimeFragment.class.getSimpleName();
    // Instance of DatePickerFragment
    private DialogFragment datePickerDialog;
    // Instance of TimePickerFragment
    private DialogFragment timePickerDialog;
    // input_report_from_date
    static EditText fromDateField;
    // input_report_from_time
    static EditText fromTimeField;
    // input_report_to_date
    private static EditText toDateField;
    // input_report_to_time
    private static EditText toTimeField;
    // Pointer used to track which field receives date and time
    private static EditText focusedField;
    // Set when a 'to' field has been pressed
    public static boolean toDatePending = false;
    public static boolean toTimePending = false;
    /**
     * Helps determine whether input is valid.  Updates listener.
     */
    final void updateSubmitState() {
        // A field only counts while it is shown. isShown() is false when the view or any ancestor
        // is not visible, so hidden fields never block. The main spinner needs a position above 0
        // because 0 is the header row. With no reportData the result stays false, and listener
        // must already be set by onAttach.
        boolean isValid = false;

        /*
        Rule: Not valid until all dropdowns and date fields have input.
         */
        if (reportData != null) {
            // Has main dropdown been set?
            boolean isMainValid = mainSpinner.getSelectedItemPosition() > 0 &&
                    mainSpinner.getVisibility() == View.VISIBLE;

            // Has subdropdown been set?
            boolean isSubValid =
                    !subSpinner.isShown() || subSpinner.getSelectedItemPosition() > 0;

            // Have a from date?
            boolean isFromDateValid =
                    !fromDateField.isShown() || fromDateField.getText().toString().trim().length() > 0;

            // Have a to date?
            boolean isToDateValid =
                    !toDateField.isShown() || toDateField.getText().toString().trim().length() > 0;

            // Valid when all conditions are met
            isValid = isMainValid && isSubValid && isFromDateValid && isToDateValid;
        }

        // Call listener
        listener.onValidityChanged(isValid);
    }
    /**
     * Defines spinners and listeners needed for time screen.
     */
    private void setupSpinners() {
        // Create 'From' fields
        setupFromFields();
        // Create 'To' fields
        setupToFields();
        // Form main dropdown
        mainSpinner = rootView.findViewById(R.id.dd_reportwf_2_time_main);
        // Form sub dropdown
        subSpinner = rootView.findViewById(R.id.dd_reportwf_2_time_sub);
        // INVISIBLE keeps the spinner's layout space. While it is hidden, updateSubmitState
        // ignores its selection.
        subSpinner.setVisibility(View.INVISIBLE);
        // Check and update input state when main dropdown is used
        mainSpinner.setOnItemSelectedListener(new TimeSelectedListener(this));
        // Check and update input state when sub dropdown is used
        subSpinner.setOnItemSelectedListener(new TimeSubSelectedListener(this));
    }
    /**
     * Defines 'From' fields needed for time screen.
     */
    private void setupFromFields() {
        // Hide relativeLayout container
        rootView.findViewById(R.id.ll_report_from_time).setVisibility(View.INVISIBLE);

        // Define date field
        fromDateField = rootView.findViewById(R.id.input_report_from_date);
        // Define time field
        fromTimeField = rootView.findViewById(R.id.input_report_from_time);
        // Update submit button responsiveness (one watcher per field)
        fromDateField.addTextChangedListener(new FromDateWatcher(this));
        fromTimeField.addTextChangedListener(new FromTimeWatcher(this));
        // When field is pressed, start the picker
        fromDateField.setOnClickListener(v -> {
            // Set field for focus
            focusedField = fromDateField;
            // The 'from' date is never limited, even if a 'to' tap left the flag set
            toDatePending = false;
            // Show the picker
            showDatePicker();
        });
        // When field is pressed, start the picker
        fromTimeField.setOnClickListener(v -> {
            // Set field for focus
            focusedField = fromTimeField;
            // Show the picker
            showTimePicker();
        });
    }
    /**
     * Defines 'To' fields needed for time screen.
     */
    private void setupToFields() {
        // Hide relativeLayout container
        rootView.findViewById(R.id.ll_report_to_time).setVisibility(View.INVISIBLE);

        // Define date field
        toDateField = rootView.findViewById(R.id.input_report_to_date);
        // Define time field
        toTimeField = rootView.findViewById(R.id.input_report_to_time);
        // Update submit button responsiveness
        toDateField.addTextChangedListener(new FromDateWatcher(this));
        // When field is pressed, set flag, and start the picker
        toDateField.setOnClickListener(v -> {
            // Set field for focus
            focusedField = toDateField;
            // Set flag for date limit assignment
            toDatePending = true;
            // Show the picker
            showDatePicker();
        });

        // When field is pressed, set flag, and start the picker
        toTimeField.setOnClickListener(v -> {
            // Set field for focus
            focusedField = toTimeField;
            // Set flag for the 'to' time
            toTimePending = true;
            // Show the picker
            showTimePicker();
        });
    }
    /**
     * Stores the input in the report data and hands it to the parent activity.
     */

    public void saveToData() {
        // Store main dropdown index within reportData
        reportData.setTimeId(mainSpinner.getSelectedItemPosition());
        // Store sub dropdown index within reportData
        reportData.setSubtimeId(subSpinner.getSelectedItemPosition());
        // Store 'from' date
        reportData.setDateFrom(fromDateField.getText().toString());
        // Store 'from' time
        reportData.setTimeFrom(fromTimeField.getText().toString());
        // Store 'to' date
        reportData.setDateTo(toDateField.getText().toString());
        // Store 'to' time
        reportData.setTimeTo(toTimeField.getText().toString());

        // Start save
        ReportWFActivity parentActivity = (ReportWFActivity) getActivity();

        // Without an attached activity the input stays only in reportData and the failure is just
        // logged. The setters above assume onResume has already loaded reportData.
        if (parentActivity != null) {
            // Hand incident data to the parent activity
            parentActivity.setIncident(reportData);
        } else {
            // Log error into Crashlytics
            Crashlytics.log(Log.ERROR, TAG,  "Could not get parent Activity");
        }
    }
    /**
     * Invokes datePicker dialog
     */
    public void showDatePicker() {
        // Start Date Picker
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // A repeated tap reuses the dialog already registered under "Pick Date" instead of
            // building a new one. Only DatePickerFragment is shown under this tag, so the cast
            // holds.
            datePickerDialog = (DatePickerFragment) fm.findFragmentByTag("Pick Date");
            if (datePickerDialog == null) {
                datePickerDialog = new DatePickerFragment();
            }
            // The tag given here must match the lookup above, or each tap adds another picker.
            datePickerDialog.show(fm, "Pick Date");
        } else {
            // Log error into Crashlytics
            Crashlytics.log(Log.ERROR, TAG,  "Could not get FragmentManager");
        }
    }
    /**
     * Invokes timePicker dialog
     */
    public void showTimePicker() {
        // Start timePicker
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // Same reuse by tag as the date picker, under "Pick Time"; only TimePickerFragment
            // uses this tag.
            timePickerDialog = (TimePickerFragment) fm.findFragmentByTag("Pick Time");
            if (timePickerDialog == null) {
                timePickerDialog = new TimePickerFragment();
            }
            timePickerDialog.show(fm, "Pick Time");
        } else {
            // Log error into Crashlytics
            Crashlytics.log(Log.ERROR, TAG,  "Could not get FragmentManager");
        }
    }
    /**
     * Supports listener and layout for date picking
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * Opens on today's date. When a 'to' date is being picked and a 'from' date exists, the
         * earliest selectable day is the 'from' date, so the range cannot run backwards.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based (January is 0), which is what DatePickerDialog expects;
            // onDateSet adds 1 back before formatting.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog picker;
            // Only retrieved while limiting the 'to' date
            ReportWFActivity parentActivity = null;
            // Only the 'to' path with a non-empty 'from' date gets a lower bound. Every other pick
            // falls through to the plain picker below.
            if (toDatePending && fromDateField.getText().length() > 0) {
                try {
                    parentActivity = (ReportWFActivity) getActivity();
                    if (parentActivity != null) {
                        // The pattern and locale must match what onDateSet writes, year-month-day
                        // zero-padded. Any other text makes parse throw.
                        picker = new DatePickerDialog(parentActivity,
                                this, year, month, day);
                        // Limit picker to onwards from 'from date'
                        Date dateFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                .parse(fromDateField.getText().toString());
                        // setMinDate takes epoch milliseconds. The parsed value is local midnight
                        // of the 'from' day, so that day itself stays selectable.
                        picker.getDatePicker().setMinDate(dateFrom.getTime());

                        // Reset flag
                        toDatePending = false;
                        // The flag is cleared on this path and by a tap on the 'from' date, so
                        // a 'to' pick that set no limit cannot bound the 'from' picker.
                        return picker;
                    } else {
                        // Log error into Crashlytics
                        Crashlytics.log(Log.ERROR, TAG, "Could not get parent Activity");
                    }
                } catch (ParseException pe) {
                    // Log error into Crashlytics
                    Crashlytics.log(Log.ERROR, TAG, "Exception caught");
                    // A stored 'from' date that does not fit yyyy-MM-dd ends up here, and the
                    // picker then opens without a lower bound.
                    Crashlytics.logException(pe);
                }
            }
            // parentActivity is non-null here only when the 'from' date failed to parse. On every
            // other route it was never fetched.
            if (parentActivity != null) {
                picker = new DatePickerDialog(parentActivity,
                        this, year, month, day);
            } else {
                // Log error into Crashlytics
                Crashlytics.log(Log.ERROR, TAG, "Could not get parent Activity and therefore trying again to retrieve parent");
                // Ordinary picks also take this branch, because parentActivity is only fetched on
                // the 'to' path. getActivity() is tried once more here.
                picker = new DatePickerDialog(getActivity(),
                        this, year, month, day);
            }

            return picker;
        }
        /**
         * Writes to whichever field was tapped last. The month is made one-based and zero-padded,
         * so month index 2 and day 5 end in "-03-05". This is the same text the 'to' limit parses.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Set target field for chosen date
            focusedField.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
        }
    }
    /**
     * Supports listener and layout for time picking
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        /**
         * Opens on the current time and follows the device's 12/24-hour setting for display only.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Always stores 24-hour zero-padded text, whatever mode the picker showed. For example, 9
         * and 5 become "09:05".
         */
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Set target field for chosen time
            focusedField.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));

        }
    }

    /**
     * --------------------------------------
     * Override methods
     */
    @Override
    public void onAttach(Context context) {
        // Attach fails at once if the host does not implement OnInputFinishedListener, instead of
        // failing at the first validity update.
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OnInputFinishedListener so we can send events to the host
            listener = (OnInputFinishedListener) context;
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
        // attachToRoot is false because the fragment manager adds the returned view itself.
        // setupSpinners must run before populateMainSpinner, which uses mainSpinner.
        rootView = inflater.inflate(R.layout.fragment_reportwf_2, container, false);
        // Get references to views, prepare listeners
        setupSpinners();
        // Prepare main dropdown
        populateMainSpinner(R.array.cat_time_main);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps the input when the user moves to another step. This relies on
        // reportData having been loaded in onResume.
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
            Crashlytics.log(Log.ERROR, TAG, "Could not retrieve parent activity");
        }
        if (reportData != null) {
            // Do we have a valid reportData for the dropdown?
            if (reportData.getTimeId() != 0 ) {
                // Index 0 is the header, so a stored 0 leaves the spinner as it is. Setting a
                // selection later fires TimeSelectedListener.
                mainSpinner.setSelection(reportData.getTimeId());
            }

            // Do we have a valid reportdata for 'from' date?
            if (reportData.getDateFrom() != null &&
                    !reportData.getDateFrom().equals("")) {
                // Empty or null stored values are skipped so they never overwrite the field. The
                // same applies to the three fields below.
                fromDateField.setText(reportData.getDateFrom());
            }

            // Do we have a valid reportdata for 'from' time?
            if (reportData.getTimeFrom() != null &&
                    !reportData.getTimeFrom().equals("")) {
                fromTimeField.setText(reportData.getTimeFrom());
            }

            // Do we have a valid reportData for the 'to' date?
            if (reportData.getDateTo() != null &&
                    !reportData.getDateTo().equals("")) {
                toDateField.setText(reportData.getDateTo());
            }

            // Do we have a valid reportdata for 'to' time?
            if (reportData.getTimeTo() != null &&
                    !reportData.getTimeTo().equals("")) {
                toTimeField.setText(reportData.getTimeTo());
            }
        }
        // check current state and update listener
        updateSubmitState();
    }

    @Override
    public void onStop() {
        // Open pickers are dismissed and the references dropped. The next tap finds or creates
        // them again by tag.
        super.onStop();
        // Dismiss and release dialog fragments
        if (timePickerDialog != null) {
            if (timePickerDialog.isVisible()) {
                timePickerDialog.dismiss();
            }
            timePickerDialog = null;
        }
        if (datePickerDialog != null) {
            if (datePickerDialog.isVisible()) {
                datePickerDialog.dismiss();
            }
            datePickerDialog = null;
        }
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

        // Set value if previously selected
        if (reportData.getSubtimeId() > 0) {
            // The stored sub index is reapplied after each new adapter; 0 means nothing was
            // chosen. This needs reportData to be non-null.
            subSpinner.setSelection(reportData.getSubtimeId());
        }
    }
    @Override
    public IncidentItem getReportState() {
        // Saving first makes the returned item match what the widgets show right now.
        saveToData();
        return reportData;
    }

    /**
     * Populates the main dropdown
     *
     * @param sourceArray Array name as specified in arrays.xml seen as R.array.<source array name>
     */
    private void populateMainSpinner(int sourceArray) {
        // Pull parent activity for resources
        ReportWFActivity parentActivity = (ReportWFActivity) getActivity();
        // Without an activity the main spinner gets no adapter and stays empty. Validity checks
        // treat position 0 as nothing chosen.
        if (parentActivity != null) {
            // Source arrays.xml array for data
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    getActivity(), sourceArray, android.R.layout.simple_spinner_dropdown_item);

            // Create dropdown
            mainSpinner.setAdapter(new HeaderSpinnerAdapter(
                    adapter, R.layout.contact_spinner_row_nothing_selected, getActivity()));
        } else {
            // Log error into Crashlytics
            Crashlytics.log(Log.ERROR, TAG, "Could not get parent Activity");
        }
    }
}
