/*
 * Handles a pick in the sub-category spinner of ReportCategoryFragment. A real choice reveals the
 * position row, the extra-text field and the host's map button, then refreshes the owner's submit
 * state.
 */
package org.evvonia.risk.riskahead.fragment;

import android.view.View;
import android.widget.AdapterView;

import org.evvonia.risk.riskahead.ReportWFActivity;
import org.evvonia.risk.riskahead.adapter.HeaderSpinnerAdapter;

class SubCategorySelectedListener implements AdapterView.OnItemSelectedListener {
    final ReportCategoryFragment owner;

    SubCategorySelectedListener(ReportCategoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On the header, only the extra-text field is hidden. The position row and map button keep
        // their state, and the submit state is not rechecked.
        if (((HeaderSpinnerAdapter)parent.getAdapter()).isHeaderSelected()) {
            owner.etcEditText.setVisibility(View.INVISIBLE);
        }
        else {
            owner.positionLayout.setVisibility(View.VISIBLE);
            owner.etcEditText.setVisibility(View.VISIBLE);

            ((ReportWFActivity) owner.getActivity()).setMapButtonVisible(true);

            owner.updateSubmitState();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
