/*
 * Collects the time part of an incident report: a main time category spinner, a sub-category
 * spinner used only for the periodic category, and from/to date and time fields filled through
 * picker dialogs. The main selection decides which of the from row, the to row and the sub spinner
 * are shown. For the now and default cases it also fills the from fields with the current date and
 * time. Tapping a date or time field records that field in tmpInput and opens a static picker
 * dialog, which writes the chosen value back into the field by id. Like the first page, it shares
 * IncidentReport with ReportWFActivity through onResume, onPause and getCurrentInput, and reports
 * completeness to the activity after each change.
 */
package org.evvonia.risk.riskahead.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.ReportWFActivity;
import org.evvonia.risk.riskahead.adapter.SpinnerHintAdapter;
import org.evvonia.risk.riskahead.helper.IncidentReport;

public class ReportWF_2_Fragment extends BaseReportWFFragment {

    private View viewFragment;
    private Spinner timeCategory;
    private Spinner timeSubCategory;
    private EditText inputDateFrom;
    private EditText inputTimeFrom;
    private EditText inputDateTo;
    private EditText inputTimeTo;
    private IncidentReport incident;
    private OnInputFinishedListener mCallback;
    /**
     * Main time spinner positions. Position 0 and any other value take the default branch.
     */
    private static final int NOW = 1;
    private static final int PERIODIC = 2;
    private static final int DATETIME = 3;
    private static final int DATETIMEAREA = 4;
    /**
     * The date or time field last tapped. Its view id becomes the picker's request code, so it
     * must be set before either show method runs.
     */
    private EditText tmpInput;

