package org.evvonia.risk.riskahead.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for subspinner clicks
 * Restores a previously stored selection when nothing is selected.
 */
class SuspectSubListener implements AdapterView.OnItemSelectedListener  {
    // Linked fragment
    final SuspectFragment owner;
    /**
     * Constructor
     *
     * @param target Linked object reference
     */
    SuspectSubListener(SuspectFragment target){
        // Point internal reference to external instance
        owner = target;
    }

    /**
     * Position 0 is the header row. After the sub list is refilled it lands there, so the index
     * stored in reportData is put back. The resulting nonzero position does not repeat this. This
     * needs owner.reportData to be non-null.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int arrayPosition, long id) {
        // Was there no option set?
        if (arrayPosition < 1) {
            // Are we coming from fragment switching?
            if (owner.reportData.getSubsuspectId() != 0) {
                // Then we should set directly
                owner.subSpinner.setSelection(owner.reportData.getSubsuspectId());
            }
        }
        // Toggle listener
        owner.updateListener();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Intentionally blank
    }
}
