/*
 * Handles the main time spinner of ReportTimeFragment. The chosen row decides which of the
 * from-row, the to-row and the periodical sub-spinner are visible. For some rows it also fills the
 * from date and time fields with the current moment. Afterwards, unless the header is selected, it
 * shows and fills the sub-spinner when a periodical list was chosen, and refreshes the owner's
 * submit state.
 */
package org.evvonia.risk.riskahead.fragment;

import android.view.View;
import android.widget.AdapterView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.adapter.HeaderSpinnerAdapter;

class TimeSelectedListener implements AdapterView.OnItemSelectedListener {
    final ReportTimeFragment owner;

    TimeSelectedListener(ReportTimeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Stays 0 unless a row comes with a sub-list; 0 then means there is no sub-spinner to
        // populate.
        int subArray = 0;

        switch (pos) {
            case 1:
                owner.rootView.findViewById(R.id.ll_report_from_time).setVisibility(View.INVISIBLE);
                owner.rootView.findViewById(R.id.ll_report_to_time).setVisibility(View.INVISIBLE);
                owner.rootView.findViewById(R.id.dd_reportwf_2_time_sub).setVisibility(View.INVISIBLE);

                // Row 1 needs no entry fields. The from fields get the current date as yyyy-MM-dd
                // and the time as 24-hour HH:mm in the US locale; for example, 9:05 in the evening
                // becomes 21:05.
                ReportTimeFragment.fromDateField.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
                ReportTimeFragment.fromTimeField.setText(new SimpleDateFormat("HH:mm", Locale.US).format(Calendar.getInstance().getTime()));
            break;
            case 2:
                owner.rootView.findViewById(R.id.ll_report_from_time).setVisibility(View.INVISIBLE);
                // Here the sub-spinner's visibility is left to the code below, because subArray is
                // set.
                owner.rootView.findViewById(R.id.ll_report_to_time).setVisibility(View.INVISIBLE);

                // Row 2 hides both time rows and selects the periodical sub-list, which is shown
                // and filled further down.
                subArray = R.array.cat_time_sub_periodical;
            break;
            case 3:
                // Row 3 asks for a start only; row 4 below asks for both start and end.
                owner.rootView.findViewById(R.id.ll_report_from_time).setVisibility(View.VISIBLE);
                owner.rootView.findViewById(R.id.ll_report_to_time).setVisibility(View.INVISIBLE);
                owner.rootView.findViewById(R.id.dd_reportwf_2_time_sub).setVisibility(View.INVISIBLE);
            break;
            case 4:
                owner.rootView.findViewById(R.id.ll_report_from_time).setVisibility(View.VISIBLE);
                owner.rootView.findViewById(R.id.ll_report_to_time).setVisibility(View.VISIBLE);
                owner.rootView.findViewById(R.id.dd_reportwf_2_time_sub).setVisibility(View.INVISIBLE);
            break;
            // Covers the header row 0 and any row above 4, hiding every time field while still
            // prefilling the current moment.
            default:
                owner.rootView.findViewById(R.id.ll_report_from_time).setVisibility(View.INVISIBLE);
                owner.rootView.findViewById(R.id.ll_report_to_time).setVisibility(View.INVISIBLE);
                owner.rootView.findViewById(R.id.dd_reportwf_2_time_sub).setVisibility(View.INVISIBLE);

                // still set the current date & time as default
                ReportTimeFragment.fromDateField.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
                ReportTimeFragment.fromTimeField.setText(new SimpleDateFormat("HH:mm", Locale.US).format(Calendar.getInstance().getTime()));
            break;
        }

        // shall the periodical sub-category be shown?
        if (((HeaderSpinnerAdapter)owner.mainSpinner.getAdapter()).isHeaderSelected()) {
            owner.subSpinner.setVisibility(View.INVISIBLE);
        }
        else {
            // Populate sub drop-down
            if (subArray != 0) {
                owner.subSpinner.setVisibility(View.VISIBLE);
                owner.populateSubSpinner(subArray);
            }
            owner.updateSubmitState();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {     }
}