    /**
     * True only while the to date is the last date field tapped. DatePickerFragment reads it to
     * make the from date the earliest selectable day.
     */
    private boolean tmpIsToDate = false;
    private boolean tmpIsToTime = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching; the fragment manager adds the returned view to container.
        viewFragment = inflater.inflate(R.layout.fragment_reportwf_2, container, false);
        initInputElements();
        setMainSpinnerValues(R.array.cat_time_main);
        return viewFragment;
    }

    @Override
    public IncidentReport getCurrentInput() {
        saveInput();
        return incident;
    }

    private void initInputElements() {
        // The from/to fields are looked up first because the main listener below writes into
        // inputDateFrom and inputTimeFrom.
        initLayoutFromDateTime();
        initLayoutToDateTime();
        timeCategory = (Spinner) viewFragment.findViewById(R.id.dd_reportwf_2_time_main);
        timeSubCategory = (Spinner) viewFragment.findViewById(R.id.dd_reportwf_2_time_sub);
        timeSubCategory.setVisibility(View.INVISIBLE);


        timeCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int ressource = 0;
                // Each case sets which rows are visible, and only PERIODIC sets ressource, which
                // later shows and loads the sub spinner. NOW and default also stamp the from
                // fields with the current date as yyyy-MM-dd and the current time as HH:mm. The
                // default branch runs for position 0 too, before the initial-state check below.
                switch (position) {
                    case NOW:
                        viewFragment.findViewById(R.id.ll_report_from_time).setVisibility(View.INVISIBLE);
                        viewFragment.findViewById(R.id.ll_report_to_time).setVisibility(View.INVISIBLE);
                        viewFragment.findViewById(R.id.dd_reportwf_2_time_sub).setVisibility(View.INVISIBLE);
                        inputDateFrom.setText(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
                        inputTimeFrom.setText(new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
                        break;
                    // Leaves the sub spinner's visibility to the check below, which shows it
                    // because ressource is set.
                    case PERIODIC:
                        viewFragment.findViewById(R.id.ll_report_from_time).setVisibility(View.INVISIBLE);
                        viewFragment.findViewById(R.id.ll_report_to_time).setVisibility(View.INVISIBLE);
                        ressource = R.array.cat_time_sub_periodical;
                        break;
                    case DATETIME:
                        viewFragment.findViewById(R.id.ll_report_from_time).setVisibility(View.VISIBLE);
                        viewFragment.findViewById(R.id.ll_report_to_time).setVisibility(View.INVISIBLE);
                        viewFragment.findViewById(R.id.dd_reportwf_2_time_sub).setVisibility(View.INVISIBLE);
                        break;
                    case DATETIMEAREA:
                        viewFragment.findViewById(R.id.ll_report_from_time).setVisibility(View.VISIBLE);
                        viewFragment.findViewById(R.id.ll_report_to_time).setVisibility(View.VISIBLE);
                        viewFragment.findViewById(R.id.dd_reportwf_2_time_sub).setVisibility(View.INVISIBLE);
                        break;
                    default:
                        viewFragment.findViewById(R.id.ll_report_from_time).setVisibility(View.INVISIBLE);
                        viewFragment.findViewById(R.id.ll_report_to_time).setVisibility(View.INVISIBLE);
                        viewFragment.findViewById(R.id.dd_reportwf_2_time_sub).setVisibility(View.INVISIBLE);
                        inputDateFrom.setText(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
                        inputTimeFrom.setText(new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
                }
                // In the initial state nothing else happens. Otherwise the sub spinner is shown
                // and reloaded only for PERIODIC; other categories hid it in the switch. For
                // example, position 4 shows both date rows and hides the sub spinner before the
                // completeness check.
                if (((SpinnerHintAdapter) timeCategory.getAdapter()).isInInitialState()) {
                    timeSubCategory.setVisibility(View.INVISIBLE);
                } else {
                    if (ressource != 0) {
                        timeSubCategory.setVisibility(View.VISIBLE);
                        setSubSpinnerValues(ressource);
                    }
                    checkIfFinished();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        timeSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The initial state is skipped, so only real picks trigger a completeness check.
                if (!((SpinnerHintAdapter) timeSubCategory.getAdapter()).isInInitialState()) {
                    checkIfFinished();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    private void setMainSpinnerValues(int ressource) {
        // Wraps the array adapter in SpinnerHintAdapter; both listeners cast the spinner adapters
        // to that type.
        ArrayAdapter<CharSequence> adapter_main_1 = ArrayAdapter.createFromResource(this.getActivity(), ressource, android.R.layout.simple_spinner_dropdown_item);
        timeCategory.setAdapter(
                new SpinnerHintAdapter(
                        adapter_main_1,
                        R.layout.contact_spinner_row_nothing_selected,
                        this.getActivity()));
    }
    private void setSubSpinnerValues(int ressource) {
        ArrayAdapter<CharSequence> adapter_sub_1 = ArrayAdapter.createFromResource(viewFragment.getContext(), ressource, android.R.layout.simple_spinner_dropdown_item);
        timeSubCategory.setAdapter(
                new SpinnerHintAdapter(
                        adapter_sub_1,
                        R.layout.contact_spinner_row_nothing_selected,
                        this.getActivity()));
        // Reapplies the stored sub index without comparing the stored main category. It reads
        // incident, so onResume must have set it before the PERIODIC case fires.
        if (incident.getFidTimeSubCategory() > 0) {
            timeSubCategory.setSelection(incident.getFidTimeSubCategory());
        }
    }
    /**
     * Date dialog whose result goes to whichever field tmpInput pointed at when it was shown. It
     * is static so that the fragment manager can show and re-create it: its target fragment is
     * the page, and its target request code is the id of that field.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The page comes back as the target fragment. Its private tmpIsToDate and
            // inputDateFrom are reachable here because this is a nested class.
            ReportWF_2_Fragment page = (ReportWF_2_Fragment) getTargetFragment();
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // When the to date is picked and the from date is filled, the earliest day is limited.
            // The from text in yyyy-MM-dd form parses to midnight local time of that day, so that
            // day itself stays selectable. Text that fails to parse falls through to the unlimited
            // dialog below.
            if (page.tmpIsToDate && page.inputDateFrom.getText().length() > 0) {
                try {
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date tmpFromDate = format.parse(page.inputDateFrom.getText().toString());
                    dialog.getDatePicker().setMinDate(tmpFromDate.getTime());
                    // Cleared after the limit is set and by a tap on the "from" date, so a later
                    // "from" pick is not limited.
                    page.tmpIsToDate = false;
                    return dialog;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Opens on today's date with no lower limit.
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months count from 0, hence month + 1, so month 0 becomes 01. The result
            // matches the yyyy-MM-dd pattern used for the default stamp and for parsing the limit.
            // The text goes into the field whose id is the target request code, then the page
            // rechecks completeness.
            ReportWF_2_Fragment page = (ReportWF_2_Fragment) getTargetFragment();
            ((EditText) page.viewFragment.findViewById(getTargetRequestCode())).setText(String.format("%04d-%02d-%02d", year, month + 1, day));
            page.checkIfFinished();
        }
    }

    /**
     * Time dialog, static and joined to the page and its field as the date dialog is.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // Opens on the current time; the 12- or 24-hour display follows the device setting.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // hourOfDay runs 0 to 23 whatever the display mode, so the text is 24-hour HH:mm; for
            // example, hour 9 minute 5 gives 09:05.
            ReportWF_2_Fragment page = (ReportWF_2_Fragment) getTargetFragment();
            ((EditText) page.viewFragment.findViewById(getTargetRequestCode())).setText(String.format("%02d:%02d", hourOfDay, minute));
            page.checkIfFinished();
        }
    }
    /**
     * Finds the from fields and sends their taps to the pickers; the from row starts hidden.
     */
    private void initLayoutFromDateTime() {
        ((RelativeLayout) viewFragment.findViewById(R.id.ll_report_from_time)).setVisibility(View.INVISIBLE);
        inputDateFrom = (EditText) viewFragment.findViewById(R.id.input_report_from_date);
        inputTimeFrom = (EditText) viewFragment.findViewById(R.id.input_report_from_time);

        inputDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tmpInput = inputDateFrom;
                // Clears the to flag so a from date pick is never limited by the current from
                // date.
                tmpIsToDate = false;
                showDatePickerDialog();
            }
        });
        inputTimeFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only tmpInput is needed here, because time dialogs apply no limit.
                tmpInput = inputTimeFrom;
                showTimePickerDialog();
            }
        });
    }
    /**
     * Same setup for the to fields; the to row also starts hidden.
     */
    private void initLayoutToDateTime() {
        ((RelativeLayout) viewFragment.findViewById(R.id.ll_report_to_time)).setVisibility(View.INVISIBLE);
        inputDateTo = (EditText) viewFragment.findViewById(R.id.input_report_to_date);
        inputTimeTo = (EditText) viewFragment.findViewById(R.id.input_report_to_time);

        inputDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tmpInput = inputDateTo;
                // Makes the next date dialog use the from date as its lower limit.
                tmpIsToDate = true;
                showDatePickerDialog();
            }
        });
        inputTimeTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tmpInput = inputTimeTo;
                tmpIsToTime = true;
                showTimePickerDialog();
            }
        });
    }
    public void showTimePickerDialog() {
        DialogFragment newFragment = new ReportWF_2_Fragment.TimePickerFragment();
        // The request code carries the field id back to onTimeSet, and the target fragment ties
        // the dialog to this page.
        newFragment.setTargetFragment(this, tmpInput.getId());
        newFragment.show(getActivity().getSupportFragmentManager(), "Pick Time");
    }
    public void showDatePickerDialog() {
        DialogFragment newFragment = new ReportWF_2_Fragment.DatePickerFragment();
        newFragment.setTargetFragment(this, tmpInput.getId());
        newFragment.show(getActivity().getSupportFragmentManager(), "Pick Date");
    }
    private void checkIfFinished() {
        boolean finished = true;
        boolean isTimeCategoryFilled = false;
        boolean isSubCategoryFilled = false;
        boolean isFromDateFilled = false;
        boolean isToDateFilled = false;
        // Without an incident, every flag stays false and the page reports unfinished.
        if (incident != null) {
            // The category counts only at a position above 0 and while the spinner is visible.
            if (timeCategory.getSelectedItemPosition() > 0 && timeCategory.getVisibility() == View.VISIBLE) {
                isTimeCategoryFilled = true;
            }
            // A hidden widget counts as filled, since isShown is false whenever the view or an
            // ancestor is not visible. For NOW, the sub spinner and both date rows are hidden, so
            // any category above 0 finishes the page. For DATETIMEAREA, both dates must be
            // non-blank after trimming. Time fields are not checked.
            if (timeSubCategory.isShown()) {
                if (timeSubCategory.getSelectedItemPosition() > 0) {
                    isSubCategoryFilled = true;
                } else {
                    isSubCategoryFilled = false;
                }
            } else {
                isSubCategoryFilled = true;
            }
            if (inputDateFrom.isShown()) {
                if (inputDateFrom.getText().toString().trim().length() > 0) {
                    isFromDateFilled = true;
                } else {
                    isFromDateFilled = false;
                }
            } else {
                isFromDateFilled = true;
            }
            if (inputDateTo.isShown()) {
                if (inputDateTo.getText().toString().trim().length() > 0) {
                    isToDateFilled = true;
                } else {
                    isToDateFilled = false;
                }
            } else {
                isToDateFilled = true;
            }
        }
        finished = isTimeCategoryFilled && isSubCategoryFilled && isFromDateFilled && isToDateFilled;
        // Sent on every check, true or false; mCallback is set in onAttach before onResume first
        // calls this.
        mCallback.onInputFinished(finished);
    }

    /**
     * Separate from the first page's interface of the same shape. onAttach checks that the
     * activity implements this one too.
     */
    public interface OnInputFinishedListener {
        public void onInputFinished(boolean finished);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Get Incident Data
        incident = ((ReportWFActivity) getActivity()).getIncident();
        //Check if Data is not empty
        if (incident != null) {
            // Selecting the stored category lets the main listener rebuild the visible rows and,
            // for PERIODIC, the sub list with its stored index.
            if (incident.getFidTimeCategory() != 0) {
                timeCategory.setSelection(incident.getFidTimeCategory());
            }
            // Null or empty stored texts are skipped, so the fields keep their current text.
            if (incident.getFromDate() != null && !incident.getFromDate().equals("")) {
                inputDateFrom.setText(incident.getFromDate());
            }
            if (incident.getFromTime() != null && !incident.getFromTime().equals("")) {
                inputTimeFrom.setText(incident.getFromTime());
            }
            if (incident.getToDate() != null && !incident.getToDate().equals("")) {
                inputDateTo.setText(incident.getToDate());
            }
            if (incident.getToTime() != null && !incident.getToTime().equals("")) {
                inputTimeTo.setText(incident.getToTime());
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
    public void saveInput() {
        // Stores raw spinner indexes and all four texts, even for rows that are hidden.
        incident.setFidTimeCategory(timeCategory.getSelectedItemPosition());
        incident.setFidTimeSubCategory(timeSubCategory.getSelectedItemPosition());
        incident.setFromDate(inputDateFrom.getText().toString());
        incident.setFromTime(inputTimeFrom.getText().toString());
        incident.setToDate(inputDateTo.getText().toString());
        incident.setToTime(inputTimeTo.getText().toString());
        ((ReportWFActivity) getActivity()).setIncident(incident);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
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
