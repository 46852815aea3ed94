/*
 * Handles a pick in ReportTimeFragment's periodical sub-spinner. Once its header row is left, the
 * owner's submit state is rechecked; picks on the header are ignored.
 */
package org.evvonia.risk.riskahead.fragment;

import android.view.View;
import android.widget.AdapterView;

import org.evvonia.risk.riskahead.adapter.HeaderSpinnerAdapter;

class TimeSubSelectedListener implements AdapterView.OnItemSelectedListener {
	final ReportTimeFragment owner;

    TimeSubSelectedListener(ReportTimeFragment owner) {
        this.owner = owner;
    }

    /**
     * The header check reads the adapter of the owner's subSpinner rather than the one passed in
     * as parent.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // are we still on the header?
        if (!((HeaderSpinnerAdapter)owner.subSpinner.getAdapter()).isHeaderSelected())
            owner.updateSubmitState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {     }
}
